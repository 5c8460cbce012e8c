-- The map app types' content database (historydb11_maps*.db) is the timeline one plus the
-- places of the events: the app tells the two apart by the column lat (PRAGMA table_info).
-- locationprecision "1": the place is known exactly.
ALTER TABLE historyevents ADD COLUMN lat REAL;
ALTER TABLE historyevents ADD COLUMN long REAL;
ALTER TABLE historyevents ADD COLUMN locationprecision TEXT;

-- The map tables (rows in world.sql). Coordinates are map units, as ChronicaMap.getcoords gives
-- them for longitude and latitude (x 0..5000, y 0..4977); mapdata_text is the text form of a
-- shape or label that MapParser reads.

-- the shapes shown at every date: names with "kontinente", "inseln", "grenzen" (today's
-- borders), or starting with "seen" (lakes and inland seas)
CREATE TABLE chronica_world (name TEXT, xmin INTEGER, ymin INTEGER, xmax INTEGER, ymax INTEGER, mapdata_text TEXT);

-- the shapes of the themes, each valid from one date to another: type 1 an area, 2 a label,
-- 3 a line, 5 a border; id is the key under which the map finds the shape or label
CREATE TABLE chronica_maps (id TEXT, name TEXT, theme TEXT, type INTEGER, wikiid TEXT, filename TEXT, year INTEGER, month INTEGER, day INTEGER, year_to INTEGER, month_to INTEGER, day_to INTEGER, xmin REAL, ymin REAL, xmax REAL, ymax REAL, mapdata_text TEXT);

-- the themes with their dates and area; "rivers" and "meere" are the geographic ones, years 0
-- to 0 and an area of 0 mean always and everywhere
CREATE TABLE chronica_themes (theme TEXT, yearfrom INTEGER, monthfrom INTEGER, dayfrom INTEGER, yearto INTEGER, monthto INTEGER, dayto INTEGER, xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER);

-- the article (a wikiid of wikitexts) of a theme
CREATE TABLE chronica_mapwikireference (name TEXT, wikireference TEXT);

-- the places with their labels: symbol "HptStd" a capital; shown from the map scale visibility
-- on; labelpos where the label sits (lo, o, ro, ml, m, mr, lu, u, ru)
CREATE TABLE chronica_sites (sitename TEXT, historicname TEXT, symbol TEXT, type TEXT, long REAL, lat REAL, yearfrom INTEGER, yearto INTEGER, visibility REAL, labelpos TEXT);

-- the labels of the themes in the content languages, for the cache builder
CREATE TABLE texttranslations (label TEXT, theme TEXT, en TEXT, de TEXT, fr TEXT);

-- the caches the map draws from, filled by the app's cache builder (CreateCacheActivity) from
-- the tables above: the shapes and labels of a theme or world section (cache) and the map
-- definitions of a theme (MapDef_<theme>)
CREATE TABLE thememapcache (identifier TEXT, theme TEXT, year INTEGER, year_to INTEGER, xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER, checksum TEXT, cache BLOB);
CREATE TABLE mapdefcache (identifier TEXT, theme TEXT, cache BLOB);
