/*
 * Opens or creates the SQLite file historydata0.db at schema version 1. The public constants give
 * query code the table and column names to build SQL from.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDB2 extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "historydata0.db";

    /**
     * TITLE and TIME are not among the columns created in onCreate.
     */
    public static final String HISTORYDATA = "historydata";
    public static final String Eventdate = "eventdate";
    public static final String Eventtitle = "eventtitle";
    public static final String Eventcategory = "eventcategory";
    public static final String Eventtext = "eventtext";
    public static final String TimetableID = "timetableid";
    public static final String Image = "image";
    public static final String TITLE = "title";
    public static final String TIME = "time";

    public HistoryDB2(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; all six columns are text and there
        // is no primary key, so duplicate rows are accepted.
        db.execSQL("CREATE TABLE " + HISTORYDATA + "("
                + Eventdate + " Text, "
                + Eventtitle +" Text, "
                + Eventcategory +" Text, "
                + Eventtext +" Text, "
                + TimetableID +" Text, "
                + Image +" Text"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
    	 // With DATABASE_VERSION fixed at 1 this is not called, and when called it leaves the
    	 // schema unchanged.
    	 if ( oldversion >= newversion ) {
    	        	return;
    	        }
    }

}
