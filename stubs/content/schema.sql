-- The content database as the app's SQL reads it (historydb11*.db). The years of historyevents
-- and historyphases are written here as they are meant; SampleContent stores them shifted by
-- rowid, the way the app's queries (year-(rowid/5)+(rowid/2)) read them back.
-- Table eventphasecache is no part of the content: the app makes it on the device.

-- events: precision "ungenau" or "genau"; month and day 0 or '' when unknown; phase is the
-- wikiid of the phase the event is drawn in (events without phase show in the gallery only);
-- image is a file of the images folder, else the category or group picture stands in
CREATE TABLE historyevents (wikiid TEXT, wikiurl TEXT, title TEXT, image TEXT, year INTEGER, month INTEGER, day INTEGER, display INTEGER, phase TEXT, category TEXT, grouptext TEXT, precision TEXT);

-- phases: precision genau, ungenau, lungenau (start uncertain) or rungenau (end uncertain);
-- the date parts are never null
CREATE TABLE historyphases (wikiid TEXT, wikiurl TEXT, title TEXT, image TEXT, grouptext TEXT, category TEXT, precision TEXT, year INTEGER, month INTEGER, day INTEGER, year_to INTEGER, month_to INTEGER, day_to INTEGER);

CREATE TABLE historygroups (groupname TEXT, colorr INTEGER, colorg INTEGER, colorb INTEGER, displayorder INTEGER, visualgroup TEXT);

CREATE TABLE visualgroups (visualgroup TEXT, sortorder INTEGER);

-- the years shown at the widest (maxzoom) and the narrowest (minzoom) zoom level around a year
CREATE TABLE historyzoommarker (year INTEGER, minzoom INTEGER, maxzoom INTEGER);

-- the texts: one row per section, sortorder 0, 1, 2, ... (the section's index), level 0 for
-- the introduction, 2 for a section, 3 for a subsection; "[[<wikiid>]]" links an event;
-- compressed 1 means compressedtext holds the text gzipped
CREATE TABLE wikitexts (wikiid TEXT, section TEXT, sortorder INTEGER, level INTEGER, wikitext TEXT, compressed INTEGER, compressedtext BLOB);

-- the overviews of a year (month 0) or a month: overview events on the timeline and their text
CREATE TABLE historydata (wikiid TEXT, eventtitle TEXT, image TEXT, year INTEGER, month INTEGER, day INTEGER, eventtext TEXT);

CREATE TABLE historyproperties (property TEXT, value TEXT);
