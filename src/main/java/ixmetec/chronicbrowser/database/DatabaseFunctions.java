/*
 * Static and instance helpers that read and write the app's SQLite content through the read and
 * read-write connections that DatabaseService hands out. Wiki article text is loaded section by
 * section from the wikitexts table into a WikiText. Consecutive duplicate sections are then
 * dropped, and for the old tag format, subsections are folded into their parent. Map theme data is
 * stored as binary blobs in thememapcache and mapdefcache and rebuilt through ChronicaBuffer or
 * Java serialization. Queries over historyevents and historyphases compute the year column from
 * the stored year and rowid, and user corrections kept in chronica_corrections are turned back
 * into SQL update text.
 */
package ixmetec.chronicbrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MyLong;
import ixmetec.chronicbrowser.SpecialCorrections;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.helpers.WorldMapHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.images.ImageInfo;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.search.SearchMode;
import ixmetec.chronicbrowser.search.SearchResult;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextVersionType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.MapData;

public class DatabaseFunctions {

    /**
     * Static, so every instance shares the one handler last passed to setLoadHandler;
     * getLoadHandler returns null until then.
     */
    static Handler loadHandler;

    /**
     * The same year expression is written out inline in the event, phase and search queries below.
     * Each uses integer division on rowid, so for year 1900 at rowid 10 the result is 1900 - 2 + 5
     * = 1903, and at rowid 3 it is 1900 - 0 + 1 = 1901.
     */
    public static final String YEAR_ENCRYPT = "(year-(rowid/5)+(rowid/2))";

    private final DateFormatterService dateFormatterService;
    private MapData mapData;

    private DatabaseService databaseService;

    /**
     * Builds the date formatter for the app language once, so search results format dates in that
     * language for the lifetime of this object.
     */
    public DatabaseFunctions(Context context, DatabaseService database, AppProperties appProperties) {
        this.databaseService = database;
        this.dateFormatterService = new DateFormatterService(context, appProperties.getAppLanguage());
    }

    /**
     * Walks the cursor from its first row and appends one WikiSection per row, so section order
     * follows the query's sort. A section is skipped when its name, with spaces turned into
     * underscores and lowercased, is in the exclude list, so entries there must already be in that
     * form: "see_also" excludes "See also". The cursor is closed when done, so callers must not
     * reuse it.
     */
    private static void addDbContentToWikiText(String wikiid, List<String> excludeSectionsTitels, WikiText wikitext, Cursor result) {
        result.moveToFirst();
        while (!result.isAfterLast()) {
            String p_text = result.getString(result.getColumnIndex("wikitext"));
            String p_section = result.getString(result.getColumnIndex("section"));
            int p_order = result.getInt(result.getColumnIndex("sortorder"));
            int p_level = result.getInt(result.getColumnIndex("level"));

            if (!excludeSectionsTitels.contains(p_section.replace(" ", "_").toLowerCase())) {
                WikiSection wikisection = new WikiSection();

                wikisection.setWikitext(p_text);
                wikisection.setLevel(p_level);
                wikisection.setSectionName(p_section);
                wikisection.setSectionNumber(p_order);
                wikisection.setsWikiid(wikiid);
                wikitext.addSection(wikisection);
            }
            result.moveToNext();
        }
        result.close();
    }


    /**
     * Only level 2 sections get new numbers, counting from 1 in list order; level 0 keeps its
     * number. A section deeper than level 2 has its text appended to the last level 0 or 2 section
     * and is dropped. Any other level, such as 1, is left as is but never becomes the merge
     * target. Example: levels 0,2,3,2 end as 0, then 2 numbered 1 with the level 3 text appended,
     * then 2 numbered 2.
     */
    private static void correctSectionsForOldVersion(WikiText wikiText) {
        int sectionNumber = 1;
        List<WikiSection> sectionsToDelete = new ArrayList<>();
        WikiSection lastGroodSection = null;

        for (WikiSection section : wikiText.getWikisections()) {

            switch (section.getLevel()) {
                case 0:
                    break;

                case 2: // normal section
                    section.setSectionNumber(sectionNumber++);
                    break;

                default:
                    // subsections are merged into the last kept section
                    if (section.getLevel() > 2) {
                        lastGroodSection.setWikitext(lastGroodSection.getWikitext() + section.getWikitext());
                        sectionsToDelete.add(section);
                    }
                    continue;
            }
            // Only level 0 and level 2 sections reach this point, so these are the only merge
            // targets.
            lastGroodSection = section;
        }

        //delete not used section
        for (WikiSection section : sectionsToDelete) {
            wikiText.getWikisections().remove(section);
        }
    }

