/*
 * Stores lists of events and phases as Java-serialized blobs in the SQLite table eventphasecache
 * and reads them back. Events are cut into slices, and each slice becomes one EventsCache row
 * named "<type> <n>", with sortorder n and DataType set to the type. Phases go into a single
 * PhasesCache row named Phasecache. The readers find row names by DataType in sortorder,
 * deserialize each blob through getObjectfromCache and copy every element into new objects
 * appended to the caller's list. Progress text reaches loadHandler as a "status" Bundle string, so
 * setLoadHandler must be called before any caching or loading method runs.
 */
package ixmetec.chronicbrowser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class EventPhaseCacher implements Serializable {
	HistoryData historyData;
	/**
	 * sendMessagetoHandler dereferences this handler, so it must be set before cacheEvents,
	 * cachePhases, getPhasesfromCache or getEventsfromCache is called.
	 */
	Handler loadHandler;

	public Handler getLoadHandler() {
		return loadHandler;
	}

	public void setLoadHandler(Handler loadHandler) {
		this.loadHandler = loadHandler;
	}

	/**
	 * Reloads events written by cacheEvents, so find must equal the sObject used there, because it
	 * is matched against DataType. Returns true only if every slice was read. On any exception it
	 * returns false, but y keeps whatever events were already appended.
	 */
	public boolean getEventsfromCache(SQLiteDatabase db, List<Event> y,
			String find, String msg) {
		boolean allok = false;
		String sQuery;
		try {
			sQuery = "Select Name from eventphasecache where DataType=? order by sortorder asc;";

			Cursor mycursor = db.rawQuery(sQuery, new String[] { String.valueOf(find) });
			ArrayList<String> alsObj = new ArrayList<String>();

			mycursor.moveToFirst();
			while (!mycursor.isAfterLast()) {
				alsObj.add(mycursor.getString(0));
				mycursor.moveToNext();
			}
			mycursor.close();

			EventsCache ce;
			int z = alsObj.size();
			int i = 0;
			for (i = 0; i < z; i++) {
				// Rows come back ordered by sortorder, so slices are appended in the order
				// cacheEvents wrote them. With three slices and msg "Loading", the handler
				// receives "Loading 1/3" through "Loading 3/3".
				Object o = getObjectfromCache(alsObj.get(i), db);

				Log.v("Debug Start :", "getObjectfromCache " + i);

				sendMessagetoHandler(msg + " " + (i + 1) + "/" + z, loadHandler);

				ce = (EventsCache) o;
				for (int k = 0; k < ce.alEvents.size(); k++) {

					// Each cached event is copied into a new Event before it is added to the
					// caller's list.
					Event e = new Event();
					e.copy(ce.alEvents.get(k));

					y.add(e);
				}

			}

			Log.v("Debug Start :", "getEventsfromCache fertig");

			allok = true;
		} catch (Exception e) {

			System.out.println(e.getStackTrace());
		}
		return allok;
	}



	/**
	 * Reports whether the slices stored with DataType "eventcache" can be read, by loading the
	 * first slice in sortorder and reading its first event's year. With no matching rows, get(0)
	 * throws and the method returns false. The year itself is not used.
	 */
	public boolean checkEventCache(SQLiteDatabase db) {
		boolean allok = false;
		String sQuery;
		try {

			sQuery = "Select Name from eventphasecache where DataType='"
					+ "eventcache" + "' order by sortorder asc;";

			
			Cursor mycursor = db.rawQuery(sQuery, null);
			ArrayList<String> alsObj = new ArrayList<String>();

			mycursor.moveToFirst();
			while (!mycursor.isAfterLast()) {
				alsObj.add(mycursor.getString(0));
				mycursor.moveToNext();
			}
			mycursor.close();

			Object o;
			EventsCache ce;
			int z = alsObj.size();
			o = getObjectfromCache(alsObj.get(0), db);

			ce = (EventsCache) o;
			Event e = new Event();
			e.copy(ce.alEvents.get(0));
			int year = e.getYear();
			
			allok = true;
		} catch (Exception e) {

			System.out.println(e.getStackTrace());
		}

		return allok;

	}

	/**
	 * Reads the Phases from the cache
	 * 
	 * @param db
	 * @param alPhases
	 * @param msg
	 * @return
	 */
	public boolean getPhasesfromCache(SQLiteDatabase db, List<Phase> alPhases,
			String msg) {
		sendMessagetoHandler(msg, loadHandler);

		boolean allok = false;
		try {

			// Reads the single row that cachePhases wrote under the name Phasecache. A missing row
			// or a failed read ends in the empty catch, and the method returns false.
			PhasesCache cp = (PhasesCache) getObjectfromCache("Phasecache", db);

			Phase e;
			for (int i = 0; i < cp.alPhases.size(); i++) {
				e = new Phase();
				e.copy(cp.alPhases.get(i));
				alPhases.add(e);
			}
			allok = true;
		} catch (Exception e) {
		}
		return allok;
	}

	/**
	 * cache the events
	 * 
	 * @param al
	 *            : the events array
	 * @param db
	 *            : the database
	 * @param sObject
	 *            : the object name
	 * @param isize
	 *            : number of slices
	 *            */
	public void cacheEvents(List<Event> al, SQLiteDatabase db,
			String sObject, int isize) {

		ArrayList<Event> als = new ArrayList<Event>();
		sendMessagetoHandler("Cache Events ...", loadHandler);
		int iSlizes = 0;

		// only 1 slice
		if (isize == 0) {
			EventsCache ec = new EventsCache();
			ec.setAlEvents(al);
			// With isize 0 the whole list becomes one row, named sObject + " 0", with sortorder 0.
			cacheEventsObjectCache2Db(db, sObject + " " + iSlizes, iSlizes, ec, sObject);
		}
		// otherwise calculate the slices
		else {

			// calculate
			int iSize = 0;

			// iSize is the number of events per slice. For example, 10 events with isize 3 give
			// iSize 3.
			iSize = al.size() / isize;

			for (int i = 0; i < al.size(); i++) {
				// A full slice is written when the next index reaches a multiple of iSize, before
				// that event is added. With 10 events and iSize 3, rows 0 to 2 hold three events
				// each and the remainder becomes row 3 holding event 9, so more rows than isize
				// can result.
				if (i % iSize == 0 && als.size() > 0) {
					EventsCache ec = new EventsCache();
					ec.setAlEvents(als);

					cacheEventsObjectCache2Db(db, sObject + " " + iSlizes,
							iSlizes, ec, sObject);
					iSlizes++;
					// Reusing als is possible because the slice was already serialized into its
					// blob inside cacheEventsObjectCache2Db.
					als.clear();
				}
				als.add(al.get(i));
			}
			// Writes the leftover events that did not fill a whole slice.
			if (als.size() > 0) {
				EventsCache ec = new EventsCache();
				ec.setAlEvents(als);

				cacheEventsObjectCache2Db(db, sObject + " " + iSlizes, iSlizes, ec,
						sObject);
				als.clear();
			}
		}



	}

	/**
	 * cache the phases arraylist
	 */
	public void cachePhases(List<Phase> alPhases,
			SQLiteDatabase db) {

		PhasesCache pc = new PhasesCache();
		pc.setAlPhases(alPhases);

		sendMessagetoHandler("Cache Phases ...", loadHandler);
		// Phases are stored as one row with both Name and DataType set to Phasecache, the name
		// getPhasesfromCache reads back.
		cachePhasesObjectCache2Db(db, "Phasecache", 0, pc, "Phasecache");
		

	}

	/*
	 * Cache methods
	 */


	/*
	 * creates the table for caching the historyevents and status
	 */
	public boolean createCacheTable(SQLiteDatabase db) {
		String sQuery = "";
		boolean allok = false;

		try {

			// Returns false whenever execSQL fails, for example when the table already exists, and
			// logs nothing.
			sQuery = "CREATE TABLE eventphasecache ("
					+ " Name  varchar(50), "
					+ " sortorder  integer, " + " blobdata   blob, "
					+ " DataType   varchar(50)" +

					")";
			db.execSQL(sQuery);



			allok = true;
		} catch (Exception e) {
		}
		return allok;
	}
	
	public boolean createCacheTable_TEST(SQLiteDatabase db) {
		String sQuery = "";
		boolean allok = false;

		try {

			sQuery = "CREATE TABLE eventphasecache_TEST ("
					+ " Name  varchar(50)"
					+ ")";
			db.execSQL(sQuery);



			allok = true;
		} catch (Exception e) {
		}
		return allok;
	}

	/*
	 * deletes all rows of the cache table for the historyevents and status
	 */
	public boolean deleteCacheTable(SQLiteDatabase db) {
		String sQuery = "";
		boolean allok = false;

		try {

			// Removes every row but keeps the table, so the cache can be refilled without calling
			// createCacheTable again.
			sQuery = "DELETE FROM eventphasecache";
			Log.v("DELETE FROM eventphasecache", "DELETE FROM eventphasecache");

			db.execSQL(sQuery);

			allok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allok;
	}

	/*
	 * Checks whether the table eventphasecache exists and sets MyInt to the
	 * size
	 */
	public boolean checkCacheTable(SQLiteDatabase db, MyInt mi) {
		String sQuery = "";
		boolean allok = false;

		try {

			// Counts the rows of every DataType. If the query fails, for example because the table
			// is missing, the method returns false and leaves mi unchanged.
			sQuery = "select Name, sortorder, blobdata, DataType from eventphasecache ";

			Cursor mycursor = db.rawQuery(sQuery, null);

			mycursor.moveToLast();
			mycursor.moveToFirst();
			mi.setiValue(mycursor.getCount());
			mycursor.close();

			allok = true;
		} catch (Exception e) {
		}
		return allok;
	}

	/**
	 * Uses Java serialization, so EventsCache and everything it holds must be Serializable;
	 * otherwise writeObject throws an IOException that is only printed, and no row is written.
	 * Each call inserts a new row and never replaces an old one.
	 */
	public void cacheEventsObjectCache2Db(SQLiteDatabase db, String sName,
			int iSortorder, EventsCache acc, String sStatus) {

		String sQuery = "";
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ObjectOutput out = null;

			out = new ObjectOutputStream(stream);
			out.writeObject(acc);
			byte[] data = stream.toByteArray();

			SQLiteStatement stmt = null;
			sQuery = "INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values(?,?,?,?)";

			stmt = db.compileStatement(sQuery);
			stmt.clearBindings();

			stmt.bindString(1, String.valueOf(sName));
			stmt.bindLong(2, iSortorder);
			stmt.bindBlob(3, data);
			stmt.bindString(4, String.valueOf(sStatus));
			stmt.executeUpdateDelete();
			stmt.close();

			out.close();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Writes a PhasesCache with the same row layout and error handling as the events variant.
	 */
	public void cachePhasesObjectCache2Db(SQLiteDatabase db, String sName,
			int iSortorder, PhasesCache ch, String sStatus) {

		String sQuery = "";
		try {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ObjectOutput out = null;

			out = new ObjectOutputStream(stream);
			out.writeObject(ch);
			byte[] data = stream.toByteArray();

			SQLiteStatement stmt = null;
			sQuery = "INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values(?,?,?,?)";

			stmt = db.compileStatement(sQuery);
			stmt.clearBindings();

			stmt.bindString(1, String.valueOf(sName));
			stmt.bindLong(2, iSortorder);
			stmt.bindBlob(3, data);
			stmt.bindString(4, String.valueOf(sStatus));
			stmt.executeUpdateDelete();
			stmt.close();

			out.close();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Generic variant of the same insert, for any serializable object.
	 */
	public void cacheObjectCache2Db(SQLiteDatabase db, String sName,
			int iSortorder, Object acc, String sStatus) {

		String sQuery = "";
		try {

			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ObjectOutput out = null;

			out = new ObjectOutputStream(stream);
			out.writeObject(acc);
			byte[] data = stream.toByteArray();

			SQLiteStatement stmt = null;
			sQuery = "INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values(?,?,?,?)";

			stmt = db.compileStatement(sQuery);
			stmt.clearBindings();

			stmt.bindString(1, String.valueOf(sName));
			stmt.bindLong(2, iSortorder);
			stmt.bindBlob(3, data);
			stmt.bindString(4, String.valueOf(sStatus));
			stmt.executeUpdateDelete();
			stmt.close();

			out.close();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Looks up the blob by Name alone, ignoring DataType, and uses the first row when names
	 * repeat. Returns null if the query or the deserialization fails, which the callers' catch
	 * blocks then treat as a failure.
	 */
	public Object getObjectfromCache(String sName, SQLiteDatabase db) {
		StopUhr su = new StopUhr();
		su.start();
		String sQuery = " Select blobdata from eventphasecache where name=?";
		Cursor mycursor = null;
		try {
			mycursor = db.rawQuery(sQuery, new String[] { String.valueOf(sName) });
		} catch (SQLiteException se) {
			Log.v("SQLite Excetion", se.getMessage());
			return null;
		}
		byte blob[];
		try {
			// If no row matches, reading the blob throws. The finally block still closes the
			// cursor, and the exception then reaches the caller.
			mycursor.moveToFirst();
			blob = mycursor.getBlob(0);
		} finally {
			mycursor.close();
		}
		Object o = null;
		if (blob != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(blob);
			try {
				o = new ObjectInputStream(bais).readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	/**
	 * sends the message to the handler, e.g. for status message
	 * 
	 * @param msg
	 * @param myhandler
	 */

	public void sendMessagetoHandler(String msg, Handler myhandler) {
		// The handler reads the text with getData().getString("status"). sendMessage only queues
		// the message, so the handler runs later on its own looper thread, not inside this call.
		Bundle bundle = new Bundle();
		bundle.putString("status", msg);
		Message msg1 = new Message();
		msg1.setData(bundle);
		myhandler.sendMessage(msg1);
	}
}
