-- The places of the events for the map app types (after schema_maps.sql), for both releases:
-- a row the release does not hold yet is left alone.

UPDATE historyevents SET lat = 47.537, long = 4.5, locationprecision = '1' WHERE wikiid = 'Battle of Alesia';
UPDATE historyevents SET lat = 49.381, long = 3.323, locationprecision = '2' WHERE wikiid = 'Battle of Soissons';
UPDATE historyevents SET lat = 48.861, long = 2.336, locationprecision = '1' WHERE wikiid = 'Louis XIV becomes king';
UPDATE historyevents SET lat = 48.805, long = 2.12, locationprecision = '1' WHERE wikiid = 'Palace of Versailles';
UPDATE historyevents SET lat = 48.402, long = 2.7, locationprecision = '1' WHERE wikiid = 'Edict of Fontainebleau';
UPDATE historyevents SET lat = 48.853, long = 2.369, locationprecision = '1' WHERE wikiid = 'Storming of the Bastille';
UPDATE historyevents SET lat = 48.866, long = 2.321, locationprecision = '1' WHERE wikiid = 'Execution of Louis XVI';
UPDATE historyevents SET lat = 48.853, long = 2.35, locationprecision = '1' WHERE wikiid = 'Coronation of Napoleon';
UPDATE historyevents SET lat = 50.68, long = 4.412, locationprecision = '1' WHERE wikiid = 'Battle of Waterloo';
UPDATE historyevents SET lat = 51.889, long = 0.901, locationprecision = '2' WHERE wikiid = 'Boudican revolt';
UPDATE historyevents SET lat = 55.024, long = -2.292, locationprecision = '2' WHERE wikiid = 'Hadrian''s Wall';
UPDATE historyevents SET lat = 52.591, long = -1.41, locationprecision = '1' WHERE wikiid = 'Battle of Bosworth Field';
UPDATE historyevents SET lat = 50.99, long = 2.13, locationprecision = '2' WHERE wikiid = 'Spanish Armada';
UPDATE historyevents SET lat = 51.504, long = -0.126, locationprecision = '1' WHERE wikiid = 'Execution of Charles I';
UPDATE historyevents SET lat = 51.51, long = -0.086, locationprecision = '1' WHERE wikiid = 'Great Fire of London';
UPDATE historyevents SET lat = 50.45, long = -3.55, locationprecision = '2' WHERE wikiid = 'Glorious Revolution';
UPDATE historyevents SET lat = 51.507, long = -0.128, locationprecision = '2' WHERE wikiid = 'Acts of Union 1707';
UPDATE historyevents SET lat = 51.504, long = -0.139, locationprecision = '2' WHERE wikiid = 'George I becomes king';
UPDATE historyevents SET lat = 36.183, long = -6.033, locationprecision = '2' WHERE wikiid = 'Battle of Trafalgar';
UPDATE historyevents SET lat = 19.433, long = -99.133, locationprecision = '1' WHERE wikiid = 'Fall of Tenochtitlan';
UPDATE historyevents SET lat = 37.209, long = -76.774, locationprecision = '1' WHERE wikiid = 'Jamestown';
UPDATE historyevents SET lat = 42.05, long = -70.19, locationprecision = '2' WHERE wikiid = 'Mayflower Compact';
UPDATE historyevents SET lat = 42.353, long = -71.052, locationprecision = '1' WHERE wikiid = 'Boston Tea Party';
UPDATE historyevents SET lat = 39.949, long = -75.15, locationprecision = '1' WHERE wikiid = 'Declaration of Independence';
UPDATE historyevents SET lat = 48.857, long = 2.333, locationprecision = '1' WHERE wikiid = 'Treaty of Paris (1783)';
UPDATE historyevents SET lat = 41.895, long = 12.477, locationprecision = '1' WHERE wikiid = 'Assassination of Julius Caesar';
UPDATE historyevents SET lat = 46.801, long = -71.219, locationprecision = '1' WHERE wikiid = 'Battle of Quebec (1759)';
UPDATE historyevents SET lat = 48.857, long = 2.352, locationprecision = '2' WHERE wikiid = 'Treaty of Paris (1763)';