    /**
     * Builds an INSERT ... SELECT that copies every column plus rowid from the same-named table in
     * an attached database. Example: table t with columns a and b and attached name old gives
     * "Insert into t(rowid,a,b) select rowid,a,b from old.t;". Keeping rowid matters because the
     * derived year in the queries here depends on it. Column names are read from pDatabase, so the
     * attached table must have all of them.
     */
    public static String createInsertStatementforCopy(String sTablename, SQLiteDatabase pDatabase,
                                                      String sAttachdb) {

        String sFields = "";
        List<DBField> alFields = DatabaseFunctions.getFieldsofTable(sTablename, pDatabase);
        for (int i = 0; i < alFields.size(); i++) {
            DBField dbfield = alFields.get(i);
            String sName = dbfield.getName();

            // The last name gets no trailing comma.
            if (i == alFields.size() - 1) {
                sFields += sName;
            } else {
                sFields += sName + ",";
            }
        }

        String cmd = "Insert into " + sTablename + "(rowid," + sFields
                + ") select rowid," + sFields + " from " + sAttachdb + "."
                + sTablename + ";";

        return cmd;
    }

    /**
     * Inflates a gzip blob one byte at a time until read returns -1. The bytes are then decoded as
     * ISO-8859-1 when the app language is "de" and as UTF-8 otherwise, so stored text must be
     * encoded to match the language. Any IOException, including one from a blob that is not gzip,
     * is rethrown unchecked.
     */
    public static String decompress(byte[] compressed, AppProperties p) {
        try {
            GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(compressed));
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int b = 0;
            while (b != -1) {
                b = gzipIn.read();
                if (b != -1) {
                    out.write(b);
                }
            }
            gzipIn.close();
            out.close();

            String s = null;


            if (p.getAppLanguage().equals("de")) {
                s = new String(out.toByteArray(), "ISO-8859-1");
            } else {
                s = new String(out.toByteArray(), "UTF-8");
            }
            return s;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Exact, case-sensitive name match; the loop keeps scanning after a hit, which does not change
     * the result.
     */
    public static boolean fieldexists(List<DBField> fields, String sFieldname) {
        boolean blnFound = false;

        for (DBField dbField : fields) {
            if (dbField.getName().equals(sFieldname)) {
                blnFound = true;
            }

        }
        return blnFound;
    }

    public static List<DBField> getFieldsofTable(String sTablename,
                                                 SQLiteDatabase pDatabase) {

        List<DBField> alFields = new ArrayList<>();
        String commandstring = "";
        String select = "PRAGMA table_info(" + sTablename + ");";

        commandstring = select;

        Cursor cursor = pDatabase.rawQuery(commandstring, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String name = cursor
                    .getString(cursor.getColumnIndex("name"));
            String type = cursor
                    .getString(cursor.getColumnIndex("type"));
            DBField dbField = new DBField();
            dbField.setName(name);
            dbField.setType(type);
            alFields.add(dbField);
            cursor.moveToNext();

        }
        cursor.close();

        return alFields;
    }

    /**
     * Returns the first column of the first row as text, or an empty string when the query yields
     * no rows.
     */
    private String getFirstValue(String sql) {
        SQLiteDatabase conn = DatabaseService.getConnectionRead();
        Cursor assets = conn.rawQuery(sql, null);
        String retValue = "";
        if (assets != null) {
            if (assets.getCount() > 0) {
                assets.moveToFirst();
                retValue = assets.getString(0);
            }
            assets.close();
        }
        return retValue;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex.
     * BigInteger drops leading zero digits, so the loop pads to the 32 hex characters of a 16-byte
     * digest. A digest starting with byte 0x0f gives 31 digits and gets one "0" prepended.
     */
    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;

        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Encryption algorithm

        byte[] bt = encTarget.getBytes();
        mdEnc.update(bt, 0, bt.length);

        String md5 = new BigInteger(1, mdEnc.digest()).toString(16); // Encrypted
        // string

        while (md5.length() < 32) { // 32 because of MD5 protocol
            md5 = "0" + md5;
        }

        return md5;
    }

    /**
     * Same hex formatting and padding as the String overload, applied to the raw bytes without any
     * charset step.
     */
    public static String getMD5EncryptedString(byte[] bytecode) {

        MessageDigest mdEnc = null;

        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Encryption algorithm
        mdEnc.update(bytecode, 0, bytecode.length);

        String md5 = new BigInteger(1, mdEnc.digest()).toString(16); // Encrypted
        // string
        while (md5.length() < 32) { // 32 because of MD5 protocol
            md5 = "0" + md5;
        }

        return md5;
    }

    /**
     * Returns the row count of wikitexts as text, read from the single row that count(*) yields.
     */
    public static String getWikitextCount(SQLiteDatabase db) {

        String ret = "";
        String sql = "Select count(*) from wikitexts ";
        Cursor curr = db.rawQuery(sql, null);
        if (curr != null) {
            curr.moveToFirst();
            ret = curr.getString(0);
            curr.close();
        }
        return ret;
    }

    /**
     * Drops a section when its name and number equal those of the section directly before it.
     * Names are compared case-insensitively after spaces become underscores, so "Early life"
     * numbered 3 after "early_life" numbered 3 is dropped. The previous values are updated even
     * for a dropped section, so in a run of three equal sections only the first is kept. Repeats
     * that are not adjacent stay.
     */
    private static void removeDoublicates(WikiText wt1) {
        String s1 = "";
        int i1 = -1;

        List<WikiSection> sectionsToDelete = new ArrayList<>();


        for (WikiSection wikisec : wt1.getWikisections()) {
            String s2 = wikisec.getSectionName();
            s2 = s2.replace(" ", "_");  //correction for underscore


            String s3 = s2;
            int i2 = wikisec.getSectionNumber();
            if (s2.equalsIgnoreCase(s1) && i1 == i2) {
                sectionsToDelete.add(wikisec);
            }
            s1 = s3;
            i1 = i2;
        }

        for (WikiSection wikisec : sectionsToDelete) {
            wt1.getWikisections().remove(wikisec);
        }
    }

    /**
     * Structures count as the same when both tables have the same number of columns and each
     * column name of the first appears in the second. Column types and column order are not
     * compared. Example: (a,b) against (b,a) counts as the same, (a,b) against (a,c) does not.
     */
    static boolean sameStructure(String sTablename, SQLiteDatabase pDatabase1,
                                 SQLiteDatabase pDatabase2) {
        boolean blnSameStructure = false;

        List<DBField> alFields = DatabaseFunctions.getFieldsofTable(sTablename,
                pDatabase1);
        List<DBField> alFields2 = DatabaseFunctions.getFieldsofTable(sTablename,
                pDatabase2);
        if (alFields.size() == alFields2.size()) {
            blnSameStructure = true;
        }

        for (int i = 0; (i < alFields.size()) && blnSameStructure; i++) {
            String name = alFields.get(i).getName();
            // look if exists in second list
            boolean blnfound = false;

            for (int j = 0; (j < alFields2.size()) && blnSameStructure; j++) {
                if (alFields2.get(j).getName().equals(name)) {
                    blnfound = true;
                }

            }
            if (!blnfound) {
                blnSameStructure = false;
            }
        }

        return blnSameStructure;
    }

    /**
     * Looks up the theme by name and, when it has a wiki id, gives that id to every map
     * definition, border and text item whose own wiki id is empty. Items that already carry an id
     * keep it.
     */
    private void setMapDefWikiIds(ThemeObjects themeobjects) {

        Theme theme = MapData.getTheme(themeobjects.getsTheme());
        if (theme != null) {
            String sDefaultWiki = theme.getWikiId();

            // the theme's wikiId is the default for map items without one
            if (sDefaultWiki != null) {

                setWikiIds(themeobjects.getAlMapDefs(), sDefaultWiki);
                setWikiIds(themeobjects.getAlMapDefsBorder(), sDefaultWiki);
                setWikiIds(themeobjects.getAlMapTexts(), sDefaultWiki);
            }
        }
    }

    private void setWikiIds(List<MapDef> mapitems, String sDefaultWiki) {

        for (MapDef mapDef : mapitems) {
            // Only the empty string counts as missing; getsWiki must not return null here.
            if (mapDef.getsWiki().isEmpty()) {
                mapDef.setsWiki(sDefaultWiki);
            }
        }
    }



    /**
     * Reads the thememapcache blob for the identifier and deserializes it with ObjectInputStream,
     * returning null when there is no blob or it cannot be read. ObjectSize is left untouched only
     * when no blob was found; otherwise it gets the blob length in bytes even if deserialization
     * failed.
     */
    public Object getCachefromDb(String sIdentifier, MyLong ObjectSize) {
        SQLiteDatabase db;
        Cursor c = null;

        String sql = " Select cache from thememapcache where identifier=?";

        try {
            db = DatabaseService.getConnectionRead();
            c = db.rawQuery(sql, new String[]{sIdentifier});

        } catch (SQLiteException e) {
        }

        c.moveToFirst();

        byte[] blobdata = null;
        try {

            blobdata = c.getBlob(0);

        } catch (Exception e) {
            String s = e.getMessage();
            // When the message reports that a native byte array could not be created, a garbage
            // collection is requested before the error is logged.
            if (s.contains("Native could not create new byte")) {
                System.gc();
            }
            e.printStackTrace();
        }

        Object retobject = null;
        if (blobdata != null) {

            ByteArrayInputStream bais = new ByteArrayInputStream(blobdata);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);

                retobject = ois.readObject();

            } catch (StreamCorruptedException e1) {

                e1.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            } catch (ClassNotFoundException e) {

                e.printStackTrace();
            }

            ObjectSize.setlValue(blobdata.length);
        }

