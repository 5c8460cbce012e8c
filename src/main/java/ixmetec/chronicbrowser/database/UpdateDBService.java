/*
 * Merges a separate SQLite update file into the app's database and reports progress as Handler
 * messages. A fixed list of tables is replaced wholesale, except thememapcache, which is synced
 * row by row using identifier||checksum when both files share its structure. The wikitexts and
 * summaryevents tables are then replaced per wikiid, in separate delete and insert phases. Each
 * step opens its own connection to the target and attaches the update file under the alias
 * updatedb; closing that connection detaches it again. After a full run, caches are cleared if
 * event or phase tables changed, and the update file is deleted.
 */
package ixmetec.chronicbrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.DBField;
import ixmetec.chronicbrowser.DatabaseFunctions;
import ixmetec.chronicbrowser.EventPhaseCacher;
import ixmetec.chronicbrowser.IndependentVersionTransitionHelper;
import ixmetec.chronicbrowser.LRUCacheManager;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;

public class UpdateDBService {
    /**
     * Supplies the target database path and name, plus the language suffix used to look up string
     * resources.
     */
    private AppProperties appprop;
    private Context context;
    /**
     * Combined with appprop.getAppLanguage() to form a string resource name, e.g. "updatedata_"
     * plus the language code.
     */
    private static final String UPDATEDATA = "updatedata_";
    private static final String HISTORYEVENTS = "historyevents";
    public static final String SUMMARYEVENTS = "summaryevents";

    public UpdateDBService(AppProperties appprop, Context context) {
        this.appprop = appprop;
        this.context = context;
    }

    /**
     * Joins each field as "name type", separated by commas, using the fields getFieldsofTable
     * reports for this name on the given connection. For example, fields (id, INTEGER) and (title,
     * TEXT) give "CREATE TABLE t(id INTEGER,title TEXT);". An empty field list yields "CREATE
     * TABLE t();".
     */
    private String createCreateTableStatement(String table, SQLiteDatabase connection_tar) {
        List<DBField> fields = DatabaseFunctions.getFieldsofTable(table, connection_tar);
        String ret = "CREATE TABLE " + table + "(";
        for (int x = 0; x < fields.size(); x++) {
            // Only the last field is written without a trailing comma.
            if (x == fields.size() - 1) {
                ret += fields.get(x).getName() + " " + fields.get(x).getType();

            } else {
                ret += fields.get(x).getName() + " " + fields.get(x).getType() + ",";
            }
        }
        ret += ");";
        return ret;
    }

    private boolean tableexistsandnotempty(String tablename, SQLiteDatabase connection) {
        return DatabaseFunctions.tableexistsandnotempty(tablename, connection);
    }

