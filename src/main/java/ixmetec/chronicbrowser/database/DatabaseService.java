/*
 * Keeps process-wide SQLite connections to the one database file that AppProperties names, and
 * offers static checks on that file. The constructor stores the properties in a static field and
 * then opens the read-only connection before the read-write one. Each new instance therefore
 * replaces the properties and the connections that every caller of the static getters sees. The
 * read-write slot falls back to a read-only handle when the file cannot be opened for writing, and
 * isWriteable records which case happened.
 */
package ixmetec.chronicbrowser.database;

import android.database.sqlite.SQLiteDatabase;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.DatabaseFunctions;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.version.VersionService;

public class DatabaseService {
    private static SQLiteDatabase connection_read;
    private static SQLiteDatabase connection_readwrite;
    /**
     * This is per instance, but it describes the static connection_readwrite that the most recent
     * constructor opened.
     */
    private boolean isWriteable = false;
    private static AppProperties appProperties;

    public DatabaseService(AppProperties appProperties) {
        DatabaseService.appProperties = appProperties;
        connectReader();
        this.isWriteable = connectWriter();
    }

    /**
     * Opens and at once closes a separate read-write handle, leaving the shared connections
     * untouched. Any exception while opening counts as not writeable.
     */
    public static boolean checkIsDbWriteable(AppProperties appProperties) {
        boolean ok = false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appProperties.getDatabasePath() + appProperties.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
            db.close();
            ok = true;
        } catch (Exception ex) {
        }
        return ok;
    }

    /**
     * Needs appProperties to be set by the constructor first. If the read-write open throws, the
     * slot gets a read-only handle and the method returns false. An exception from that second
     * open is not caught and reaches the constructor.
     */
    private static boolean connectWriter() {
        boolean ok = false;
        String filepath = appProperties.getDatabasePath() + appProperties.getDatabaseName();
        try {
            connection_readwrite = SQLiteDatabase.openDatabase(filepath, null, SQLiteDatabase.OPEN_READWRITE);
            connection_readwrite.setPageSize(2048);
            ok = true;
        } catch (Exception ex) {
            // Fall back to a read-only connection
            connection_readwrite = SQLiteDatabase.openDatabase(filepath, null, SQLiteDatabase.OPEN_READONLY);
            connection_readwrite.setPageSize(2048);
        }
        return ok;
    }

    /**
     * There is no fallback here. If the file cannot be opened read-only, the exception leaves the
     * constructor before connectWriter runs.
     */
    private static void connectReader() {
        String filepath = appProperties.getDatabasePath() + appProperties.getDatabaseName();
        int flag = SQLiteDatabase.OPEN_READONLY;
        connection_read = SQLiteDatabase.openDatabase(filepath, null, flag);
        connection_read.setPageSize(2048);
    }

    public static SQLiteDatabase getConnectionRead() {
        return connection_read;
    }

    public static SQLiteDatabase getConnectionReadWrite() {
        return connection_readwrite;
    }

    /**
     * When VersionService.hasMap() is true, the file check runs only if a version file exists or
     * the source type is ONLINE; otherwise it returns false. Without a map the check always runs.
     */
    public static boolean isDatabaseValid(AppProperties appProperties) {
        if (VersionService.hasMap()) {
            if (VersionService.doesVersionFileExist(appProperties) || appProperties.getSourceType() == SourceType.ONLINE) {
                return DatabaseFunctions.checkValidDataBase(appProperties);
            }
            return false;
        } else {
            return DatabaseFunctions.checkValidDataBase(appProperties);
        }
    }

    /**
     * Succeeds when the file can be opened read-only. The handle is closed straight away.
     */
    public static boolean validateDb(AppProperties appProperties) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appProperties.getDatabasePath() + appProperties.getDatabaseName(), null, SQLiteDatabase.OPEN_READONLY);
            db.setPageSize(2048);
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes both static handles, which affects every holder of them. The fields keep pointing to
     * the closed objects afterwards.
     */
    public void disconnect() {
        if (connection_read != null) {
            connection_read.close();
        }
        if (connection_readwrite != null) {
            connection_readwrite.close();
        }
    }

    public boolean isWriteable() {
        return this.isWriteable;
    }
}
