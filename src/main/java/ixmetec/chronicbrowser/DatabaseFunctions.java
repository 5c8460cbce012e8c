/*
 * Keeps two shared SQLite connections and a status Handler in static fields and runs every
 * database task of the browser through them. The tasks are checking a database file, inspecting
 * and copying tables, precaching map geometry and map definitions as blobs, reading those blobs
 * back, storing label corrections, assembling wiki texts and resolving picture paths. The
 * constructor or setters must run before any query, and the precache methods also need
 * loadHandler, because they post "status" Bundles on it as they go. Each cache blob is written
 * either with ChronicaBuffer's binary format ("externalize") or with Java serialization
 * ("serialize"), and it must be read back with the reader of the same format. A full rebuild goes
 * precacheThememapCache → createThemeCacheObject → cacheThemeCache2Db_externalize, followed by a
 * reload to check the result.
 */
package ixmetec.chronicbrowser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextVersionType;

/**
 * Every member works on the static connections, so all instances and static callers share
 * whichever connections the constructor or a setter stored last.
 */
@SuppressWarnings("SameParameterValue")
public class DatabaseFunctions {


    /**
     * Used for all SELECTs, including the cache reads that follow a cache write.
     */
    static SQLiteDatabase connection_read;
    /**
     * Used for every write: the INSERTs, the UPDATE, the table delete and CREATE INDEX.
     */
    static SQLiteDatabase connection_readwrite;
    /**
     * Gets a Message whose Bundle holds a "status" string. It is used without a null check, so it
     * must be set before any method that reports status.
     */
    static Handler loadHandler;

    public static SQLiteDatabase getConnection_readwrite() {
        return connection_readwrite;
    }

    public static void setConnection_readwrite(SQLiteDatabase connection_readwrite) {
        DatabaseFunctions.connection_readwrite = connection_readwrite;
    }

    /**
     * Returns true only when the file exists, opens read-only and can run a count on
     * historyphases. A missing file also deletes the version file, so the two stay in step. A file
     * that opens but fails the query is deleted along with the version file. A file that cannot be
     * opened returns false and both files are left in place.
     */
    public static boolean checkValidDataBase(AppProperties p) {

        boolean res = false;
        // Path and name are joined with nothing in between, so getDatabasePath must already end
        // with a separator.
        String fileAndPath = p.getDatabasePath() + p.getDatabaseName();

        if( ! (new File(fileAndPath)).exists() ) {
            //db seems to be deleted
            // versionenFile must be deleted also
            new File(p.getHistoryBrowserPath() + p.getVersionenFile()).delete();
            return res;
        }

        //Open Connection read
        SQLiteDatabase dbConnection = null;

        try {
            dbConnection = SQLiteDatabase.openDatabase(fileAndPath, null,
                    SQLiteDatabase.OPEN_READONLY);

            if (dbConnection != null) {
                try {
                    Cursor ccount = dbConnection.rawQuery(
                            "select count(*) from historyphases;", null);

                    // Reading the count makes the cursor run the query, so an unreadable file or a
                    // missing historyphases table raises SQLiteException at this point.
                    ccount.getCount();

                    ccount.close();

                    dbConnection.close();
                    res = true;
                } catch (SQLiteException e) {
                    // database not readable: delete it together with the version file
                    dbConnection.close();
                    // The delete happens only after the connection is closed, so the file is not
                    // removed while it is still open.
                    new File(fileAndPath).delete();
                    new File(p.getHistoryBrowserPath() + p.getVersionenFile()).delete();
                }
            }
        } catch (SQLiteException e) {
            // database could not be opened
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

        return res;
    }

    /**
     * The statement is compiled when rawQuery is called, so an unknown table throws right away and
     * no row has to be read. sTable goes straight into the SQL and must be a valid table name.
     */
    public static boolean tableexists(String sTable, SQLiteDatabase db) {
        boolean blnOK;

        try {
            String sql = "select count(*) from " + sTable + ";";
            Cursor c = db.rawQuery(sql, null);
            c.close();
            blnOK = true;
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
            blnOK = false;
        }

        return blnOK;
    }

    /**
     * Like tableexists, but it reads the count. Zero rows and any SQLiteException both give false.
     */
    public static boolean tableexistsandnotempty(String sTable, SQLiteDatabase db) {
        boolean blnOK;

        try {
            String sql = "select count(*) from " + sTable + ";";
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            int i = c.getInt(0);

            c.close();
            blnOK = i > 0;

        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
            blnOK = false;
        }

        return blnOK;
    }

    /**
     * Sets the static fields, so building a new instance switches the connections for every other
     * user of this class.
     */
    public DatabaseFunctions(SQLiteDatabase connection_read, SQLiteDatabase connection_readwrite) {

        DatabaseFunctions.connection_read = connection_read;
        DatabaseFunctions.connection_readwrite = connection_readwrite;
    }


    public static String createCreateTableStatement(String TEMP_SCHEMA, String sTable) {
        int i;
        ArrayList<DBField> alFields = getFieldsofTable(sTable, connection_read);
        String sStatement = "CREATE TABLE " + sTable + "(";

        for (i = 0; i < alFields.size(); i++) {
            // Only the last column is written without a trailing comma.
            if (i == alFields.size() - 1) {
                sStatement = sStatement + alFields.get(i).getsName() + " " + alFields.get(i).getsType();
            } else {
                sStatement = sStatement + alFields.get(i).getsName() + " " + alFields.get(i).getsType() + ",";
            }
        }
        sStatement = (sStatement + ");");


        return sStatement;
    }

    /**
     * Compares names only. Both tables need the same column count, and every name in the first
     * must appear in the second. Types and order are ignored, so (a INT, b TEXT) and (b INT, a
     * TEXT) count as the same structure.
     */
    public static boolean bsamestructure(String sTable, SQLiteDatabase connection1, SQLiteDatabase connection2) {

        ArrayList<DBField> alFields1 = getFieldsofTable(sTable, connection1);
        ArrayList<DBField> alFields2 = getFieldsofTable(sTable, connection2);

        boolean excact = true;

        if (alFields1.size() == alFields2.size()) {

            for (int i = 0; i < alFields1.size() && excact; i++) {
                String sName = alFields1.get(i).sName;
                boolean exists = false;
                for (int j = 0; j < alFields2.size() && excact; j++) {
                    if (alFields2.get(j).sName.equals(sName)) {
                        exists = true;
                    }
                }
                if (!exists) {
                    excact = false;
                }
            }

        } else {
            excact = false;
        }
        return excact;
    }

    public static ArrayList<DBField> getFieldsofTable(String sTableName, SQLiteDatabase connection) {
        ArrayList<DBField> alFields = new ArrayList<>();
        String nameColumn;
        String typeColumn;


        String sQueryForSchema = "PRAGMA table_info(" + sTableName + ");";
        Cursor cur;
        cur = connection.rawQuery(sQueryForSchema, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            nameColumn = cur.getString(cur.getColumnIndex("name"));
            typeColumn = cur.getString(cur.getColumnIndex("type"));
            DBField newfield = new DBField();
            newfield.setsName(nameColumn);
            newfield.setsType(typeColumn);
            alFields.add(newfield);
            cur.moveToNext();
        }
        cur.close();
        return alFields;
    }

    /**
     * Uses an exact, case-sensitive equals and checks every entry.
     */
    public static boolean fieldexists(ArrayList<DBField> alField, String fieldname) {
        boolean exists = false;
        for (DBField dbfield : alField
        ) {
            if (dbfield.sName.equals(fieldname)) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Builds an INSERT…SELECT that copies all columns of table from fromschema.table, with rowid
     * added in front so that row ids are kept. The column list comes from connection_read.
     * Example: columns a,b, fromschema "src" and where "x>1" give "Insert into t(rowid,a,b) select
     * rowid,a,b from src.t where x>1;".
     */
    public static String createInsertStatementforCopy(String table, SQLiteDatabase connection_read, String fromschema,
                                                      String bWhereClause) {

        String sFields = "";
        int i;
        ArrayList<DBField> aldbfields = DatabaseFunctions.getFieldsofTable(table, connection_read);

        for (i = 0; i < aldbfields.size(); i++) {
            String fieldname = aldbfields.get(i).sName;
            if (i == aldbfields.size() - 1) {
                sFields = sFields + fieldname;
            } else {
                sFields = sFields + fieldname + ",";
            }
        }

        // fromschema must be a schema name the executing connection knows, such as an attached
        // database.
        String sStatement = "Insert into " + table + "(rowid," + sFields + ") select rowid," + sFields + " from "
                + fromschema + "." + table;

        // An empty bWhereClause leaves out the where part and copies every row.
        if (!bWhereClause.equals("")) {
            sStatement = sStatement + " where " + bWhereClause;
        }

        return sStatement + ";";
    }

    /**
     * Builds a WorldCache for one grid cell and one subtype. It selects chronica_world rows by
     * name pattern and keeps those whose bounding box overlaps the cell, leaving out "./frame".
     * Each kept row's mapdata_text is parsed into a Cpath. The result is stored with Java
     * serialization under world_<subtype>_<xmin>_<ymin>_<xmax>_<ymax>, which getWorldCachefromDb
     * can read back.
     */
    public static void cacheWorldMapSection(int site_min_longitude, int site_min_latitude, int site_max_longitude,
                                            int site_max_latitude, String subtype) {

        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache World Object : " + subtype + "_" + site_min_longitude + "_" + site_min_latitude + "_" +
                site_max_longitude + "_" + site_max_latitude);
        msg.setData(b);
        loadHandler.sendMessage(msg);
        WorldCache mc = new WorldCache();
        Cursor cur = null;
        MapParser mp = new MapParser();
        Cpath cpath;
        boolean bcacheobject;
        String sQuery = "";
        // Only these four subtypes produce a query. "seen" matches names that start with it, while
        // the other three match the text anywhere in the name.
        if (subtype.equals("inseln")) {
            sQuery = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like '%inseln%' ";
        } else if (subtype.equals("kontinente")) {
            sQuery = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like '%kontinente%' ";
        } else if (subtype.equals("grenzen")) {
            sQuery = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like '%grenzen%' ";
        } else if (subtype.equals("seen")) {
            sQuery = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like 'seen%' ";
        }

        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            String sname = cur.getString(0);
            if (sname.contains("kaspisches_meer")) {
                Log.v("cache kaspisches_meer", sname);
            }

            int xmin = cur.getInt(1);
            int ymin = cur.getInt(2);
            int xmax = cur.getInt(3);
            int ymax = cur.getInt(4);
            long l_rowid = cur.getLong(5);

            // The overlap test is strict, so an object that only touches the cell's edge is not
            // cached for that cell.
            bcacheobject = intersection2(xmin, ymin, xmax, ymax, site_min_longitude, site_min_latitude, site_max_longitude,
                    site_max_latitude);

            if (bcacheobject) {
                if (sname.equals("./frame")) {
                    bcacheobject = false;
                }
            }
            if (bcacheobject) {
                // The false flag is passed on to MapParser as given. createThemeCacheObject passes
                // true for theme data.
                cpath = mp.getpath_from_string__________(
                        cur.getString(6),
                        false);

                mc.getAlPathes().add(cpath);

            }
            cur.moveToNext();
        }
        cur.close();


        // A cell with no matching paths writes no row, so a later read for that identifier finds
        // nothing.
        if (mc.getAlPathes().size() > 0) { // nur wenn sinnvoll cachen
            cacheThemeCache2Db_serialize("World", "world_" + subtype + "_" + site_min_longitude + "_" + site_min_latitude + "_" +
                            site_max_longitude + "_" +
                            site_max_latitude, 0,// iyear von
                    0,// iyear bis
                    mc,// objekte
                    site_min_longitude,// x min
                    site_min_latitude,// y min
                    site_max_longitude,// x max
                    site_max_latitude);// y
        }
    }

    /**
     * Builds one river cell from chronica_maps rows named rivers…. Rows of type 1 or 3 that
     * overlap the cell become paths, and type 2 rows become texts. The cell is stored in
     * ChronicaBuffer format under rivers_<xmin>_<ymin>_<xmax>_<ymax>.
     */
    public static void cacheRiverSection__________(int site_min_longitude, int site_min_latitude, int site_max_longitude, int site_max_latitude, int iyear) {

        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache World Object : " + site_min_longitude + "_" + site_min_latitude + "_" + site_max_longitude + "_" + site_max_latitude);
        msg.setData(b);
        loadHandler.sendMessage(msg);
        ThemeCache mc = new ThemeCache();
        Cursor cur = null;
        MapParser mp = new MapParser();
        Cpath cpath;
        boolean bcacheobject;
        String mapdata_text;
        String sQuery = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text,type from chronica_maps  where name like 'rivers%'" 
        ;


        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            String sname = cur.getString(0);
            if (sname.contains("kaspisches_meer")) {
                Log.v("cache kaspisches_meer", sname);
            }

            int xmin = cur.getInt(1);
            int ymin = cur.getInt(2);
            int xmax = cur.getInt(3);
            int ymax = cur.getInt(4);
            long l_rowid = cur.getLong(5);

            bcacheobject = intersection2(xmin, ymin, xmax, ymax, site_min_longitude, site_min_latitude, site_max_longitude,
                    site_max_latitude);

            if (bcacheobject) {
                if (sname.equals("./frame")) {
                    bcacheobject = false;
                }
            }
            if (bcacheobject) {
                mapdata_text = cur.getString(6);
                int type = cur.getInt(7);

                // Type 1 and type 3 rows both hold path data. Any other type is ignored here.
                if(type == 1 || type ==3) {
                    cpath = mp.getpath_from_string__________(
                            mapdata_text,
                            false);

                    mc.getAlPathes().add(cpath);
                }

                if(type== 2){
                    Ctext ctext = mp.getTextfromString__________(mapdata_text);

                    mc.getAlTexts().add(ctext);

                }

            }
            cur.moveToNext();
        }
        cur.close();


        // Only the path count is checked, so a cell that has texts but no paths is not stored.
        if (mc.getAlPathes().size() > 0) { // nur wenn sinnvoll cachen
            cacheThemeCache2Db_externalize("Rivers", "rivers_" + site_min_longitude + "_" + site_min_latitude + "_" +
                            site_max_longitude + "_" +
                            site_max_latitude, 0,// iyear von
                    0,// iyear bis

                    mc,// objekte
                    site_min_longitude,// x min
                    site_min_latitude,// y min
                    site_max_longitude,// x max
                    site_max_latitude);// y
        }
    }


