-- French titles and texts over update.sql (content language fr).

UPDATE historyphases SET title = 'Guerre de Sept Ans', wikiurl = 'Guerre_de_Sept_Ans' WHERE wikiid = 'Seven Years'' War';
UPDATE historyevents SET title = 'Bataille des plaines d''Abraham', wikiurl = 'Bataille_des_plaines_d''Abraham' WHERE wikiid = 'Battle of Quebec (1759)';
UPDATE historyevents SET title = 'Traité de Paris', wikiurl = 'Traité_de_Paris_(1763)' WHERE wikiid = 'Treaty of Paris (1763)';

UPDATE wikitexts SET section = 'Introduction', wikitext = '<p>Le <b>traité de Paris</b> du 10 février 1763 mit fin à la guerre de Sept Ans entre la Grande-Bretagne, la France et l''Espagne. La France céda le Canada et les terres à l''est du Mississippi ; sa défaite avait été scellée à la [[Battle of Quebec (1759)]].</p>' WHERE wikiid = 'Treaty of Paris (1763)' AND sortorder = 0;
UPDATE wikitexts SET section = 'Conséquences', wikitext = '<h2>Conséquences</h2><p>La guerre avait coûté cher. Pour la payer, le Parlement taxa les colonies américaines, ce qui mena à la querelle du thé ([[Boston Tea Party]]) et finalement à la [[Declaration of Independence]].</p>' WHERE wikiid = 'Treaty of Paris (1763)' AND sortorder = 1;
UPDATE wikitexts SET section = 'Héritage', wikitext = '<h2>Héritage</h2><p>Ses mots selon lesquels tous les hommes sont créés égaux furent repris sans cesse, par les révolutionnaires français de 1789 ([[Storming of the Bastille]]) comme par les mouvements ultérieurs pour les droits civiques.</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 4;