    /**
     * Runs the whole update in this order: table copy, then updateTexts, then updateSummaryEvents,
     * then optional cache clearing, then deleting the update file. It returns true whenever it
     * finishes. Any exception escapes and leaves the update file in place. The first message
     * carries status "setTitle" with a TitleText; later ones carry only a status text.
     */
    public boolean updateDBContent(String updatedbfilename, Handler h) {

        Message msg = new Message();
        Bundle values = new Bundle();
        values.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, UPDATEDATA + appprop.getAppLanguage()));
        values.putString("status", "setTitle");
        msg.setData(values);
        h.sendMessage(msg);

        SQLiteDatabase connection_source, connection_tar;
        // The order of this list sets both the processing order and the x/max numbers shown in
        // progress messages.
        List<String> tablenames = new ArrayList<String>();
        tablenames.add(HISTORYEVENTS);
        tablenames.add("historyphases");
        tablenames.add("historygroups");
        tablenames.add("historyzoommarker");
        tablenames.add("visualgroups");
        tablenames.add("historyproperties");
        tablenames.add("chronica_corrections");
        tablenames.add("mapdefcache");
        tablenames.add("chronica_mapwikireference");
        tablenames.add("chronica_sites");
        tablenames.add("chronica_themes");
        tablenames.add("chronica_world");
        tablenames.add("thememapcache");
        List<String> removelist = new ArrayList<>();

        connection_source = SQLiteDatabase.openDatabase(updatedbfilename, null, SQLiteDatabase.OPEN_READONLY);
        connection_tar = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

        // Remove tables that are missing or empty in the update file
        for (int x = 0; x < tablenames.size(); x++) {
            String tn = tablenames.get(x);
            // A table counts as absent if it is missing or has no rows in the update file. Such a
            // table keeps its current local content.
            if (!tableexistsandnotempty(tn, connection_source)) {
                removelist.add(tn);
            }
        }
        connection_tar.close();
        // Names are removed only after the scan, so removal never shifts indexes during the loop
        // above.
        for (int x = 0; x < removelist.size(); x++) {
            tablenames.remove(removelist.get(x));
        }

        // Counted after removal, so progress only counts tables that will really be copied. For
        // example, 13 names with 3 empty leave max = 10, shown as 1/10 … 10/10.
        int max = tablenames.size();
        boolean changedthemecache = false;

        for (int x = 0; x < tablenames.size(); x++) {
            // A fresh connection per table matters because SQLite refuses to attach the alias
            // updatedb twice on one connection. Closing at the end of each pass detaches it.
            connection_tar = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
            String table = tablenames.get(x);
            connection_tar.enableWriteAheadLogging();
            // A shorter label used only in progress text. For example, "chronica_mapwikireference"
            // becomes "chronica_mapreference" and then "mapreference".
            String tablename = table.replace("wiki", "").replace("chronica_", "");
            String tablemsgstring;

            // The incremental path applies only when both files give thememapcache the same
            // structure. Otherwise the table goes through the drop-and-recreate branch like the
            // others.
            if (table.equals("thememapcache") && DatabaseFunctions.bsamestructure("thememapcache", connection_source, connection_tar)) {
                connection_tar.execSQL(String.format("Attach '%s' as %s", updatedbfilename, "updatedb"));

                tablemsgstring = IndependentVersionTransitionHelper.getStringResourceByName(this.context, "transferdata_" + this.appprop.getAppLanguage()) + " " + (x+1) + "/" + max;
                MessageHandlerHelper.sendMessagetoHandler(h, tablemsgstring, "status");

                // Deletes by identifier every local row whose identifier||checksum does not appear
                // in the update. For example, local (A,1) against update (A,2) gives "A1" not in
                // {"A2"}, so all local rows with identifier A are removed. Rows that match stay
                // untouched.
                String createinsert = "delete from thememapcache where identifier in ( "
                        + "select identifier from thememapcache where "
                        + " identifier || checksum "
                        + " not in ( select "
                        + " identifier || checksum "
                        + " from "
                        + "updatedb"
                        + ".thememapcache)"
                        + ");";
                connection_tar.execSQL(createinsert);

                tablemsgstring = IndependentVersionTransitionHelper.getStringResourceByName(this.context, "updatedata_" + this.appprop.getAppLanguage()) + " " + (x+1) + "/" + max;
                MessageHandlerHelper.sendMessagetoHandler(h, tablemsgstring, "status");

                // Adds the update rows that have no local identifier||checksum twin, which re-adds
                // (A,2) from the example above. SELECT * depends on the matching structure checked
                // above.
                createinsert = "Insert into thememapcache "
                        + "select * from "
                        + "updatedb"
                        + ".thememapcache where "
                        + " identifier || checksum "
                        + " not in ( select "
                        + " identifier || checksum "
                        + " from thememapcache)";
                connection_tar.execSQL(createinsert);

            } else {
                // Replacing either table sets the flag that later drops the event-phase cache and
                // empties the LRU cache.
                if (table.equals(HISTORYEVENTS) || table.equals("historyphases")) {
                    changedthemecache = true;
                }

                tablemsgstring = IndependentVersionTransitionHelper.getStringResourceByName(this.context, "transferdata_" + this.appprop.getAppLanguage()) + " " + (x+1) + "/" + max;
                MessageHandlerHelper.sendMessagetoHandler(h, tablemsgstring, "status");

                // The local table is dropped before it is rebuilt, so its old rows are lost even
                // if the later statements fail.
                connection_tar.execSQL("DROP TABLE IF EXISTS " + table);

                connection_tar.execSQL("Attach '" + updatedbfilename + "' as updatedb");
                // The column list comes from getFieldsofTable on this connection at this point,
                // after the local table was dropped and the update file attached.
                String createTable = createCreateTableStatement(table, connection_tar);
                connection_tar.execSQL(createTable);

                tablemsgstring = IndependentVersionTransitionHelper.getStringResourceByName(this.context, "updatedata_" + this.appprop.getAppLanguage()) + " " + tablename + " " + (x+1) + "/" + max;
                MessageHandlerHelper.sendMessagetoHandler(h, tablemsgstring, "status");

                // Builds the statement that fills the newly created table from the attached
                // updatedb copy.
                String inserttable = DatabaseFunctions.createInsertStatementforCopy(table, connection_tar, "updatedb", "");
                connection_tar.execSQL(inserttable);
            }
            connection_tar.close();
        }
        // The source handle is closed before the text and summary steps, which open the update
        // file themselves.
        connection_source.close();
        updateTexts(updatedbfilename, h);
        // Runs after updateTexts. Once it proceeds, it also drops the local historydata table.
        updateSummaryEvents(updatedbfilename, h);

        // Clears derived data only when event or phase rows were replaced. lrucache can be null if
        // it was never created, so it is checked before evictAll.
        if (changedthemecache) {
            connection_tar = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
            Message msg2 = new Message();
            Bundle values2 = new Bundle();
            values2.putString("status", "remove install data ... ");
            msg2.setData(values2);
            h.sendMessage(msg2);
            EventPhaseCacher ec = new EventPhaseCacher();
            ec.deleteCacheTable(connection_tar);
            LRUCacheManager lru = LRUCacheManager.getInstance();
            if (lru.lrucache != null) {
                lru.lrucache.evictAll();
            }
            connection_tar.close();
        }

        // The result of delete is ignored, and the method still returns true.
        File fil = new File(updatedbfilename);
        fil.delete();

        return true;
    }

    /**
     * Replaces local historydata per wikiid. First it deletes, in one transaction, the local rows
     * for every wikiid present in both files. Then it copies every wikiid's rows from the update
     * file. The method skips only when the update file has no historydata table at all; an empty
     * table still runs, unlike the other two update methods.
     */
    public void updateHistoryDataTable(String inputfile, Handler h) {

        // Check the table in the update file
        SQLiteDatabase chck_db = SQLiteDatabase.openDatabase(inputfile, null, SQLiteDatabase.OPEN_READONLY);
        boolean historydatatableexists = DatabaseFunctions.tableexists("historydata", chck_db);
        chck_db.close();

        if (!historydatatableexists) {
            return;
        }
        MessageHandlerHelper.sendMessagetoHandler(h, "Remove old summary Data. Please wait ... ", "status");

        SQLiteDatabase readcon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
        readcon.setMaxSqlCacheSize(100);
        readcon.setPageSize(4096);
        // This attach lasts only while readcon is open, so writecon attaches the file again below.
        readcon.execSQL("Attach '" + inputfile + "' as updatedb");
        Cursor cu = readcon.rawQuery("Select distinct wikiid from historydata where wikiid in ( select distinct wikiid from updatedb.historydata)", null);
        // getCount only sets max for progress text. On an empty cursor, moveToFirst leaves
        // isAfterLast true, so the loop adds nothing.
        cu.moveToLast();
        int max = cu.getCount();
        cu.moveToFirst();
        List<String> wikiids = new ArrayList();
        while (!cu.isAfterLast()) {
            wikiids.add(cu.getString(0));
            cu.moveToNext();
        }
        cu.close();

        readcon.close();
        String insertstatement;

        SQLiteDatabase writecon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
        int count = 0;
        writecon.beginTransaction();

        for (int x = 0; x < wikiids.size(); x++) {
            // Single quotes are doubled to keep the value a valid SQL literal, e.g. O'Neil becomes
            // 'O''Neil'.
            insertstatement = "Delete from historydata where wikiid ='"
                    + wikiids.get(x).replace("'", "''") + "'";
            writecon.execSQL(insertstatement);

            // count is reported before it is incremented, so messages run from 0/max to
            // (max-1)/max.
            MessageHandlerHelper.sendMessagetoHandler(h, "Remove old historydata. Please wait. (" + count +"/" + max + ")", "status");

            count++;
        }
        MessageHandlerHelper.sendMessagetoHandler(h, "Please wait. Preparing new historydata", "status");
        // All deletes commit together here, before the insert phase opens its own connection.
        writecon.setTransactionSuccessful();
        writecon.endTransaction();
        writecon.close();

        writecon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
        writecon.execSQL("Attach '" + inputfile + "' as updatedb");

        Message msg = new Message();
        Bundle values = new Bundle();
        values.putString("status", "Update/Insert historydata. Please wait ... ");
        msg.setData(values);
        h.sendMessage(msg);

        wikiids = new ArrayList();
        // Every wikiid in the update file is copied, including ones that had no local rows.
        cu = writecon.rawQuery("Select distinct wikiid from updatedb.historydata", null);
        cu.moveToLast();
        max = cu.getCount();
        cu.moveToFirst();
        while (!cu.isAfterLast()) {
            wikiids.add(cu.getString(0));
            cu.moveToNext();
        }
        cu.close();

        count = 0;

        writecon.enableWriteAheadLogging();
        writecon.setMaxSqlCacheSize(100);
        writecon.setPageSize(4096);

        // No transaction is opened here, so each insert commits on its own.
        for (int x = 0; x < wikiids.size(); x++) {
            insertstatement = "Insert into historydata select * from updatedb.historydata where wikiid='"
                    + wikiids.get(x).replace("'", "''") + "';";
            writecon.execSQL(insertstatement);

            MessageHandlerHelper.sendMessagetoHandler(h, "Update/Insert historydata. Please wait. (" + count +"/" + max + ")", "status");

            count++;
        }

        writecon.close();
    }

    /**
     * Replaces local summaryevents per wikiid, but only when the update file holds a non-empty
     * summaryevents table. If the local table exists, matching wikiids are deleted in one
     * transaction and then every update wikiid is inserted in another. If the local table does not
     * exist, it is created straight from the update copy.
     */
    public void updateSummaryEvents(String inputfile, Handler h) {

        // Check the table in the update file
        SQLiteDatabase chck_db = SQLiteDatabase.openDatabase(inputfile, null, SQLiteDatabase.OPEN_READONLY);
        boolean summaryeventstableexists = tableexistsandnotempty(SUMMARYEVENTS, chck_db);
        chck_db.close();
        if (!summaryeventstableexists) {
            return;
        }

        MessageHandlerHelper.sendMessagetoHandler(h, "Remove old Summaryevents. Please wait ... ", "status");

        SQLiteDatabase readcon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
        // Runs whenever summary events are updated: the local historydata table is removed.
        readcon.execSQL("DROP TABLE IF EXISTS historydata");

        readcon.setMaxSqlCacheSize(100);
        readcon.setPageSize(4096);
        // Chooses between the per-wikiid merge and a one-shot copy into a new table.
        if (DatabaseFunctions.tableexists(SUMMARYEVENTS, readcon)) {
            readcon.execSQL("Attach '" + inputfile + "' as updatedb");
            Cursor cu = readcon.rawQuery("Select distinct wikiid from " + SUMMARYEVENTS + " where wikiid in ( select distinct wikiid from updatedb." + SUMMARYEVENTS + ")", null);
            cu.moveToLast();
            int max = cu.getCount();
            cu.moveToFirst();
            List<String> wikiids = new ArrayList<String>();
            while (!cu.isAfterLast()) {
                wikiids.add(cu.getString(0));
                cu.moveToNext();
            }
            cu.close();

            // Closing detaches updatedb, so the write connection below attaches it again.
            readcon.close();
            String insertstatement;

            SQLiteDatabase writecon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
            int count = 0;
            writecon.beginTransaction();

            for (int x = 0; x < wikiids.size(); x++) {
                insertstatement = "Delete from " + SUMMARYEVENTS + " where wikiid ='"
                        + wikiids.get(x).replace("'", "''") + "'";
                writecon.execSQL(insertstatement);

                // count starts at 0, so the progress text reaches (max-1)/max at most.
                MessageHandlerHelper.sendMessagetoHandler(h, "Remove old events. Please wait. (" + count +"/" + max + ")", "status");

                count++;
            }

            MessageHandlerHelper.sendMessagetoHandler(h, "Please wait. Preparing new Events", "status");

            writecon.setTransactionSuccessful();
            writecon.endTransaction();
            writecon.close();

            writecon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

            writecon.execSQL("Attach '" + inputfile + "' as updatedb");

            Message msg = new Message();
            Bundle values = new Bundle();
            values.putString("status", "Update/Insert Events. Please wait ... ");
            msg.setData(values);
            h.sendMessage(msg);

            wikiids = new ArrayList<String>();
            cu = writecon.rawQuery("Select distinct wikiid from updatedb." + SUMMARYEVENTS, null);
            cu.moveToLast();
            max = cu.getCount();
            cu.moveToFirst();
            while (!cu.isAfterLast()) {
                wikiids.add(cu.getString(0));
                cu.moveToNext();
            }
            cu.close();

            count = 0;
            writecon.enableWriteAheadLogging();
            writecon.setMaxSqlCacheSize(100);
            writecon.setPageSize(4096);

            // Unlike updateHistoryDataTable, all inserts are batched into one transaction.
            writecon.beginTransaction();

            for (int x = 0; x < wikiids.size(); x++) {
                insertstatement = "Insert into " + SUMMARYEVENTS + " select * from updatedb." + SUMMARYEVENTS + " where wikiid='"
                        + wikiids.get(x).replace("'", "''") + "';";
                writecon.execSQL(insertstatement);

                MessageHandlerHelper.sendMessagetoHandler(h,"Update/Insert Events. Please wait. (" + count +"/" + max + ")","status");

                count++;
            }

            writecon.setTransactionSuccessful();
            writecon.endTransaction();
            writecon.close();
        } else {
            // First-time path: the new table takes its columns and rows from the update copy
            // through CREATE TABLE … AS SELECT. In SQLite this form does not carry over keys or
            // indexes.
            readcon.execSQL("Attach '" + inputfile + "' as updatedb");
            readcon.beginTransaction();

            MessageHandlerHelper.sendMessagetoHandler(h, "Please wait. Inserting new Events", "status");

            readcon.execSQL("create table " + SUMMARYEVENTS + " as select * from updatedb." + SUMMARYEVENTS);

            readcon.setTransactionSuccessful();
            readcon.endTransaction();
            readcon.close();
        }
    }

    /**
     * Replaces local wikitexts per wikiid when the update file holds a non-empty wikitexts table.
     * The process has two phases: deletes for wikiids found in both files, then inserts for all
     * update wikiids, each in its own transaction. There is no create branch, so the local
     * wikitexts table must already exist or the first query throws.
     */
    public void updateTexts(String inputfile, Handler h) {

        // Check the table in the update file
        SQLiteDatabase chck_db = SQLiteDatabase.openDatabase(inputfile, null, SQLiteDatabase.OPEN_READONLY);
        boolean updateTextstableexists = tableexistsandnotempty("wikitexts", chck_db);
        chck_db.close();
        if (!updateTextstableexists) {
            return;
        }

        MessageHandlerHelper.sendMessagetoHandler(h, "Remove old Texts. Please wait ... ", "status");
        SQLiteDatabase readcon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
        readcon.setMaxSqlCacheSize(100);
        readcon.setPageSize(4096);
        // This attach ends when readcon closes, so writecon attaches the file again below.
        readcon.execSQL("Attach '" + inputfile + "' as updatedb");
        Cursor cu = readcon.rawQuery("Select distinct wikiid from wikitexts where wikiid in ( select distinct wikiid from updatedb.wikitexts)", null);
        cu.moveToLast();
        int max = cu.getCount();
        cu.moveToFirst();
        List<String> wikiids = new ArrayList<>();
        while (!cu.isAfterLast()) {
            wikiids.add(cu.getString(0));
            cu.moveToNext();
        }
        cu.close();

        readcon.close();
        String insertstatement;

        SQLiteDatabase writecon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
        int count = 0;
        writecon.beginTransaction();
        for (int x = 0; x < wikiids.size(); x++) {
            // Single quotes in the wikiid are doubled before the id is embedded in the SQL
            // literal.
            insertstatement = "Delete from wikitexts where wikiid ='"
                    + wikiids.get(x).replace("'", "''") + "'";
            writecon.execSQL(insertstatement);

            MessageHandlerHelper.sendMessagetoHandler(h, "Remove old texts. Please wait. (" + count +"/" + max + ")", "status");

            count++;
        }
        MessageHandlerHelper.sendMessagetoHandler(h, "Please wait. Preparing new Texts", "status");
        writecon.setTransactionSuccessful();
        writecon.endTransaction();
        writecon.close();

        writecon = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

        writecon.execSQL("Attach '" + inputfile + "' as updatedb");

        Message msg = new Message();
        Bundle values = new Bundle();
        values.putString("status", "Update/Insert Texts. Please wait ... ");
        msg.setData(values);
        h.sendMessage(msg);

        wikiids = new ArrayList();
        // Reads ids from the update copy only, so wikiids with no local rows are inserted too.
        cu = writecon.rawQuery("Select distinct wikiid from updatedb.wikitexts", null);
        cu.moveToLast();
        max = cu.getCount();
        cu.moveToFirst();
        while (!cu.isAfterLast()) {
            wikiids.add(cu.getString(0));
            cu.moveToNext();
        }
        cu.close();

        count = 0;
        writecon.enableWriteAheadLogging();
        writecon.setMaxSqlCacheSize(100);
        writecon.setPageSize(4096);
        // The inserts share one transaction and commit together.
        writecon.beginTransaction();

        for (int x = 0; x < wikiids.size(); x++) {
            insertstatement = "Insert into wikitexts select * from updatedb.wikitexts where wikiid='"
                    + wikiids.get(x).replace("'", "''") + "';";
            writecon.execSQL(insertstatement);

            MessageHandlerHelper.sendMessagetoHandler(h, "Update/Insert Texts. Please wait. (" + count +"/" + max + ")", "status");

            count++;
        }
        writecon.setTransactionSuccessful();
        writecon.endTransaction();
        writecon.close();
    }
}
