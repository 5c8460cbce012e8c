-- German titles and texts over update.sql (content language de).

UPDATE historyphases SET title = 'Siebenjähriger Krieg', wikiurl = 'Siebenjähriger_Krieg' WHERE wikiid = 'Seven Years'' War';
UPDATE historyevents SET title = 'Schlacht auf der Abraham-Ebene', wikiurl = 'Schlacht_auf_der_Abraham-Ebene' WHERE wikiid = 'Battle of Quebec (1759)';
UPDATE historyevents SET title = 'Frieden von Paris', wikiurl = 'Frieden_von_Paris_(1763)' WHERE wikiid = 'Treaty of Paris (1763)';

UPDATE wikitexts SET section = 'Einleitung', wikitext = '<p>Der <b>Frieden von Paris</b> vom 10. Februar 1763 beendete den Siebenjährigen Krieg zwischen Großbritannien, Frankreich und Spanien. Frankreich trat Kanada und das Land östlich des Mississippi ab; seine Niederlage war in der [[Battle of Quebec (1759)]] besiegelt worden.</p>' WHERE wikiid = 'Treaty of Paris (1763)' AND sortorder = 0;
UPDATE wikitexts SET section = 'Folgen', wikitext = '<h2>Folgen</h2><p>Der Krieg war teuer gewesen. Um ihn zu bezahlen, besteuerte das Parlament die amerikanischen Kolonien; das führte zum Streit um den Tee ([[Boston Tea Party]]) und am Ende zur [[Declaration of Independence]].</p>' WHERE wikiid = 'Treaty of Paris (1763)' AND sortorder = 1;
UPDATE wikitexts SET section = 'Nachwirkung', wikitext = '<h2>Nachwirkung</h2><p>Ihr Satz, dass alle Menschen gleich geschaffen sind, wurde immer wieder aufgegriffen, von den französischen Revolutionären von 1789 ([[Storming of the Bastille]]) ebenso wie von späteren Bürgerrechtsbewegungen.</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 4;