    /**
     * Collects every type 5 path of one theme, with no spatial or year filter and leaving out
     * "./frame". The result is stored in ChronicaBuffer format under borders_<theme>, with a fixed
     * extent of -100…10000 written as its bounds.
     */
    public static void cacheBordersperTheme__________(String theme) {


        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache Borders for : " + theme);
        msg.setData(b);
        loadHandler.sendMessage(msg);
        ThemeCache mc = new ThemeCache();
        Cursor cur = null;
        MapParser mp = new MapParser();
        Cpath cpath;
        // theme is placed between quotes in the SQL text, so a theme name containing a single
        // quote would break the statement.
        String sQuery = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text,type from chronica_maps  where theme = '" 
                + theme + "' and type=5";


        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            String sname = cur.getString(0);
            if (sname.contains("kaspisches_meer")) {
                Log.v("cache kaspisches_meer", sname);
            }

            int xmin = cur.getInt(1);
            int ymin = cur.getInt(2);
            int xmax = cur.getInt(3);
            int ymax = cur.getInt(4);
            long l_rowid = cur.getLong(5);



            if (!sname.equals("./frame")) {


                cpath = mp.getpath_from_string__________(
                        cur.getString(6),
                        false);

                mc.getAlPathes().add(cpath);


            }
            cur.moveToNext();
        }
        cur.close();


