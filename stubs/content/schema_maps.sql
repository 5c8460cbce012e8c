-- The map app types' content database (historydb11_maps*.db) is the timeline one plus the
-- places of the events: the app tells the two apart by the column lat (PRAGMA table_info).
-- locationprecision "1": the place is known exactly. The map tables come with the map content.
ALTER TABLE historyevents ADD COLUMN lat REAL;
ALTER TABLE historyevents ADD COLUMN long REAL;
ALTER TABLE historyevents ADD COLUMN locationprecision TEXT;
