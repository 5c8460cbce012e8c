-- The second content release over the first (data.sql), in English; update_de.sql and
-- update_fr.sql put the other content languages over it. Only what the app's update merge takes
-- may change here (UpdateDBService): the tables historyevents, historyphases, historygroups,
-- visualgroups, historyzoommarker and historyproperties go over whole, wikitexts per wikiid;
-- historydata stays as the first release has it.

-- the Seven Years' War, with two events, and the picture of William III for the Glorious Revolution
INSERT INTO historyphases (wikiid, wikiurl, title, image, grouptext, category, precision, year, month, day, year_to, month_to, day_to) VALUES ('Seven Years'' War', 'Seven_Years''_War', 'Seven Years'' War', 'Treaty_of_Paris_1763.jpa', 'Britain', 'War', 'genau', 1756, 5, 17, 1763, 2, 15);

INSERT INTO historyevents (wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision) VALUES ('Battle of Quebec (1759)', 'Battle_of_the_Plains_of_Abraham', 'Battle of the Plains of Abraham', '', 1759, 9, 13, 1, 'Seven Years'' War', 'Battle', 'Britain', 'genau');
INSERT INTO historyevents (wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision) VALUES ('Treaty of Paris (1763)', 'Treaty_of_Paris_(1763)', 'Peace of Paris', 'Treaty_of_Paris_1763.jpa', 1763, 2, 10, 1, 'Seven Years'' War', 'Treaty', 'Britain', 'genau');

UPDATE historyevents SET image = 'William_III.jpa' WHERE wikiid = 'Glorious Revolution';

INSERT INTO wikitexts (wikiid, section, sortorder, level, wikitext, compressed, compressedtext) VALUES ('Treaty of Paris (1763)', 'Introduction', 0, 0, '<p>The <b>Peace of Paris</b> of 10 February 1763 ended the Seven Years'' War between Britain, France and Spain. France gave up Canada and the land east of the Mississippi; its defeat had been sealed at the [[Battle of Quebec (1759)]].</p>', 0, NULL);
INSERT INTO wikitexts (wikiid, section, sortorder, level, wikitext, compressed, compressedtext) VALUES ('Treaty of Paris (1763)', 'Consequences', 1, 2, '<h2>Consequences</h2><p>The war had been dear. To pay for it, Parliament taxed the American colonies, which led to the quarrel over tea ([[Boston Tea Party]]) and in the end to the [[Declaration of Independence]].</p>', 0, NULL);

-- a further section for the Declaration of Independence
INSERT INTO wikitexts (wikiid, section, sortorder, level, wikitext, compressed, compressedtext) VALUES ('Declaration of Independence', 'Legacy', 4, 2, '<h2>Legacy</h2><p>Its words that all men are created equal were taken up again and again, by the French revolutionaries of 1789 ([[Storming of the Bastille]]) as much as by later movements for civil rights.</p>', 0, NULL);