        if (mc.getAlPathes().size() > 0) { // nur wenn sinnvoll cachen
            cacheThemeCache2Db_externalize("Borders", "borders_" + theme,
                    0,// iyear von
                    0,// iyear bis

                    mc,// objekte
                    -100,// x min
                    -100,// y min
                    10000,// x max
                    10000);// y


        }
    }


    /**
     * Axis-aligned overlap test that treats each rectangle as (x1,y1,x2,y2) with x1<x2 and y1<y2.
     * Example: (0,0,10,10) against (10,0,20,10) gives maxleft 10 and minright 10, which is not an
     * overlap. Against (5,5,20,20) it gives maxleft 5 and minright 10, then maxtop 5 and minbottom
     * 10, so true.
     */
    private static boolean intersection2(
            int r1x1,
            int r1y1,
            int r1x2,
            int r1y2,
            int r2x1,
            int r2y1,
            int r2x2,
            int r2y2) {

        float maxleft = Math.max(r1x1, r2x1);
        float minright = Math.min(r1x2, r2x2);

        if (minright <= maxleft) {
            return false;
        } else {
            float maxtop = Math.max(r1y1, r2y1);
            float minbottom = Math.min(r1y2, r2y2);

            return minbottom > maxtop;

        }

    }

    /**
     * Walks a 6×6 grid of 850-unit squares starting at -50, which covers -50…5050 on both axes.
     * Each cell is cached for all four subtypes. The method returns the number of cells, which is
     * 36.
     */
    public static int precache_worldcache__________() {


        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache World Objects ...");
        msg.setData(b);
        loadHandler.sendMessage(msg);
        int counter = 0;

        int x_from = -50;
        int x_to = 0;
        int y_from = 0;
        int y_to = 0;
        int width = 850;
        int height = width;
        for (int iX = 0; iX < 6; iX++) {
            // y restarts for each column, and x moves on only after a full column, so cells run
            // column by column.
            y_from = -50;
            for (int iY = 0; iY < 6; iY++) {
                y_to = y_from + height;
                x_to = x_from + width;
                cacheWorldMapSection(x_from, y_from, x_to, y_to, "inseln");
                cacheWorldMapSection(x_from, y_from, x_to, y_to, "kontinente");
                cacheWorldMapSection(x_from, y_from, x_to, y_to, "grenzen");
                cacheWorldMapSection(x_from, y_from, x_to, y_to, "seen");
                y_from = y_to;
                counter++;
            }
            x_from = x_to;
        }
        return counter;
    }

    /**
     * Same walk as the world grid but with a 2×2 grid of 2550-unit squares from -50, which again
     * covers -50…5050. Returns 4.
     */
    public static int precache_riverscache__________() {


        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache River Objects ...");
        msg.setData(b);
        loadHandler.sendMessage(msg);
        int counter = 0;

        int x_from = -50;
        int x_to = 0;
        int y_from = 0;
        int y_to = 0;
        int width = 2550;
        int height = width;
        for (int iX = 0; iX < 2; iX++) {
            y_from = -50;
            for (int iY = 0; iY < 2; iY++) {
                y_to = y_from + height;
                x_to = x_from + width;
                cacheRiverSection__________(x_from, y_from, x_to, y_to, 0);
                y_from = y_to;
                counter++;
            }
            x_from = x_to;
        }
        return counter;
    }


    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits. BigInteger.toString(16) drops leading zeros, so the loop pads them back. Example: a
     * digest that starts with byte 0x0a would print as 31 digits starting "a…" and becomes "0a…".
     */
    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Encryption algorithm
        // If MD5 were unavailable, mdEnc would still be null here and this call would throw. The
        // catch above only logs.
        mdEnc.update(encTarget.getBytes());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Byte-array variant of the same hash, used for the checksums of cache blobs. It pads to 32
     * hex digits in the same way.
     */
    public static String getMD5EncryptedString(byte[] data) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Encryption algorithm
        mdEnc.update(data, 0, data.length);
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }


    /**
     * Runs cacheBordersperTheme once for each distinct theme that has type 5 rows in
     * chronica_maps. Each theme adds one borders_<theme> row.
     */
    public static void precacheBordersCache(){

        Cursor cur = null;

        try {
            cur = connection_read.rawQuery(

                    "select distinct theme from chronica_maps where type=5 ", null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        // The loop starts from the first row whatever the moveToLast call did.
        cur.moveToLast();
        cur.moveToFirst();

        while (!cur.isAfterLast()) {

            String theme = cur.getString(0);
            String statienz = "Bordertheme " + theme;
            cacheBordersperTheme__________(theme);
            cur.moveToNext();
        }
        cur.close();

    }

    /**
     * Encodes pc with ChronicaBuffer.writeThemeCache and inserts it into thememapcache. The blob
     * is bound as the only parameter, and all other values are written into the SQL text. Rows are
     * added with a plain INSERT, and the readers take the first row returned for an identifier.
     */
    public static void cacheThemeCache2Db_externalize (String sTheme, String sIdentifier, int iyear, int iyear_to,
                                                       ThemeCache pc, int site_min_longitude, int site_min_latitude,int site_max_longitude, int site_max_latitude){
        // A string literal is interned, so every block in this class that locks on "test" shares
        // one monitor and the cache writers run one at a time.
        synchronized("test")
        {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dataout = new DataOutputStream(bos);
                ChronicaBuffer.writeThemeCache(pc,dataout);
                byte [] bytes = bos.toByteArray();
                // The checksum joins the identifier and the six numbers with no separator, then
                // adds "_" and the blob's MD5. Example: "rivers_-50_-50_2500_2500" with years 0,0
                // and bounds -50,-50,2500,2500 gives
                // "rivers_-50_-50_2500_250000-50-5025002500_<md5>".
                String checksum = sIdentifier +
                        iyear +
                        iyear_to +
                        site_min_longitude +
                        site_min_latitude +
                        site_max_longitude +
                        site_max_latitude;
                checksum = checksum + "_" +  getMD5EncryptedString(bytes);


                // The values follow the column order xmin,xmax,ymin,ymax, so the
                // longitude/latitude parameters appear in a different order from the method
                // signature.
                String sql = "INSERT INTO thememapcache (identifier,theme,year,year_to," +
                        "cache," +
                        "xmin," +
                        "xmax," +
                        "ymin," +
                        "ymax," +
                        "checksum" +
                        ") values('" + sIdentifier + "','" +
                        sTheme + "'," +
                        iyear + "," +
                        iyear_to + "," +
                        "?," +
                        site_min_longitude + "," +
                        site_max_longitude + "," +
                        site_min_latitude + "," +
                        site_max_latitude + ",'" +
                        checksum +
                        "')";

                SQLiteStatement statement = connection_readwrite.compileStatement(sql);
                statement.clearBindings();
                statement.bindBlob(1,bytes);
                statement.executeUpdateDelete();

                dataout.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Same row layout and checksum as the externalize variant, but the blob is made with Java
     * serialization, so pc must be Serializable. If it is not, the IOException is only printed and
     * no row is written. Rows from here must be read with getCachefromDb.
     */
    public static void cacheThemeCache2Db_serialize (String sTheme, String sIdentifier, int iyear, int iyear_to,
                                                     Object pc, int site_min_longitude, int site_min_latitude,int site_max_longitude, int site_max_latitude){
        synchronized("test")
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();


            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(pc);
                byte [] bytes = bos.toByteArray();
                String checksum = sIdentifier +
                        iyear +
                        iyear_to +
                        site_min_longitude +
                        site_min_latitude +
                        site_max_longitude +
                        site_max_latitude;
                checksum = checksum + "_" +  getMD5EncryptedString(bytes);


                String sql = "INSERT INTO thememapcache (identifier,theme,year,year_to," +
                        "cache," +
                        "xmin," +
                        "xmax," +
                        "ymin," +
                        "ymax," +
                        "checksum" +
                        ") values('" + sIdentifier + "','" +
                        sTheme + "'," +
                        iyear + "," +
                        iyear_to + "," +
                        "?," +
                        site_min_longitude + "," +
                        site_max_longitude + "," +
                        site_min_latitude + "," +
                        site_max_latitude + ",'" +
                        checksum +
                        "')";

                SQLiteStatement statement = connection_readwrite.compileStatement(sql);
                statement.clearBindings();
                statement.bindBlob(1,bytes);


                 statement.executeUpdateDelete();

                out.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Upserts one correction keyed by (type, object). It counts the existing rows first, then
     * updates them all or inserts a new one. All four values are bound as text, and String.valueOf
     * turns a null argument into the four-letter text "null".
     */
    public static void saveCorrection(String sType, String sObject, String sCorrection1, String sCorrection2) {

        String sSQL = "select count(*) from chronica_corrections where type=? and object=?"
                ;
        Cursor cur = null;
        try {
            cur = connection_readwrite.rawQuery(sSQL, new String[]{String.valueOf(sType), String.valueOf(sObject)});
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }
        cur.moveToFirst();
        int count = 0;
        // The loop body breaks after the first row, so it only reads the single count value.
        while (!cur.isAfterLast()) {
            count = cur.getInt(0);
            break;
        }
        cur.close();
        if (count > 0) {
            // update
            sSQL = "UPDATE chronica_corrections set correction1=?, correction2=? where type=? " +
                    "and object=?";
            SQLiteStatement statement = connection_readwrite.compileStatement(sSQL);
            statement.bindAllArgsAsStrings(new String[]{String.valueOf(sCorrection1), String.valueOf(sCorrection2),
                    String.valueOf(sType), String.valueOf(sObject)});
            statement.executeUpdateDelete();
        } else {
            sSQL = "INSERT INTO chronica_corrections (type,object,correction1,correction2) values(?,?,?,?)";
            SQLiteStatement statement = connection_readwrite.compileStatement(sSQL);
            statement.bindAllArgsAsStrings(new String[]{String.valueOf(sType), String.valueOf(sObject),
                    String.valueOf(sCorrection1), String.valueOf(sCorrection2)});
            statement.executeInsert();
        }


    }

    /**
     * Loads every mapdefcache row whose theme is in alThemes and whose identifier matches
     * 'MapDef_%'. Each blob is decoded with ChronicaBuffer.readThemeObjects and then passed to
     * SpecialCorrections. The ThemeObjects gets the blob length as its size. Rows whose blob
     * cannot be read or decoded are skipped.
     */
    public static List<ThemeObjects> loadThemeObjects(List<Theme> alThemes) {

        List<ThemeObjects> alData = new ArrayList<ThemeObjects>();
        ThemeObjects pc = null;
        List<String> alThemeNames = new ArrayList<String>();
        for (Theme theme : alThemes
        ) {
            String sQuotedTheme = "'" + theme.getThemeName() + "'";
            alThemeNames.add(sQuotedTheme);
        }
        // Example: themes rome and gaul give " ( 'rome', 'gaul' ) ". An empty list gives "(  )",
        // which SQLite accepts and which matches nothing, so the method returns an empty list.
        String themesfound = " ( " + TextUtils.join(", ", alThemeNames) + " ) ";

        String sQuery = "Select identifier,theme,cache from mapdefcache  where theme in " + themesfound
                ;

        // In LIKE, "_" matches any one character, so this pattern accepts "MapDef" followed by at
        // least one more character.
        sQuery = sQuery + " and identifier like 'MapDef_%'";
        byte[] arrData = null;
        Cursor cur = null;
        String stheme;
        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            stheme = cur.getString(cur.getColumnIndex("theme"));
            if (stheme.contains("damot")) {
                System.out.println("stop !");
            }
            try {
                arrData = cur.getBlob(cur.getColumnIndex("cache"));
            } catch (Exception e) {
                e.printStackTrace();
                arrData = null;
            }

            if (arrData != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(arrData);
                DataInputStream datain = new DataInputStream(bis);

                try {
                    pc = ChronicaBuffer.readThemeObjects(datain);
                    SpecialCorrections.specialTextDataCorrections(stheme,pc);
                    // The size is set after the corrections, so it is the stored blob length and
                    // not a measure of the corrected object.
                    pc.setSize(arrData.length);
                    alData.add(pc);
                    datain.close();
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            cur.moveToNext();
        }
        cur.close();
        return alData;

    }

    /**
     * Turns every chronica_corrections row into an UPDATE statement on chronica_sites and joins
     * them into one script, each line ending in "; \r\n". A label position is set only where it is
     * still null, the text 'null' or empty.
     */
    public static String getCorrectionasText() {

        String sOut = "";
        String sType;
        String sLabel;
        String sKorrektur1;
        String sKorrektur2;
        Cursor cur = null;
        String sQuery = "Select type,object,correction1,correction2 from chronica_corrections "
                ;
        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            sType = cur.getString(0);
            sLabel = cur.getString(1);
            sKorrektur1 = cur.getString(2);
            sKorrektur2 = cur.getString(3);
            // Single quotes are doubled so the values stay valid SQL literals. Example: object
            // O'Brien with correction N gives "labelposition='N' … sitename='O''Brien'".
            if (sLabel != null) {
                sLabel = sLabel.replace("'", "''");
            }
            if (sKorrektur1 != null) {
                sKorrektur1 = sKorrektur1.replace("'", "''");
            }


            // With app language "de" the match is on sitename_de, and with any other language it
            // is on sitename.
            if (AppProperties.getInstance().sAppLanguage.equals("de")) {
                sOut = sOut + "update chronica_sites set labelposition='" + sKorrektur1 +
                        "' where " +
                        "(labelposition is null " +
                        " or labelposition='null' " +
                        " or labelposition='' " +
                        ") and sitename_de='" + sLabel + "'; \r\n";
            } else {
                sOut = sOut + "update chronica_sites set labelposition='" + sKorrektur1 +
                        "' where " +
                        "(labelposition is null " +
                        " or labelposition='null' " +
                        " or labelposition='' " +
                        ") and sitename='" + sLabel + "'; \r\n";
            }

            cur.moveToNext();
        }
        cur.close();
        return sOut;
    }

    /**
     * Reads the first thememapcache row for sIdentifier and decodes it with
     * ChronicaBuffer.readThemeCache into a new ThemeCache. laenge receives the blob length. With
     * no row, getBlob throws and the exception is caught, so the result is an empty ThemeCache and
     * laenge is left unchanged. A decode error can leave a partly filled cache.
     */
    public static ThemeCache<Path> getThemeCachefromDb_externalized(String sIdentifier, MyLong laenge) {

        ThemeCache pc = new ThemeCache();
        String sQuery = " Select cache from thememapcache where identifier='" + sIdentifier + "'"
                ;

        byte[] arrData = null;
        Cursor cur = null;
        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
        }

        cur.moveToFirst();

        try {
            arrData = cur.getBlob(0);
        }catch (Exception e){
            // When the blob is too large to copy into a new array, a garbage collection is
            // requested before the error is printed. The call still returns without data.
            if(e.getMessage().contains("Native could not create new byte")){
                System.gc();

            }
            e.printStackTrace();
        }
        if (arrData != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(arrData);
            DataInputStream datain = new DataInputStream(bis);


            try {
                ChronicaBuffer.readThemeCache(pc,datain);
            } catch (IOException e) {
                e.printStackTrace();
            }

            laenge.setlValue(arrData.length);

        }
        cur.close();
        if(sIdentifier.contains("sovietruss")){
            for(int i = 0 ; i < pc.alTexts.size() ; i++ ){
                Ctext ctext = (Ctext) pc.alTexts.get(i);

            }
        }
        return pc;
    }

    /**
     * Same lookup as the externalized reader, but the blob is read back with Java serialization.
     * Returns null when there is no row or the object cannot be read. laenge is set whenever a
     * blob was fetched, even if reading it failed.
     */
    public static Object getCachefromDb(String sIdentifier, MyLong laenge) {


        Object pc = null;
        String sQuery = " Select cache from thememapcache where identifier='" + sIdentifier + "'"
                ;
        byte[] arrData = null;
        Cursor cur = null;
        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
        }

        cur.moveToFirst();
        try {
            arrData = cur.getBlob(0);
        }catch (Exception e){
            if(e.getMessage().contains("Native could not create new byte")){
                System.gc();

            }
            e.printStackTrace();
        }
        if (arrData != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(arrData);



            ObjectInput in = null;

            try {
                in = new ObjectInputStream(bis);
                pc = in.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }


            laenge.setlValue(arrData.length);

        }
        cur.close();
        return pc;
    }

    /**
     * Loads all sections of wikiid except those whose normalised names are in
     * alIngnoredSichtbarkeiten.
     */
    public static WikiText loadWikiTexts (String wikiid, List<String> alIngnoredSichtbarkeiten, SQLiteDatabase connection){

        return loadWikiTexts(wikiid, alIngnoredSichtbarkeiten, connection, false);
    }

    /**
     * Loads all sections of wikiid with nothing filtered out.
     */
    public static WikiText loadWikiTexts (String wikiid, SQLiteDatabase connection){

        return loadWikiTexts(wikiid, Collections.emptyList(), connection, false);
    }

    /**
     * Returns the wikitexts row count as a string, or "" if no cursor came back.
     */
    public static String getWikitextCount(final SQLiteDatabase sqliteDatabase){

        final Cursor cursor = executeQuery(sqliteDatabase,"Select count(*) from " + "wikitexts ");

        if(cursor != null) {
            cursor.moveToFirst();
            final String sCount = cursor.getString(0);
            cursor.close();
            return sCount;

        }else
            return "";

    }

    /**
     * Removes a section when its name (spaces turned into underscores, case ignored) and its
     * number equal those of the section right before it. Only neighbours are compared. The
     * previous values are updated even for removed sections, so a run of three equal sections
     * keeps just the first. Removal waits until after the loop so the list is not changed while it
     * is being iterated.
     */
    private static WikiText removeDoublicates (WikiText wikiText){
        List<WikiSection> alRemove = new ArrayList<>();
        String sectionname_alt = "";
        int sectiontype_alt = -1;
        for (WikiSection section : wikiText.getWikisections()){
            String sectionname = section.getSectionName().replace(" ","_");
            int sectiontype = section.getSectionNumber();
            if(sectionname.equalsIgnoreCase(sectionname_alt) && sectiontype_alt == sectiontype){
                alRemove.add(section);
            }
            sectionname_alt = sectionname;
            sectiontype_alt = sectiontype;

        }
        for (WikiSection section : alRemove){
            wikiText.getWikisections().remove(section);
        }
        return wikiText;
    }
    /**
     * Strips any "#…" part from wikiid and selects sections stored under either the underscored or
     * the original form of that id, in ascending sortorder. The rows are added as sections,
     * adjacent duplicates are removed, and OLD_WIKITAGS texts are restructured. Example: "Roman
     * Empire#History" queries wikiid='Roman_Empire' or wikiid='Roman Empire', while each section
     * keeps the full id.
     */
    private static WikiText loadWikiTexts(final String wikiid, final List<String> alIgnoredSichtbarkeiten , SQLiteDatabase connectionRead,
                                          boolean bfirstLevelJustThis){
        WikiText wikiText = new WikiText();
        wikiText.setWikiid(wikiid);
        String sfirstlevelwikiid = "";
        if(wikiid.contains("#")) {
            sfirstlevelwikiid =wikiid.substring(0,wikiid.indexOf("#"));

        }else{
            sfirstlevelwikiid =wikiid;
        }
        wikiText.setWikiid(wikiid);
        // Single quotes are doubled so an id such as O'Neil stays a valid literal.
        String sWhereClauseOld = "wikiid = '" + sfirstlevelwikiid.replace(" ","_").replace("'","''") + "'";
         sWhereClauseOld = sWhereClauseOld + " or wikiid = '" + sfirstlevelwikiid.replace("'","''") + "'";
        final String sQuery;

        // With bfirstLevelJustThis only the rows with sortorder 0 are read.
        if(bfirstLevelJustThis) {
            sQuery = "Select distinct section, sortorder, wikitext, level from wikitexts where " + sWhereClauseOld +
                    " and sortorder =0 " +
                    " order by sortorder asc ;";


        }else{
            sQuery = "Select distinct section, sortorder, wikitext, level from wikitexts where " + sWhereClauseOld +
                    " order by sortorder " +
                    "asc ;";


        }


        final Cursor cursor  = executeQuery(connectionRead,sQuery);
        if(cursor != null) {
            addDbContentToWikiText(wikiid, alIgnoredSichtbarkeiten, wikiText, cursor);
        }
       WikiText newWikiText =  removeDoublicates(wikiText);

        // The old-format restructuring runs after duplicate removal, so it works on the reduced
        // section list.
        if(newWikiText.getTextVersionType().equals(WikiTextVersionType.OLD_WIKITAGS)){
            correctSectionsForOldVersion(newWikiText);

        }

        return newWikiText;

    }

    /**
     * Turns each cursor row into a WikiSection and closes the cursor, so the caller must not use
     * it afterwards. The ignore list is compared against the section name in lower case with
     * spaces turned into underscores, so its entries must be written the same way, for example
     * "see_also".
     */
    private static void addDbContentToWikiText(final String wikiid, final List<String> alIgnoredSichtbarkeiten,
                                               final WikiText wikiText, final Cursor cursor) {
        String sWikitext;
        String sSection;
        int iSortorder;
        int ilevel;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            sWikitext = cursor.getString(cursor.getColumnIndex("wikitext"));
            sSection = cursor.getString(cursor.getColumnIndex("section"));
            iSortorder = cursor.getInt(cursor.getColumnIndex("sortorder"));
            ilevel = cursor.getInt(cursor.getColumnIndex("level"));

            if(!alIgnoredSichtbarkeiten.contains(sSection.replace(" ","_").toLowerCase())) {
                WikiSection section = new WikiSection();
                section.setWikitext(sWikitext);
                section.setLevel(ilevel);
                section.setSectionName(sSection);
                section.setSectionNumber(iSortorder);
                    section.setsWikiid(wikiid);

                wikiText.addSection(section);
            }




            cursor.moveToNext();
        }
        cursor.close();
    }


    /**
     * Im older text version sollen die section von level 0 oder 2 bleiben
     * wenn level höher als 2 wikitext an section level min 2 anhängen und dann loeschen.
     */

    private static void correctSectionsForOldVersion(final WikiText wikiText) {
        // Level 0 and level 2 sections are kept and become the target for the levels that follow.
        // Level 2 sections are renumbered 1, 2, 3… in order. Level 1 is left unchanged but is not
        // a target. Sections above level 2 have their text appended to the most recent target and
        // are then removed. Example: levels [0,2,3,2,4] end up as [0,2(#1),2(#2)], where #1 holds
        // the level 3 text and #2 holds the level 4 text.
        WikiSection lastSection = null;
        List<WikiSection> alRemove = new ArrayList<>();
        int sectionnumber = 1;
        for(WikiSection wikiSection : wikiText.getWikisections()){
            int level = wikiSection.getLevel();
            switch(level){
                case 0:
                    lastSection = wikiSection;
                    break;
                case 2:
                    wikiSection.setSectionNumber(sectionnumber);
                    sectionnumber++;
                    lastSection = wikiSection;
                    break;
                case 1:
                   // hauptueberschriften ignorieren
                    break;

                default:
                    // Levels below 0 also reach default, but only levels above 2 are merged. Lower
                    // ones stay as they are.
                    if (level > 2) {
                        // lastSection must already be set, which requires a level 0 or level 2
                        // section before the first deeper one.
                        lastSection.setWikitext(lastSection.getWikitext() + wikiSection.getWikitext());
                        alRemove.add(wikiSection);
                    }
                    break;
            }

        }

        for (WikiSection toDeleteSection : alRemove){
            wikiText.getWikisections().remove(toDeleteSection);
        }

    }

    /**
     * Runs the SQL as given, with no bind arguments.
     */
    private static Cursor executeQuery(final SQLiteDatabase connectionRead, final String sql) {
        return connectionRead.rawQuery(sql, null);
    }


    /**
     * Returns the eventtext of the first historydata row for the year, further narrowed by month
     * when the month is neither empty nor "0". A null or empty year, or a null eventtext, gives
     * "". Example: year "1492" with month "0" runs the year-only query.
     */
    public static String getSummary(final String sYear, final String sMonth,
                                    final SQLiteDatabase connectionRead) {

        String sEventtext = "";
        String sSummary = "";
        String sYeartocheck = "";
        String sMonthtocheck = "";
        String sQuery;
        if(sYear != null){
            sYeartocheck = sYear;
        }
        if(sMonth != null){
            sMonthtocheck = sMonth;
        }
        sQuery = "";
        // This unbraced if controls the whole if/else chain below, so with an empty year sQuery
        // stays "" and no query runs.
        if (!sYeartocheck.equals(""))
            if (!(sYeartocheck.equals("") || sMonthtocheck.equals("") || sMonthtocheck.equals("0"))) {
                sSummary = "";
                sQuery = "select eventtext from historydata where year='" + sYeartocheck +
                        "' and month='" + sMonthtocheck + "';";
            } else if (!sYeartocheck.equals("")) {
                sSummary = "";
                sQuery = "select eventtext from historydata where year='" + sYeartocheck + "';";
            } else {
                sSummary = "";
            }

        if (!sQuery.equals("")) {
            Cursor cur = connectionRead.rawQuery(sQuery, null);
            if (cur != null) {
                cur.moveToFirst();
                // The loop breaks after one row, so only the first matching event is used.
                while (!cur.isAfterLast()) {

                    sEventtext = cur.getString(0);
                    cur.moveToNext();
                    break;

                }//while
                cur.close();
                sSummary = sEventtext;
            }
            if (sSummary == null) {
                sSummary = "";
            }
        }
        return sSummary;
    }

    /**
     * Finds an image name for the wiki id and returns its file path relative to the images
     * directory. EVENTTEXT looks in historyevents, first matching the lowercased id and then the
     * id as given. PHASETEXT looks in historyphases. SUMMARY and other types skip the lookup and
     * return "". The id is used as a LIKE pattern, so any "_" or "%" in it act as wildcards.
     */
    public static String getPicturePath(final String wikiID, final TextType textType) {
        String sImagefromHistoryevents = "";
        String sPicturePath = "";
        Cursor cur;
        String sImageQuery = "select image from historyevents where lower(wikiid) "
                     +  "like '" + wikiID.toLowerCase().replace("'","''") + "'";
        String sImage2Query = "select image from historyevents where wikiid like "
                + "'" + wikiID.replace("'","''") + "'";

        if(!textType.equals(TextType.SUMMARY)) {
            if (textType.equals(TextType.EVENTTEXT)) {
                cur = connection_read.rawQuery(sImageQuery, null);
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        while (!cur.isAfterLast()) {

                            sImagefromHistoryevents = cur.getString(0);

                            break;

                        }//while
                    }//if
                    cur.close();
                }//if

                // The second query runs only when the first one gave no image, or a null or empty
                // one.
                if (sImagefromHistoryevents == null || sImagefromHistoryevents.equals("")) {
                    cur= connection_read.rawQuery(sImage2Query, null);
                    if (cur != null) {
                        if (cur.getCount() > 0) {
                            cur.moveToFirst();
                            while (!cur.isAfterLast()) {
                                sImagefromHistoryevents = cur.getString(0);
                                break;
                            }//while
                        }//if

                        cur.close();
                    }//if
                }//if
            } else if (textType.equals(TextType.PHASETEXT)) {
                sImageQuery = "select image from historyphases where lower(wikiid) "
                        + "like '" + wikiID.toLowerCase().replace("'","''") + "'";
                cur = connection_read.rawQuery(sImageQuery, null);
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        while (!cur.isAfterLast()) {

                            sImagefromHistoryevents = cur.getString(0);

                            break;

                        }//while
                    }//if
                    cur.close();
                }//if
            }//if
        }

                final AppProperties appProperties = AppProperties.getInstance();
                if (sImagefromHistoryevents != null && !sImagefromHistoryevents.equals("")) {
                    File picturefile = HBFunctions.getEventPictureFile(appProperties.getsImagesPath(), sImagefromHistoryevents);
                    if (picturefile != null) {
                        sPicturePath = picturefile.getAbsolutePath();
                        // Example: an absolute path "/imgs/a#b.jpg" with images path "/imgs/"
                        // becomes "a#b.jpg", and the step below turns that into "a%23b.jpg".
                        sPicturePath = sPicturePath.replace(appProperties.getsImagesPath(), "");
                    }
                }

        if(sPicturePath.contains("#")){
            // URLEncoder.encode("#") yields "%23", so the returned path can be used where a raw
            // "#" would start a fragment.
            sPicturePath = sPicturePath.replace("#", URLEncoder.encode("#"));
        }
        return sPicturePath;
    }


    public Handler getLoadHandler() {
        return loadHandler;
    }

    /**
     * An instance setter that writes the static field, so the handler is shared by every instance.
     */
    public void setLoadHandler(Handler loadHandler) {
        DatabaseFunctions.loadHandler = loadHandler;
    }

    public SQLiteDatabase getConnection_read() {
        return connection_read;
    }

    /**
     * Replaces the read connection for all static and instance users.
     */
    public static void setConnection_read(SQLiteDatabase connection_read) {
        DatabaseFunctions.connection_read = connection_read;
    }


    /**
     * Like cacheWorldMapSection, but it reads every chronica_world row with no name filter and
     * stores the cell as world_<xmin>_<ymin>_<xmax>_<ymax>, without a subtype. Those identifiers
     * differ from the ones cacheWorldMapSection writes.
     */
    public void cacheWorldMapSection_old__________(int site_min_longitude, int site_min_latitude, int site_max_longitude,
                                                   int site_max_latitude, int iyear) {

        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache World Object : " + site_min_longitude + "_" + site_min_latitude + "_" + site_max_longitude + "_" + site_max_latitude);
        msg.setData(b);
        loadHandler.sendMessage(msg);
        WorldCache mc = new WorldCache();
        Cursor cur = null;
        MapParser mp = new MapParser();
        Cpath cpath;
        boolean bcacheobject;
        String sQuery = " Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world ";

        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            String sname = cur.getString(0);
            if (sname.contains("kaspisches_meer")) {
                Log.v("cache kaspisches_meer", sname);
            }

            int xmin = cur.getInt(1);
            int ymin = cur.getInt(2);
            int xmax = cur.getInt(3);
            int ymax = cur.getInt(4);
            long l_rowid = cur.getLong(5);

            bcacheobject = intersection2(xmin, ymin, xmax, ymax, site_min_longitude, site_min_latitude, site_max_longitude,
                    site_max_latitude);

            if (bcacheobject) {
                if (sname.equals("./frame")) {
                    bcacheobject = false;
                }
            }
            if (bcacheobject) {
                cpath = mp.getpath_from_string__________(
                        cur.getString(6),
                        false);

                mc.getAlPathes().add(cpath);

            }
            cur.moveToNext();
        }
        cur.close();


        if (mc.getAlPathes().size() > 0) { // nur wenn sinnvoll cachen
            cacheThemeCache2Db_serialize("World", "world_" + site_min_longitude + "_" + site_min_latitude + "_" +
                            site_max_longitude + "_" +
                            site_max_latitude, 0,// iyear von
                    0,// iyear bis
                    mc,// objekte
                    site_min_longitude,// x min
                    site_min_latitude,// y min
                    site_max_longitude,// x max
                    site_max_latitude);// y
        }
    }

    /**
     * Returns the translation of sLabel for sTheme from texttranslations, or "" when there is no
     * row or the value is null. sAppLanguage is written into the SQL as a column name, so it must
     * name an existing column. Label and theme are bound as parameters.
     */
    public String sGetLabelinotherLanguage(String sLabel, String sTheme, String sAppLanguage) {
        String sLabelotherlanguage = "";
        Cursor cur = null;
        String sQuery = "  Select " + sAppLanguage +
                " from texttranslations where label = ? and theme = ?"
                ;


        try {
            cur = connection_read.rawQuery(sQuery, new String[]{String.valueOf(sLabel), String.valueOf(sTheme)});
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            sLabelotherlanguage = cur.getString(0);
            if (sLabelotherlanguage == null) {
                sLabelotherlanguage = "";
            }
        }
        cur.close();
        return sLabelotherlanguage;
    }

    /**
     * Calls cacheMapDefs and then cacheBorders for each distinct theme in chronica_maps, so each
     * theme gets a MapDef_ row and a Border_ row when it has data of those types.
     */
    public void cache_all_mapdefs__________() {


        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "cache_all_mapdefs");
        msg.setData(b);
        loadHandler.sendMessage(msg);

        Cursor cur = null;


        String theme;

        try {
            cur = connection_read.rawQuery(

                    "Select distinct theme from chronica_maps ", null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            theme = cur.getString(0);


            cacheMapDefs(theme);
            cacheBorders(theme);




            cur.moveToNext();
        }//while
        cur.close();

    }

    /**
     * Reads the theme's type 1, 2 and 3 rows from chronica_maps into MapDef entries: texts (type
     * 2) go to alMapTexts and the rest go to alMapDefs. The result is stored in ChronicaBuffer
     * format as MapDef_<theme>. It is then read back with loadMapDefsfromCache_externalized and
     * the list sizes are logged to confirm the write.
     */
    public void cacheMapDefs(String theme) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache MapDefs Theme : " + theme);
        msg.setData(b);
        loadHandler.sendMessage(msg);
        ThemeObjects themeobjects = new ThemeObjects();
        themeobjects.setsTheme(theme);

        Cursor cur = null;
        String sQuery = "Select xmin,ymin,xmax,ymax,year,year_to,theme,name,wikiid,month,day,month_to,day_to,filename,type,rowid,id from chronica_maps " +
                " where theme='" + theme + "'" +
                " and type in ('1','2','3')" +
                "";


        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();

        while (!cur.isAfterLast()) {


            float fxmin = cur.getFloat(0);
            float fymin = cur.getFloat(1);
            float fxmax = cur.getFloat(2);
            float fymax = cur.getFloat(3);
            String syear = cur.getString(4);
            String syear_to = cur.getString(5);
            String stheme = cur.getString(6);
            String name = cur.getString(7);
            String wikiid = cur.getString(8);
            String smonth = cur.getString(9);
            String sday = cur.getString(10);
            String smonth_to = cur.getString(11);
            String sday_to = cur.getString(12);
            String type = cur.getString(14);
            Long l_rowid = cur.getLong(15);
            String sid = cur.getString(16);


            // Missing date parts default to -999999 for years and 1 for month and day.
            // Integer.valueOf then parses them, so each present value must be integer text, or a
            // NumberFormatException ends the run.
            if (syear == null) {
                syear = "-999999";
            }
            if (smonth == null) {
                smonth = "1";
            }
            if (sday == null) {
                sday = "1";
            }

            if (syear_to == null) {
                syear_to = "-999999";
            }
            if (smonth_to == null) {
                smonth_to = "1";
            }
            if (sday_to == null) {
                sday_to = "1";
            }


            MapDef mapdef = new MapDef();
            mapdef.sWiki = wikiid;
            mapdef.getDateFrom().setDate(Integer.valueOf(syear), Integer.valueOf(smonth), Integer.valueOf(sday));
            mapdef.getDateTo().setDate(Integer.valueOf(syear_to), Integer.valueOf(smonth_to), Integer.valueOf(sday_to));

            mapdef.sType = type;
            mapdef.fxmin = fxmin;
            mapdef.fxmax = fxmax;
            mapdef.fymin = fymin;
            mapdef.fymax = fymax;
            mapdef.sID = sid;
            mapdef.lRowid = l_rowid;
            mapdef.sTheme = stheme;
            if(name.startsWith("kingdomportugal_1640_12_i13_text63850")){
                System.out.println("kingdomportugal_1640_12_i13_text63850");
            }
            if (!type.equals("5")) {
                if (type.equals("2")) {
                    themeobjects.alMapTexts.add(mapdef);
                } else if (type.equals("3")) {
                    themeobjects.alMapDefs.add(mapdef);
                } else {
                    themeobjects.alMapDefs.add(mapdef);
                }
            }
            cur.moveToNext();

        }//while
        cur.close();
        if (themeobjects.getAlMapDefs().size() > 0 || themeobjects.getAlMapTexts().size() > 0) { // nur wenn sinnvoll cachen
            Log.v("Cache ThemeObjects","vor " +
                    theme);
            cacheMapDef2Db_externalize(theme, "MapDef_" + theme, themeobjects);
            Log.v("Cache ThemeObjects","nach " + theme);
            // The reload decodes every mapdefcache row of the theme and keeps the last one that
            // decodes, so the logged counts describe that row.
            ThemeObjects tocheck = loadMapDefsfromCache_externalized(theme);

            Log.v("Cache ThemeObjects Validate",

                    tocheck.getsTheme() + " - " +
                            tocheck.alMapDefs.size() + "/" +
                            tocheck.alMapDefsBorder.size() + "/" +

                            tocheck.alMapTexts.size());

        }
    }

    /**
     * Reads the theme's type 5 rows into alMapDefs and stores them with Java serialization as
     * Border_<theme>. ThemeObjects must therefore be Serializable, or no row is written.
     */
    public void cacheBorders(String theme) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Precache MapDefs Theme : " + theme);
        msg.setData(b);
        loadHandler.sendMessage(msg);
        ThemeObjects themeobjects = new ThemeObjects();
        themeobjects.setsTheme(theme);


        Cursor cur = null;
        MapParser mp = new MapParser();
        String sQuery = "Select xmin,ymin,xmax,ymax,year,year_to,theme,name,wikiid,month,day,month_to,day_to,filename,type,rowid,id from chronica_maps " +
                " where theme='" + theme + "'" +
                " and type in ('5')" +
                "";


        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();

        while (!cur.isAfterLast()) {


            float fxmin = cur.getFloat(0);
            float fymin = cur.getFloat(1);
            float fxmax = cur.getFloat(2);
            float fymax = cur.getFloat(3);
            String syear = cur.getString(4);
            String syear_to = cur.getString(5);
            String stheme = cur.getString(6);
            String name = cur.getString(7);
            String wikiid = cur.getString(8);
            String smonth = cur.getString(9);
            String sday = cur.getString(10);
            String smonth_to = cur.getString(11);
            String sday_to = cur.getString(12);
            String filename = cur.getString(13);
            String type = cur.getString(14);
            Long l_rowid = cur.getLong(15);
            String sid = cur.getString(16);


            if (syear == null) {
                syear = "-999999";
            }
            if (smonth == null) {
                smonth = "1";
            }
            if (sday == null) {
                sday = "1";
            }

            if (syear_to == null) {
                syear_to = "-999999";
            }
            if (smonth_to == null) {
                smonth_to = "1";
            }
            if (sday_to == null) {
                sday_to = "1";
            }


            MapDef mapdef = new MapDef();
            mapdef.sWiki = wikiid;
            mapdef.dateFrom.setDate(Integer.valueOf(syear), Integer.valueOf(smonth), Integer.valueOf(sday));
            mapdef.dateTo.setDate(Integer.valueOf(syear_to), Integer.valueOf(smonth_to), Integer.valueOf(sday_to));

            mapdef.sType = type;
            mapdef.fxmin = fxmin;
            mapdef.fxmax = fxmax;
            mapdef.fymin = fymin;
            mapdef.fymax = fymax;
            mapdef.sID = sid;
            mapdef.lRowid = l_rowid;
            mapdef.sTheme = stheme;
            if (type.equals("5")) {
                themeobjects.alMapDefs.add(mapdef);
            } else if (type.equals("2")) {
                themeobjects.alMapTexts.add(mapdef);
            } else if (type.equals("3")) {
                themeobjects.alMapDefs.add(mapdef);
            } else {
                themeobjects.alMapDefs.add(mapdef);
            }
            cur.moveToNext();

        }//while
        cur.close();
        if (themeobjects.getAlMapDefs().size() > 0 || themeobjects.getAlMapTexts().size() > 0) { // nur wenn sinnvoll cachen

            cacheMapDef2Db(theme, "Border_" + theme, themeobjects);

        }
    }

    /**
     * Removes every row, including the world, river and border caches, not only the theme caches.
     */
    public void deletethememapcache(){
        connection_readwrite.execSQL(" delete from thememapcache; ");
    }

    /**
     * Rebuilds thememapcache from nothing: it deletes every row, then caches each theme (not
     * rivers, types 1–3) in order of total mapdata_text length, largest first. A theme whose years
     * span more than 30 is split into length/100000 parts, with at least 1. Example: length 350000
     * over 1000…1400 gives 3 parts of 133 years: 1000–1133, 1133–1266 and 1266–1400. The last part
     * always ends at the maximum year.
     */
    public void precacheThememapCache(String sAppLanguage) {
        int iyear_from, iyear_to, icount;
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Delete thememapcache ...");
        msg.setData(b);
        loadHandler.sendMessage(msg);
        deletethememapcache();

        Cursor cur = null;
        String sTheme;

        int progresscounter = 0;
        try {
            cur = connection_read.rawQuery(

                    "select a,sum(b),count(*),min(c),max(d) from ( Select theme a, length(mapdata_text) b,year c,year_to d from chronica_maps where theme not in ('rivers') and type in (1,2,3)) group by a " +
                            " order by sum(b) desc; ", null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToLast();
        cur.moveToFirst();

        int icount_mapdefs = cur.getCount();
        while (!cur.isAfterLast()) {

            sTheme = cur.getString(0);
            int ilength = cur.getInt(1);
            icount = cur.getInt(2);
            iyear_from = cur.getInt(3);
            iyear_to = cur.getInt(4);
            int idiff = (iyear_to - iyear_from);


            // Spans of 30 years or less always stay as one part, whatever their size.
            boolean bsplit = (idiff > 30);
            int iparts = 1;

            String sinfotext = sTheme + "/" + ilength + "/" + icount + "/" + iyear_from + "/" + iyear_to + "(" +
                    progresscounter + "/" + icount_mapdefs + ")";
            String sprogress = "(" +
                    progresscounter + "/" + icount_mapdefs + ")";
            Log.v("Cache Theme", sinfotext);
            if (bsplit) {

                iparts = ilength / 100000;
                // Integer division gives 0 for themes under 100000 characters, so this keeps at
                // least one part.
                if (iparts == 0) {
                    iparts = 1;
                }
                idiff = idiff / iparts;
            }

            for (int i = 0; i < iparts; i++) {
                int i_year_to = iyear_from + idiff;
                if (i == (iparts - 1)) {
                    i_year_to = iyear_to;
                }

                // Passing -1 for the coordinates turns off the spatial filter, so each part covers
                // the whole theme area for its years.
                precacherMapObjects__________(sTheme, iyear_from,
                        i_year_to,// year
                        -1, -1, -1, -1, // coordiantes : xmin,ymin,xmax,ymax
                        sprogress,
                        sAppLanguage);
                // The next part starts at this part's end year. The year filter is inclusive, so
                // objects at a boundary year land in both parts.
                iyear_from = iyear_from + idiff;

            }//for i parts


            cur.moveToNext();
            progresscounter = progresscounter + 1;
        }//while
        cur.close();
    }


    /**
     * Selects a theme's type 1–3 rows from chronica_maps, filtered by years and bounding box when
     * those are given. Each row is parsed into paths (types 1 and 3) or texts (type 2), and the
     * result records the extent of the data it found and the requested years. Every 10th row, a
     * progress status goes to handler if one is given.
     */
    public ThemeCache createThemeCacheObject(String sTheme,
                                             int iyear,
                                             int iyear_to,
                                             int site_min_longitude,
                                             int site_min_latitude,
                                             int site_max_longitude,
                                             int site_max_latitude,
                                             String sZusatzInfo,
                                             Handler handler,
                                             String sAppLanguage) {

        Paint myPaint = new Paint();
        MapParser mp = new MapParser();
        Cpath cpath;
        Ctext ctext;
        ThemeCache pc = new ThemeCache();
        Cursor cur = null;
        String sQuery;
        String sQueryAddon = "";
        String sQueryAddon_Year = "";
        boolean byear = true;
        boolean bcoordinates = true;

        // The year filter is off only when both years are -1, and the spatial filter is off when
        // both minimums are -1.
        if (iyear == -1 && iyear_to == -1) {
            byear = false;
        }

        if (site_min_longitude == -1 && site_min_latitude == -1) {
            bcoordinates = false;
        }


        sQuery = "Select xmin,ymin,xmax,ymax,year,year_to,name,wikiid,filename,rowid,mapdata_text,type from chronica_maps " +
                "where type in (1,2,3) and theme = '" + sTheme + "' ";
        if (byear) {
            // A row matches when its start year or its end year lies in the range, or when it
            // spans the whole range. Example: with 1000–1100, a row running 950–1200 matches
            // through the third test.
            sQueryAddon_Year =
                    "and (" +
                            "(year between " + iyear + " and " + iyear_to + ")"
                            + " or " +
                            "(year_to between " + iyear + " and " + iyear_to + ")" +
                            " or (" +
                            " year < " + iyear + " and year_to > " + iyear_to + " )"
                            + ")";

            sQuery = sQuery + sQueryAddon_Year;
        }
        if (bcoordinates) {
            // The bounds are strict, so only objects lying fully inside the box are selected.
            sQueryAddon = "and (" +
                    " xmin>" + site_min_longitude + " and xmax <" + site_max_longitude +
                    " and ymin>" + site_min_latitude + " and ymax<" + site_max_latitude +
                    ")";
            sQuery = sQuery + sQueryAddon;
        }

        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {

            Log.v("SQLite Excetion", ex.getMessage());
        }
        cur.moveToFirst();
        int imaxX;
        int iminX;
        int imaxY;
        int iminY;

        int icount = cur.getCount();
        iminX = 999999;
        imaxX = -999999;
        imaxY = -999999;
        iminY = 999999;
        String mapdata_text;
        int count = 0;
        while (!cur.isAfterLast()) {
            float xmin = cur.getFloat(0) * 1;
            float ymin = cur.getFloat(1) * 1;
            float xmax = cur.getFloat(2) * 1;
            float ymax = cur.getFloat(3) * 1;
            // Zero bounds are skipped. With no rows, or only zero bounds, the extent keeps its
            // sentinel values 999999 and -999999.
            if (iminX > xmin && xmin != 0) {
                iminX = (int) xmin;
            }
            if (imaxX < xmax && xmax != 0) {
                imaxX = (int) xmax;
            }
            if (iminY > ymin && ymin != 0) {
                iminY = (int) ymin;
            }
            if (imaxY < ymax && ymax != 0) {
                imaxY = (int) ymax;
            }

            int xyear = cur.getInt(4);
            int xyear_to = cur.getInt(5);
            String filenames = cur.getString(6);
            if (filenames == null) {
                filenames = "";
            }
            String wikiid = cur.getString(7);
            String filename = cur.getString(8);
            Long l_rowid = cur.getLong(9);

            mapdata_text = cur.getString(10);
            String type = cur.getString(11);
            if (type.equals("1")) {
                if(filenames.equals("holyromanempire_1039_i3_1039_1191_12566-6_i3_kontinente_af-as-eu_mod_intersect_238.map")){
                    System.out.println("Debug");
                }
                cpath = mp.getpath_from_string__________(
                        mapdata_text,
                        true);

                pc.getAlPathes().add(cpath);
            } else if (type.equals("2")) {

                ctext = mp.getTextfromString__________(
                        mapdata_text
                        );
                float fontsize  = ctext.getfTextsize();
                String originaltext = ctext.getsText();
                String sTexttoRenderinOtherLanguage = sGetLabelinotherLanguage(
                        originaltext,
                        sTheme, sAppLanguage);

                // The translation replaces the text only for languages other than "en" and only
                // when a translation exists.
                if (!sAppLanguage.equals("en") && !sTexttoRenderinOtherLanguage.equals("")) {
                    ctext.setsText(sTexttoRenderinOtherLanguage);
                }
                myPaint.setTextSize(fontsize);
                Rect textbounds = new Rect();

                // bounds are measured on the original text, before any translation
                myPaint.getTextBounds(originaltext, 0, originaltext.length(),textbounds);
                float widthoftext =  textbounds.width();
                float heightoftext =textbounds.height();
                ctext.setXcenter(ctext.getX()  + widthoftext /2);
                ctext.setYcenter(ctext.getY()  - heightoftext/2);
                pc.getAlTexts().add(ctext);



            } else if (type.equals("3")) {
                cpath = mp.getpath_from_string__________(
                        mapdata_text,
                        true);

                pc.getAlPathes().add(cpath);
            }

            count++;
            if (handler != null) {
                if (count % 10 == 0) {
                    Message msg = new Message();
                    Bundle b = new Bundle();

                    b.putString("status", "cache mobj. " + sTheme + " " + iyear + "-" + iyear_to + " " + count + "/" + icount +
                            " " + sZusatzInfo + " ...");
                    msg.setData(b);
                    handler.sendMessage(msg);
                    Log.v("ThemeCache caching", "cache mobj. " + sTheme + " " + iyear + "-" + iyear_to + " " + count + "/" + icount +
                             " " + sZusatzInfo + " ...");
                }
            }
            cur.moveToNext();
        }//while
        cur.close();

        pc.setIminX(iminX);
        pc.setIminY(iminY);
        pc.setImaxX(imaxX);
        pc.setImaxY(imaxY);
        pc.setiYearFrom(iyear);
        pc.setiYearTo(iyear_to);
        return pc;
    }

    /**
     * Builds a ThemeCache with createThemeCacheObject and stores it in ChronicaBuffer format when
     * it holds any path or text. The identifier is the theme, plus _<from>_<to> when years are
     * given, plus _<minX>_<maxX>_<minY>_<maxY> from the computed data extent when coordinates are
     * given. Example: "rome" with 1000–1133 and no coordinates gives "rome_1000_1133". The row is
     * read back afterwards and its counts are logged.
     */
    public void precacherMapObjects__________(String sTheme,
                                              int iyear,
                                              int iyear_to,
                                              int site_min_longitude,
                                              int site_min_latitude,
                                              int site_max_longitude,
                                              int site_max_latitude,
                                              String sZusatzInfo,
                                              String sAppLanguage) {
        ThemeCache pc;
        boolean byear = true;
        boolean bcoordinates = true;


        if (iyear == -1 && iyear_to == -1) {
            byear = false;
        }

        if (site_min_longitude == -1 && site_min_latitude == -1) {
            bcoordinates = false;
        }
        pc = createThemeCacheObject(sTheme,
                iyear,
                iyear_to,
                site_min_longitude,
                site_min_latitude,
                site_max_longitude,
                site_max_latitude,
                sZusatzInfo,
                loadHandler,
                sAppLanguage);
        int iminX;
        int imaxX;
        int iminY;
        int imaxY;
        iminX = pc.getIminX();

        imaxX = pc.getImaxX();

        iminY = pc.getIminY();

        imaxY = pc.getImaxY();


        if (pc.getAlPathes().size() > 0 || pc.getAlTexts().size() > 0) { // nur wenn sinnvoll cachen
            String sIdentifier = sTheme;
            if (byear) {
                sIdentifier = sIdentifier + "_" + iyear + "_" + iyear_to;
            }
            if (bcoordinates) {
                sIdentifier = sIdentifier + "_" + iminX + "_" + imaxX + "_" + iminY + "_" + imaxY;
            }
            Log.v("ThemeCache caching", sTheme + "/" + sIdentifier + "/" + iyear + "/" + iyear_to + "/" + iminX + "/" + iminY + "/" + imaxX + "/" + imaxY);
            // The bounds passed here are the ones measured from the data, not the requested site
            // values.
            cacheThemeCache2Db_externalize(sTheme, sIdentifier, iyear,// iyear von
                    iyear_to,// iyear bis
                    pc, iminX, iminY, imaxX, imaxY);
            Log.v("ThemeCache caching perf", sIdentifier);
            ThemeCache pcchk  = getThemeCachefromDb_externalized(sIdentifier);
            Log.v("ThemeCache caching perf",pcchk.alPathes.size() + " " + pcchk.alTexts.size());
        }

    }

    /**
     * Same identifier rules as precacherMapObjects__________, but the ThemeCache is stored with
     * Java serialization and checked through getThemeCachefromDb_. Rows written here must be read
     * with the serialized readers and not with the ChronicaBuffer ones.
     */
    public void precacherMapObjects_Serialize___________(String sTheme,
                                                         int iyear,
                                                         int iyear_to,
                                                         int site_min_longitude,
                                                         int site_min_latitude,
                                                         int site_max_longitude,
                                                         int site_max_latitude,
                                                         String sZusatzInfo,
                                                         String sAppLanguage) {
        ThemeCache pc;
        boolean byear = true;
        boolean bcoordinates = true;


        if (iyear == -1 && iyear_to == -1) {
            byear = false;
        }

        if (site_min_longitude == -1 && site_min_latitude == -1) {
            bcoordinates = false;
        }
        pc = createThemeCacheObject(sTheme,
                iyear,
                iyear_to,
                site_min_longitude,
                site_min_latitude,
                site_max_longitude,
                site_max_latitude,
                sZusatzInfo,
                loadHandler,
                sAppLanguage);
        int iminX;
        int imaxX;
        int iminY;
        int imaxY;
        iminX = pc.getIminX();

        imaxX = pc.getImaxX();

        iminY = pc.getIminY();

        imaxY = pc.getImaxY();


        if (pc.getAlPathes().size() > 0 || pc.getAlTexts().size() > 0) { // nur wenn sinnvoll cachen
            String sIdentifier = sTheme;
            if (byear) {
                sIdentifier = sIdentifier + "_" + iyear + "_" + iyear_to;
            }
            if (bcoordinates) {
                sIdentifier = sIdentifier + "_" + iminX + "_" + imaxX + "_" + iminY + "_" + imaxY;
            }
            Log.v("ThemeCache caching", sTheme + "/" + sIdentifier + "/" + iyear + "/" + iyear_to + "/" + iminX + "/" + iminY + "/" + imaxX + "/" + imaxY);
            cacheThemeCache2Db_serialize(sTheme, sIdentifier, iyear,// iyear von
                    iyear_to,// iyear bis
                    pc, iminX, iminY, imaxX, imaxY);
            Log.v("ThemeCache caching perf", sIdentifier);
            ThemeCache pcchk  = getThemeCachefromDb_(sIdentifier);
            Log.v("ThemeCache caching perf",pcchk.alPathes.size() + " " + pcchk.alTexts.size());
        }

    }

    /**
     * Runs CREATE INDEX on the read-write connection. If an index with that name already exists,
     * SQLite raises an error.
     */
    public void createIndex(String indexname,String sTable,String sFields){

        String sSQL = "CREATE INDEX " + indexname +
                " ON " + sTable + " (" + sFields + ");";
        SQLiteStatement statement = connection_readwrite.compileStatement(sSQL);
        statement.executeUpdateDelete();

    }

    /**
     * Same as the static externalized reader, but it reports no length: it decodes the first
     * thememapcache row for the identifier, or returns an empty ThemeCache when there is no row.
     */
    public   ThemeCache getThemeCachefromDb_externalized(String sIdentifier) {



        ThemeCache pc = new ThemeCache();
        Log.v("DEBUG LOAD BLOB", "Start : " + sIdentifier);
        String sQuery = " Select cache from thememapcache where identifier='" + sIdentifier + "'"
                ;

        byte[] arrData = null;
        Cursor cur = null;
        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException  ex) {


        }

        cur.moveToFirst();
        try {
            arrData = cur.getBlob(0);
            Log.v("ThemeCache caching", "blob datat lenght " + arrData.length);
        }catch (Exception e){
            if(e.getMessage().contains("Native could not create new byte")){
                System.gc();

            }
            e.printStackTrace();
        }
        if (arrData != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(arrData);
            DataInputStream datain = new DataInputStream(bis);


            try {

                ChronicaBuffer.readThemeCache(pc,datain);
            } catch (IOException e) {
                e.printStackTrace();
            }



        }
        cur.close();
        return pc;
    }

    /**
     * Stores pc in mapdefcache using Java serialization, sharing the "test" lock with the other
     * cache writers. This is the format that cacheBorders uses.
     */
    public void cacheMapDef2Db(String sTheme, String sIdentifier, Object pc) {
        synchronized("test")
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();


            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(pc);
                byte[] bytes = bos.toByteArray();

                String sql = "INSERT INTO mapdefcache (identifier,theme," +
                        "cache" +
                        ") values('" + sIdentifier + "','" +
                        sTheme + "'," +
                        "?" +
                        ")";

                SQLiteStatement statement = connection_readwrite.compileStatement(sql);
                statement.clearBindings();
                statement.bindBlob(1, bytes);


                statement.executeUpdateDelete();

                out.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Stores the ThemeObjects in mapdefcache in ChronicaBuffer format. loadThemeObjects and
     * loadMapDefsfromCache_externalized decode this format.
     */
    public void cacheMapDef2Db_externalize(String sTheme, String sIdentifier, ThemeObjects thememapobjects) {
        synchronized("test")
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();


            try {

                bos = new ByteArrayOutputStream();
                DataOutputStream dataout = new DataOutputStream(bos);
                ChronicaBuffer.writeThemeObjects(thememapobjects,dataout);

                byte[] bytes = bos.toByteArray();

                String sql = "INSERT INTO mapdefcache (identifier,theme," +
                        "cache" +
                        ") values('" + sIdentifier + "','" +
                        sTheme + "'," +
                        "?" +
                        ")";

                SQLiteStatement statement = connection_readwrite.compileStatement(sql);
                statement.clearBindings();
                statement.bindBlob(1, bytes);


                statement.executeUpdateDelete();

                dataout.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Compares the number of distinct themes that have type 1 or 2 map rows (without rivers) with
     * the number of distinct themes in thememapcache (without rivers, World and Rivers). Returns
     * "" when they match, otherwise both counts. Example: 120 and 118 give " icountthemes : 120
     * icountcaches : 118". A failed query shows as -1.
     */
    public String iscachecreatedandcorrect() {

        String sOut = "";
        int icountthemes = 0;
        int icountcaches = 0;


        Cursor cur = null;
        try {
            cur = connection_read.rawQuery(
                    " select count(*) from (select distinct theme from chronica_maps where type in (1,2) and theme !='rivers') "

                    , null);
            cur.moveToFirst();
            icountthemes = cur.getInt(0);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
            icountthemes = -1;
        }
        cur.close();
        try {
            cur = connection_read.rawQuery(
                    " select count(*) from (select distinct theme from thememapcache  where theme !='rivers' and theme!='World' and theme!='Rivers') "

                    , null);
            cur.moveToFirst();
            icountcaches = cur.getInt(0);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
            icountcaches = -1;
        }
        cur.close();

        if (icountcaches != icountthemes) {
            sOut = " icountthemes : " + icountthemes +
                    " icountcaches : " + icountcaches;
        } else {
            sOut = "";
        }
        return sOut;
    }


    /**
     * Returns the Java-serialized object stored under the identifier as a ThemeCache, or null when
     * there is none. The row must have been written by a serialize writer with a ThemeCache.
     */
    public ThemeCache getThemeCachefromDb_(String sIdentifier) {

        ThemeCache pc = null;
        Object objCache = getCachefromDb(sIdentifier);
        if(objCache != null) {
            pc = (ThemeCache) objCache;
        }

        return pc;
    }

    /**
     * Returns the serialized WorldCache stored under the identifier, such as the world_… rows from
     * cacheWorldMapSection, or null.
     */
    public WorldCache getWorldCachefromDb(String sIdentifier) {

        WorldCache pc = null;
        Object objCache = getCachefromDb(sIdentifier);
        if(objCache != null)
        pc = (WorldCache) objCache;
        return pc;
    }

    /**
     * Reads the first thememapcache row for the identifier and rebuilds it with Java
     * serialization. Returns null when the row is missing or cannot be read.
     */
    public Object getCachefromDb(String sIdentifier) {


        StopUhr sU = new StopUhr();
        sU.start();
        Object pc = null;
        String sQuery = " Select cache from thememapcache where identifier='" + sIdentifier + "'"
                ;
        byte[] arrData = null;
        Cursor cur = null;
        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        Log.v("DEBUG load Cache","sIdentifier : " + sIdentifier);

        try {
            arrData = cur.getBlob(0);
            Log.v("ThemeCache caching"," bloblength serialized : " + arrData.length);
        }catch (Exception e){
             Log.v("DEBUG load Cache"," sErrorMessage : " + e.getMessage());
             e.printStackTrace();
        }
        if (arrData != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(arrData);



            ObjectInput in = null;

            try {
                in = new ObjectInputStream(bis);
                pc = in.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        cur.close();
        return pc;
    }
    /**
     * Parses the mapdata_text of every matching type 1–3 row of one theme, or of all themes when
     * sTheme is "", applying the same year and box filters as createThemeCacheObject. Each path
     * action is recorded in a list of references through checkreferences. References whose icount
     * is 1 are dropped before the list is returned. handler must not be null.
     */
    public ArrayList<ActionPathReference> generateReferences__________(
            String sTheme,
            int iyear,
            int iyear_to,
            int site_min_longitude,
            int site_min_latitude,
            int site_max_longitude,
            int site_max_latitude,
            String sZusatzInfo,
            Handler handler) {

        MapParser mp = new MapParser();
        Cpath cpath;
        ArrayList<ActionPathReference> references = new ArrayList<ActionPathReference>();
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Generate Refernces ...");
        msg.setData(b);
        handler.sendMessage(msg);
        Cursor cur = null;
        String sQuery;
        String sQueryAddon = "";
        String sQueryAddon_Year = "";
        boolean byear = true;
        boolean bcoordinates = true;

        if (iyear == -1 && iyear_to == -1) {
            byear = false;
        }

        if (site_min_longitude == -1 && site_min_latitude == -1) {
            bcoordinates = false;
        }


        sQuery = "Select mapdata_text from chronica_maps " +
                "where type in (1,2,3) ";
        if(!sTheme.equals("")){
            sQuery   = "Select mapdata_text from chronica_maps " +
                    "where type in (1,2,3)  and theme = '" + sTheme + "' ";
        }
        if (byear) {
            sQueryAddon_Year =
                    "and (" +
                            "(year between " + iyear + " and " + iyear_to + ")"
                            + " or " +
                            "(year_to between " + iyear + " and " + iyear_to + ")" +
                            " or (" +
                            " year < " + iyear + " and year_to > " + iyear_to + " )"
                            + ")";

            sQuery = sQuery + sQueryAddon_Year;
        }
        if (bcoordinates) {
            sQueryAddon = "and (" +
                    " xmin>" + site_min_longitude + " and xmax <" + site_max_longitude +
                    " and ymin>" + site_min_latitude + " and ymax<" + site_max_latitude +
                    ")";
            sQuery = sQuery + sQueryAddon;
        }

        try {
            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {

            Log.v("SQLite Excetion", ex.getMessage());
        }
        cur.moveToLast();
        cur.moveToFirst();

        int icount = cur.getCount();


        while (!cur.isAfterLast()) {


                cpath = mp.getpath_from_string__________(
                        cur.getString(0),
                        true);


                // Each action is matched against the growing list, so the work grows with the
                // number of actions times the number of distinct actions.
                for (int i =0 ; i < cpath.path.actions.size() ; i++) {
                    checkreferences(references, cpath.path.actions.get(i),cpath.SID);


                }






            cur.moveToNext();
        }//while
        cur.close();
        ArrayList<ActionPathReference> delete = new ArrayList<ActionPathReference>();
        for(int i = 0 ; i < references.size() ; i++){

           if(references.get(i).icount == 1)
            delete.add(references.get(i));
        }
        // Removing happens in a second pass so the list is not shortened while it is being
        // scanned.
        for (int i =0 ; i < delete.size() ; i++){
            references.remove(delete.get(i));
        }




        return references;
    }



    /**
     * Rounds the action's coordinates to two decimals and compares them, with the action type,
     * against each reference's rounded coordinates. Every match gets sid added. With no match, a
     * new reference is appended, using the list size as its index and the unrounded coordinates.
     * Example: 12.3449 rounds through Math.round(1234.49)=1234 to 12.34.
     */
    public boolean  checkreferences(ArrayList<ActionPathReference> references,PathAction action,String sid){
        boolean bnew = false;
        float x1 =0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        float x3 = 0;
        float y3 = 0;
        x1 = (float) (Math.round((action.getX() * 100.0f))/ 100.0);
        y1 = (float) (Math.round((action.getY() * 100.0f)) / 100.0);
        String sActionType  = "";
        // Only QUAD_TO and CUBE_TO set the second and third points. The other types leave them at
        // 0, so their matching depends on the first point alone.
        if(action.getType().equals(PathAction.PathActionType.MOVE_TO)){
            sActionType = "MOVE_TO";
        }

        else if (action.getType().equals(PathAction.PathActionType.LINE_TO)) {
            sActionType = "LINE_TO";
        }
        else if (action.getType().equals(PathAction.PathActionType.QUAD_TO)) {
            sActionType = "QUAD_TO";
            x2 = (float) (Math.round((action.getX2() * 100.0f))/ 100.0);
            y2 = (float) (Math.round((action.getY2() * 100.0f))/ 100.0);
        }
        else if (action.getType().equals(PathAction.PathActionType.CUBE_TO)) {
            sActionType = "CUBE_TO";
            x2 = (float) (Math.round((action.getX2() * 100.0f))/ 100.0);
            y2 = (float) (Math.round((action.getY2() * 100.0f))/ 100.0);
            x3 = (float) (Math.round((action.getX3() * 100.0f))/ 100.0);
            y3 = (float) (Math.round((action.getY3() * 100.0f))/ 100.0);
        }
        else if (action.getType().equals(PathAction.PathActionType.CLOSE)) {
            sActionType = "CLOSE";

        }

        boolean bfound = false;
        for(int i = 0 ; i < references.size() ; i++){
            float cut_x1 =0;
            float cut_y1 = 0;
            float cut_x2 = 0;
            float cut_y2 = 0;
            float cut_x3 = 0;
            float cut_y3 = 0;


            ActionPathReference reference = references.get(i);
            cut_x1 = (float) (Math.round((reference.x * 100.0f))/ 100.0);
            cut_y1 =  (float) (Math.round((reference.y * 100.0f))/ 100.0);


            cut_x2 =   (float) (Math.round((reference.x2 * 100.0f))/ 100.0);
            cut_y2 =   (float) (Math.round((reference.y2 * 100.0f))/ 100.0);

            cut_x3 =  (float) (Math.round((reference.x3 * 100.0f))/ 100.0);
            cut_y3 =  (float) (Math.round((reference.y3 * 100.0f))/ 100.0);

            if(reference.sActionType.equals(sActionType)){

                if(cut_x1 == x1 && cut_y1 == y1  && cut_x2 == x2 && cut_y2 == y2 && cut_x3 == x3 && cut_y3 == y3){
                    references.get(i).addReference(sid);
                    bfound = true;
                }

            }

        }
        if(!bfound){
            ActionPathReference r = new ActionPathReference(
                    references.size(),
                    sActionType,
                    action.getX(),
                    action.getY(),
                    action.getX2(),
                    action.getY2(),
                    action.getX3(),
                    action.getY3(),
                    sid

            );
            references.add(r);
        }

        return bnew;
    }
    /**
     * Decodes each mapdefcache row of the theme with ChronicaBuffer.readThemeObjects and returns
     * the last one that decodes, or null when none do. The query matches on theme only, so rows
     * stored under any identifier for that theme are tried in turn.
     */
    public ThemeObjects loadMapDefsfromCache_externalized(String sTheme) {

        ThemeObjects pc = null;
        String sQuery = "Select identifier,theme,cache from mapdefcache  where theme = '" + sTheme + "'"
                ;
        byte[] arrData = null;
        Cursor cur = null;

        try {

            cur = connection_read.rawQuery(sQuery, null);
        } catch (SQLiteException ex) {
            Log.v("SQLite Excetion", ex.getMessage());
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            try {
                // Column 2 is cache in the select list above.
                arrData = cur.getBlob(2);
            }catch (Exception e){
                e.printStackTrace();
                arrData = null;
            }
           if (arrData != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(arrData);

                DataInputStream datain = new DataInputStream(bis);


                    try {
                        pc = ChronicaBuffer.readThemeObjects(datain);
                        datain.close();

                        bis.close();
                    } catch (IOException e) {

                            e.printStackTrace();

                    }
                }


            cur.moveToNext();
        }
        cur.close();
        return pc;
    }


}//class