        c.close();

        return retobject;
    }

    /**
     * Turns every stored correction into one UPDATE statement on chronica_sites, each ending with
     * "; \r\n", all joined into one text. Only the object and correction1 columns are read:
     * correction1 becomes the labelposition of the site whose name matches the object. The update
     * applies only where labelposition is null, the text 'null' or empty, so existing positions
     * are kept. Single quotes are doubled so a name like "Côte d'Ivoire" stays inside its literal.
     */
    public String getCorrectionasText() {
        SQLiteDatabase db;
        Cursor c = null;

        String sql = "Select type,object,correction1,correction2 from chronica_corrections ";
        try {
            db = DatabaseService.getConnectionRead();
            c = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }

        c.moveToFirst();
        String ret = "";
        while (!c.isAfterLast()) {
            String obj = c.getString(1);
            String correct1 = c.getString(2);
            if (obj != null) {
                obj = obj.replace("'", "''");
            }
            if (correct1 != null) {
                correct1 = correct1.replace("'", "''");
            }

            AppProperties app = AppProperties.getInstance();
            String lang = app.getAppLanguage();

            // German installs match on sitename_de and others on sitename, so the object must hold
            // the site name in the app language.
            if (lang.equals("de")) {
                ret = ret + "update chronica_sites set labelposition='"
                        + correct1
                        + "' where (labelposition is null  or labelposition='null'  or labelposition='' ) and sitename_de='"
                        + obj + "'; \r\n";
            } else {
                ret = ret
                        + "update chronica_sites set labelposition='"
                        + correct1
                        + "' where (labelposition is null  or labelposition='null'  or labelposition='' ) and sitename='"
                        + obj + "'; \r\n";
            }
            c.moveToNext();
        }

        c.close();

        return ret;
    }

    /**
     * The caller owns the returned cursor and must close it. The map build adds lat and long
     * columns, so the column count differs between builds and readers must check
     * VersionService.hasMap the same way. Single quotes in the id are doubled to keep it inside
     * the literal.
     */
    public Cursor getCursorForEventProps(String sWikiid) {

        String selectString;
        if (VersionService.hasMap()) {
            selectString = "select title, (year-(rowid/5)+(rowid/2))  year,month,day,lat,long from historyevents where wikiid='" + sWikiid.replace("'", "''") + "'";
        } else {
            selectString = "select title, (year-(rowid/5)+(rowid/2))  year,month,day from " +
                    "historyevents where wikiid='" + sWikiid.replace("'", "''") + "'";
        }
        SQLiteDatabase db = DatabaseService.getConnectionRead();


        return db.rawQuery(selectString, null);
    }

    /**
     * Looks in historyevents first and falls back to historyphases, returning an empty ImageInfo
     * when neither has the id. Columns are passed as image, grouptext, category, matching the
     * constructor's order rather than the select's.
     */
    public ImageInfo getImageInfo(String sWikiid) {
        String selectString = "";

        selectString += "where wikiid='" + sWikiid.replace("'", "''") + "';";


        Cursor cur = DatabaseService.getConnectionRead().rawQuery("select image,category,grouptext from historyevents " + selectString, null);
        // On a freshly opened cursor, isAfterLast is true only when the result has no rows, so it
        // serves as the emptiness test here.
        if (cur.isAfterLast()) {
            cur.close();
            //may be it is phase
            cur = DatabaseService.getConnectionRead().rawQuery("select image,category,grouptext from historyphases " + selectString, null);


            if (!cur.isAfterLast()) {
                cur.moveToFirst();
                ImageInfo info = new ImageInfo(cur.getString(0), cur.getString(2), cur.getString(1));
                cur.close();
                return info;
            } else {
                cur.close();
                return new ImageInfo();
            }
        } else {
            cur.moveToFirst();
            ImageInfo info = new ImageInfo(cur.getString(0), cur.getString(2), cur.getString(1));
            cur.close();
            return info;
        }


    }


    public Handler getLoadHandler() {
        return loadHandler;
    }

    /**
     * Searches titles of phases and events case-insensitively with LIKE; the two text modes also
     * search the joined wikitexts. At most 1000 rows come back, ordered by derived year, month and
     * day. Because the search string is only quote-escaped, a % or _ typed by the user acts as a
     * LIKE wildcard.
     */
    public List<SearchResult> getSearchResults(String searchstring, SearchMode searchMode) {
        List<SearchResult> retval = new ArrayList<>();


        // escape quotes for the SQL literals
        searchstring = searchstring.replace("'", "''");

        String selectSQL =
                "select distinct title, wikiid,year,month,day,image,lat,long ";
        // Phases have no location, so they get lat and long 0; union also removes rows that are
        // identical.
        String selectSQLFROM =
                " from (select title,wikiid,(year-(rowid/5)+(rowid/2)) year,month,day,image,0 lat,0 long" +
                        " from historyphases" +
                        " union" +
                        " select title,wikiid,(year-(rowid/5)+(rowid/2)) year,month,day,image,lat,long" +
                        " from historyevents)";


        // SUBJECT matches titles only. The other modes join on wikitexts, so an entry without any
        // wikitexts row cannot be found by them even if its title matches.
        if (searchMode.equals(SearchMode.SUBJECT)) {
            selectSQL += (selectSQLFROM
                    + " where lower(title) like '%" + searchstring.toLowerCase() + "%'"
                    + " order by year,month,day asc  LIMIT 1000;");
        } else {

            selectSQL = "select distinct title, a.wikiid,year,month,day,image,lat,long ";

            String searchSQLFrom =
                    " from (select title,wikiid,(year-(rowid/5)+(rowid/2)) year,month,day,image,0 lat,0 long" +
                            " from historyphases" +
                            " union" +
                            " select title,wikiid,(year-(rowid/5)+(rowid/2)) year,month,day,image,lat,long" +
                            " from historyevents) a,wikitexts";

            // FIRSTTEXT looks only at sections with sortorder 0 or 1, and keeps sortorder 1 only
            // for ids containing '#'. For all other ids, only the intro section counts.
            if (searchMode.equals(SearchMode.FIRSTTEXT)) {
                selectSQL += (searchSQLFrom
                        + " where wikitexts.wikiid=a.wikiid "
                        + " and sortorder in ('0','1')"
                        + " and (lower(wikitexts.wikitext) like '%" + searchstring.toLowerCase() + "%'"
                        + " or lower(a.title) like '%" + searchstring.toLowerCase() + "%' ) "
                        + " and (a.wikiid like '%#%'"
                        + " or wikitexts.sortorder=0 ) "
                        + " order by a.year,a.month,a.day asc  LIMIT 1000;");

            } else {
                selectSQL += (searchSQLFrom
                        + " where wikitexts.wikiid=a.wikiid "
                        + " and (lower(wikitexts.wikitext) like '%" + searchstring.toLowerCase() + "%'"
                        + " or lower(a.title) like '%" + searchstring.toLowerCase() + "%' ) "
                        + " order by a.year,a.month,a.day asc  LIMIT 1000;");
            }
        }
        Cursor cur = DatabaseService.getConnectionRead().rawQuery(selectSQL, null);


        if (cur.getCount() > 0) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {

                float lat = cur.getFloat(6);
                float long1 = cur.getFloat(7);

                String day = cur.getString(4);
                String month = cur.getString(3);
                String year = cur.getString(2);

                // The wiki id is passed in two argument positions, and the location flag is
                // decided by WorldMapHelper from the row's lat and long.
                SearchResult sr = new SearchResult(cur.getString(0), cur.getString(1),
                        this.dateFormatterService.getDateString(day, month, year),
                        cur.getString(5),
                        WorldMapHelper.isValidLocation(lat, long1), cur.getString(1));
                retval.add(sr);
                cur.moveToNext();

            }
        }
        cur.close();
        return retval;
    }

    /**
     * Needs a year, and returns null when the year is null or empty or no row matches. A month
     * that is empty or "0" selects by year alone, taking the first matching row. Example:
     * ("1914","0") queries year=1914 only, while ("1914","8") queries year=1914 and month=8.
     */
    public String getSummaryOld(String sJahr, String sMonat) {
        String ret = null;

        if (sJahr == null) {
            sJahr = "";
        }
        if (sMonat == null) {
            sMonat = "";
        }

        String sql = "";
        String[] args = null;
        if (!sJahr.equals("")) {
            if (sJahr.equals("") || sMonat.equals("") || sMonat.equals("0")) {
                if (!sJahr.equals("")) {
                    sql = "select eventtext from historydata where year=?;";
                    args = new String[]{sJahr};
                }
            } else {
                sql = "select eventtext from historydata where year=? and month=?;";
                args = new String[]{sJahr, sMonat};
            }
            if (!sql.equals("")) {
                Cursor c = DatabaseService.getConnectionRead().rawQuery(sql, args);
                if (c != null) {
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        ret = c.getString(0);
                    }
                    c.close();
                }
            }
        }

        return ret;
    }

    /**
     * Reads the thememapcache blob for the identifier into a new ThemeCache using ChronicaBuffer's
     * binary format. When there is no blob or reading fails, the returned cache is the empty or
     * partly filled one rather than null.
     */
    public ThemeCache getThemeCachefromDb_externalized(String sIdentifier) {

        ThemeCache themecache = new ThemeCache();

        SQLiteDatabase db;
        Cursor c = null;

        String sql = " Select cache from thememapcache where identifier=?";

        try {
            db = DatabaseService.getConnectionRead();
            c = db.rawQuery(sql, new String[]{sIdentifier});
        } catch (SQLiteException e) {
        }


        c.moveToFirst();

        byte[] blobdata = null;
        try {

            blobdata = c.getBlob(0);
            Log.v("ThemeCache caching", "blob datat lenght " + blobdata.length);

        } catch (Exception e) {
            String s = e.getMessage();
            if (s.contains("Native could not create new byte")) {
                System.gc();
            }
            e.printStackTrace();
        }


        if (blobdata != null) {

            ByteArrayInputStream bais = new ByteArrayInputStream(blobdata);
            DataInputStream dataInputStream = new DataInputStream(bais);

            try {
                ChronicaBuffer.readThemeCache(themecache, dataInputStream);

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        c.close();
        return themecache;
    }

    /**
     * Like the one-argument version, but typed for Path, and it also stores the blob length in
     * CacheSize when a blob was found. CacheSize keeps its old value otherwise.
     */
    public ThemeCache<Path> getThemeCachefromDb_externalized(String sIdentifier, MyLong CacheSize) {

        ThemeCache<Path> themecache = new ThemeCache<>();

        SQLiteDatabase db;
        Cursor c = null;

        String sql = " Select cache from thememapcache where identifier=?";

        try {
            db = DatabaseService.getConnectionRead();
            c = db.rawQuery(sql, new String[]{sIdentifier});
        } catch (SQLiteException e) {
        }


        c.moveToFirst();

        byte[] blobdata = null;
        try {
            blobdata = c.getBlob(0);
        } catch (Exception e) {
            String s = e.getMessage();
            if (s.contains("Native could not create new byte")) {
                System.gc();
            }
            e.printStackTrace();
        }


        if (blobdata != null) {

            ByteArrayInputStream bais = new ByteArrayInputStream(blobdata);
            DataInputStream dataInputStream = new DataInputStream(bais);
            try {
                ChronicaBuffer.readThemeCache(themecache, dataInputStream);
            } catch (IOException e) {

                e.printStackTrace();
            }

            CacheSize.setlValue(blobdata.length);
        }

        c.close();

        if (sIdentifier.contains("sovietruss")) {
            for (int i = 0; i < themecache.getAlTexts().size(); i++) {
                Ctext text = (Ctext) themecache.getAlTexts().get(i);
            }
        }


        return themecache;
    }

    /**
     * Returns the first wiki URL found for the id in events or phases, or an empty string if there
     * is none. Union removes repeats but gives no set order, so when the two tables hold different
     * URLs either may come back.
     */
    public String getWikiReference(String wikiId, boolean blnMapHistory) {
        String wikiReference = "";
        String selectString = "select distinct wikiurl from ";

        selectString += "( ";


        selectString += "select wikiurl from historyevents where wikiid='" + wikiId.replace("'", "''") + "' ";
        
        selectString += "union  ";
        
        selectString += "select wikiurl from historyphases where wikiid='"
                + wikiId.replace("'", "''") + "' ";


        selectString += ") ";


        Cursor cursor = DatabaseService.getConnectionRead().rawQuery(selectString, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                wikiReference = cursor.getString(0);
            }
        }
        cursor.close();
        return wikiReference;
    }

    public List<WikiTextRecord> getWikitexts(String wikiid, Integer sortorder, AppProperties appproperties) {
        ArrayList<WikiTextRecord> alWikiTextRecords = new ArrayList<>();

        // Anything from '#' on is dropped, so "Rome#Empire" is looked up as "Rome".
        if (wikiid.contains("#")) {
            wikiid = wikiid.substring(0, wikiid.indexOf("#"));
        }
        try {


            String sql = "select distinct wikitext," +
                    "level," +
                    "compressed" + "," +
                    "compressedtext" + "," +
                    "section" +
                    " from wikitexts" +
                    " where wikiid='" +
                    wikiid.replace("'", "''") + "' and sortorder" +
                    " >= " + sortorder.intValue() + ";";

            SQLiteDatabase db = DatabaseService.getConnectionRead();

            db.rawQuery(sql, null).close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return alWikiTextRecords;

    }

    /**
     * Loads the cached map objects of the given themes from mapdefcache, one ThemeObjects per
     * matching row. Each is parsed from its blob with ChronicaBuffer, corrected for its theme,
     * given default wiki ids and tagged with the blob length in bytes. A row whose blob is missing
     * or fails to parse is skipped, so the result can be shorter than the list of themes.
     */
    public List<ThemeObjects> loadThemeObjects(List<Theme> themestoload) {

        List<ThemeObjects> retValue = new ArrayList<>();

        SQLiteDatabase mdbConnection = null;
        Cursor c = null;

        // retrieve only the requested themes

        List<String> alTheme = new ArrayList<>();
        List<String> themeNames = new ArrayList<>();

        for (Theme fmt : themestoload) {
            alTheme.add("?");
            themeNames.add(String.valueOf(fmt.getThemeName()));
        }

        // One placeholder per theme, so two themes give " ( ?, ? ) ", bound in the same order as
        // themeNames.
        String sthemes = " ( " + TextUtils.join(", ", alTheme) + " ) ";

        String sql = "Select identifier,theme,cache from mapdefcache ";
        sql += " where theme in " + sthemes;
        // In LIKE an underscore matches any single character, so this selects identifiers of
        // "MapDef" followed by at least one character.
        sql += " and identifier like 'MapDef_%'";

        try {
            mdbConnection = DatabaseService.getConnectionRead();
            c = mdbConnection.rawQuery(sql, themeNames.toArray(new String[0]));
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }

        c.moveToFirst();

        while (!c.isAfterLast()) {
            String sTheme = c.getString(c.getColumnIndex("theme"));
            byte[] blobcache;
            try {

                blobcache = c.getBlob(c.getColumnIndex("cache"));
            } catch (Exception e) {
                e.printStackTrace();
                blobcache = null;
            }

            if (blobcache != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(blobcache);
                DataInputStream dataInputStream = new DataInputStream(bais);

                try {
                    ThemeObjects themeobject = ChronicaBuffer.readThemeObjects(dataInputStream);

                    // Corrections run before the wiki ids are filled in, so items they add also
                    // get the theme default.
                    SpecialCorrections.specialTextDataCorrections(sTheme, themeobject);
                    setMapDefWikiIds(themeobject);
                    themeobject.setSize(blobcache.length);
                    retValue.add(themeobject);

                    dataInputStream.close();
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            c.moveToNext();
        }
        c.close();

        return retValue;
    }

    /**
     * Loads all sections with none excluded.
     */
    public void loadWikiTexts(WikiText wikiText) {
        List<String> empty = Collections.emptyList();
        loadWikiTexts(wikiText, empty);
    }

    /**
     * Loads all sections except excluded titles.
     */
    public void loadWikiTexts(WikiText wikiText, List<String> excludeSectionsTitels) {
        loadWikiTexts(wikiText, excludeSectionsTitels, false);
    }

    /**
     * Reads the sections for the text's wiki id ordered by sortorder, then removes adjacent
     * duplicates. For texts in the old tag format, it then renumbers sections and merges
     * subsections. Duplicates are removed first, so they are judged on the stored sortorder before
     * any renumbering.
     */
    public void loadWikiTexts(WikiText wikiText, List<String> excludeSectionsTitels, boolean introOnly) {


        // Matches both the id as given and with spaces turned into underscores, so "World War I"
        // also finds rows stored as "World_War_I".
        String sql = "Select distinct section, sortorder, wikitext, level" +
                " from wikitexts " +
                "where (wikiid = '" +
                wikiText.getWikiId().replace(" ", "_").replace("'", "''") +
                "' or wikiid = '" +
                wikiText.getWikiId().replace("'", "''") + "')";

        if (introOnly) {
            sql += " and sortorder = 0 ";
        }

        sql += " order by sortorder asc ;";


        SQLiteDatabase dbConnection = null;
        Cursor result = null;

        dbConnection = DatabaseService.getConnectionRead();
        result = dbConnection.rawQuery(sql, null);

        if (result != null) {
            // Sections are tagged with the history entity's wiki id, which may differ from the id
            // used in the query.
            addDbContentToWikiText(wikiText.getHistoryEntity().getWikiId(), excludeSectionsTitels,
                    wikiText, result);
        }

        // remove duplicated sections
        removeDoublicates(wikiText);

        if (wikiText.getTextVersionType().equals(WikiTextVersionType.OLD_WIKITAGS)) {
            correctSectionsForOldVersion(wikiText);
        }

    }

    /**
     * Only the chronica_themes table is checked; its presence stands for the map tables as a
     * whole.
     */
    public boolean mapTablesExists() {
        SQLiteDatabase dbreadonly = null;
        dbreadonly = DatabaseService.getConnectionRead();

        boolean blnTheme = tableexists("chronica_themes", dbreadonly);

        return blnTheme;
    }

    /**
     * Inserts or updates the correction keyed by type and object, with a count taken first to
     * decide between UPDATE and INSERT. String.valueOf turns a null argument into the text "null",
     * and that text is what gets stored.
     */
    public void saveCorrection(String sType, String sObject, String sCorrection1, String sCorrection2) {

        String sql = "select count(*) from chronica_corrections"
                + " where type=? and object=?";

        Cursor c = null;

        try {
            SQLiteDatabase db = DatabaseService.getConnectionReadWrite();
            c = db.rawQuery(sql, new String[]{String.valueOf(sType), String.valueOf(sObject)});
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }

        c.moveToFirst();
        int size = 0;

        if (!c.isAfterLast()) {
            size = c.getInt(0);
        }

        c.close();

        // speichern mit update wenn notwendig
        if (size > 0) {

            String insert = "UPDATE chronica_corrections set correction1=?, correction2=? " +
                    "where type=? and object=?";
            SQLiteStatement statement = DatabaseService.getConnectionReadWrite().compileStatement(insert);
            statement.bindString(1, String.valueOf(sCorrection1));
            statement.bindString(2, String.valueOf(sCorrection2));
            statement.bindString(3, String.valueOf(sType));
            statement.bindString(4, String.valueOf(sObject));
            statement.executeUpdateDelete();

        } else {
            String sql1

                    = "INSERT INTO chronica_corrections (type," +
                    "object," +
                    "correction1," +
                    "correction2) " +
                    "values(?,?,?,?)";
            SQLiteStatement statement = DatabaseService.getConnectionReadWrite().compileStatement(sql1);
            statement.bindString(1, String.valueOf(sType));
            statement.bindString(2, String.valueOf(sObject));
            statement.bindString(3, String.valueOf(sCorrection1));
            statement.bindString(4, String.valueOf(sCorrection2));
            statement.executeInsert();

        }

    }

    /**
     * Sets the shared static handler, so the change is seen by every instance.
     */
    void setLoadHandler(Handler loadHandler) {
        DatabaseFunctions.loadHandler = loadHandler;
    }

    /**
     * Sets the display order and visual group of the named group. The order is inlined as an
     * integer, and the strings have single quotes doubled. If no group has that name, nothing
     * changes and no error is raised.
     */
    public void updateHistoryGroupOrder(String groupname, int displayorder, String visualgroup) {

        String sql = "update historygroups set displayorder = "+ displayorder+
                ", visualgroup = '"+visualgroup.replace("'","''")+"' where groupname ='"+groupname.replace("'","''")+"'" ;

        DatabaseService.getConnectionReadWrite().compileStatement(sql).execute();

    }

}
