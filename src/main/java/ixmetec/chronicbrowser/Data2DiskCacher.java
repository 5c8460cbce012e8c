package ixmetec.chronicbrowser;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * it is called to restore and  to save the database data as an object on the disk. 
 *
 */
public final class Data2DiskCacher {

	/**
	 * File names below are relative to this subfolder. saveCache and restoreCache prefix
	 * baseCacheDirName directly, so it must end with a separator. Repeated separators in these
	 * paths are normalised by java.io.File.
	 */
	private static String sSubpath = "cache";

	private static String sFileNameEvents = sSubpath + "//" + "EventCache.data";
	private static String sFileNameEventsforTimeline = sSubpath + "//"
			+ "EventTLCache.data";
	private static String sFileNamePhases = sSubpath + "//" + "PhaseCache.data";
	private static String sFileNameCache = sSubpath + "//" + "Cache.data";

	/**
	 * Returns nothing and drops an IOException, so callers cannot tell whether the file was
	 * written.
	 */
	private static void saveArrayListEvents2Disk(ArrayList<Event> aliste,
			String sfilename) {
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(sfilename);

			ObjectOutputStream oos;

			oos = new ObjectOutputStream(fos);

			oos.writeObject(aliste);
			oos.close();
		} catch (IOException e) {

		}
	}

	/**
	 * save the cacheclasse on the disk 
	 * @param baseCacheDirName path to store 
	 * @param alEvents
	 * @param alEventsinTimeline
	 * @param alPhases
	 * @return true if object are stored
	 */
	public static boolean saveCache(String baseCacheDirName,
			ArrayList<Event> alEvents, ArrayList<Event> alEventsinTimeline,
			ArrayList<Phase> alPhases) {

		// All three lists go into one DiskCache object, written as a single file.
		DiskCache dc = new DiskCache();

		dc.setAlEvents(alEvents);
		dc.setAlEventsinTimeline(alEventsinTimeline);
		dc.setAlPhases(alPhases);

		// Turns true only after writeObject returns. A FileNotFoundException gives false without
		// logging.
		boolean bok = false;

		FileOutputStream fos;

		try {
			
			// Created first because FileOutputStream does not create missing parent folders.
			createCacheDir(baseCacheDirName);

			fos = new FileOutputStream(baseCacheDirName + sFileNameCache);

			ObjectOutputStream oos;

			oos = new ObjectOutputStream(fos);

			oos.writeObject(dc);
			oos.close();

			bok = true;

		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			Log.v("IOException", e.getMessage());
			
		}

		return bok;
	}

	private static void saveArrayListPhases2Disk(ArrayList<Phase> aliste,
			String sfilename) {
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(sfilename);

			ObjectOutputStream oos;

			oos = new ObjectOutputStream(fos);

			oos.writeObject(aliste);
			oos.close();
		} catch (IOException e) {

		}
	}

	/**
	 * True only when the file exists and deserialises. A missing file, read error or unknown class
	 * gives false.
	 */
	private static boolean restoreArrayListEvents(String sFileName,
			ArrayList<Event> listOfEvents) {

		boolean bok = false;

		try {

			// check if file is available
			File f1 = new File(sFileName);

			if (f1.exists()) {

				FileInputStream fis = new FileInputStream(sFileName);
				ObjectInputStream ois = new ObjectInputStream(fis);

				ArrayList<Event> a = (ArrayList<Event>) ois.readObject();
				ois.close();
				listOfEvents.addAll(a);

				bok = true;

			}

		} catch (IOException | ClassNotFoundException e) {

		}

		return bok;
	}
	/**
	 * Reads the cache from the disk 
	 * @param baseCacheDirName the path to the cache directory
	 * @param dc cache object
	 * @return true if the cache file was read
	 */
	public static boolean restoreCache(String baseCacheDirName, DiskCache dc) {

		// Same result rule as restoreArrayListEvents, applied to the single Cache.data file.
		boolean bok = false;

		try {

			// check if file is available
			File f1 = new File(baseCacheDirName + sFileNameCache);

			if (f1.exists()) {

				FileInputStream fis = new FileInputStream(baseCacheDirName
						+ sFileNameCache);
				ObjectInputStream ois = new ObjectInputStream(fis);

				DiskCache dc1 = (DiskCache) ois.readObject();
				ois.close();
				dc.setAlEvents(dc1.getAlEvents());
				dc.setAlEventsinTimeline(dc1.getAlEventsinTimeline());
				dc.setAlPhases(dc1.getAlPhases());

				bok = true;

			}

		} catch (IOException | ClassNotFoundException e) {

		}

		return bok;
	}

	private static boolean restoreArrayListPhases(String sFileName,
			ArrayList<Phase> listOfPhases) {

		boolean bok = false;

		try {

			// check if file is available
			File f1 = new File(sFileName);

			if (f1.exists()) {

				FileInputStream fis = new FileInputStream(sFileName);
				ObjectInputStream ois = new ObjectInputStream(fis);

				ArrayList<Phase> a = (ArrayList<Phase>) ois.readObject();
				ois.close();
				listOfPhases.addAll(a);

				bok = true;

			}

		} catch (IOException | ClassNotFoundException e) {

		}

		return bok;
	}

	/**
	 * saves list of Rows in Eventstabe
	 * 
	 * @param baseCacheDirName
	 * @param alEventList
	 */
	public static void saveEvents2Disk(String baseCacheDirName,
			ArrayList<Event> alEventList) {
		
		createCacheDir(baseCacheDirName);
		
		// Resolves to base + "//" + "cache//EventCache.data", inside the folder just created.
		saveArrayListEvents2Disk(alEventList, baseCacheDirName + "//"
				+ sFileNameEvents);
	}

	/**
	 * saves list of Rows for Timeline in Eventstabelle
	 * 
	 * @param baseCacheDirName
	 * @param alEventList
	 */
	public static void saveEventsforTimeline2Disk(String baseCacheDirName,
			ArrayList<Event> alEventList) {
		createCacheDir(baseCacheDirName);
		saveArrayListEvents2Disk(alEventList, baseCacheDirName + "//"
				+ sFileNameEventsforTimeline);
	}

	/**
	 * saves list of entries in MapsPhases table for Timeline
	 * 
	 * @param baseCacheDirName
	 * @param alPhaseList
	 */
	public static void savePhases2Disk(String baseCacheDirName,
			ArrayList<Phase> alPhaseList) {
		createCacheDir(baseCacheDirName);
		saveArrayListPhases2Disk(alPhaseList, baseCacheDirName + "//"
				+ sFileNamePhases);
	}

	/**
	 * reads the list of events from disk
	 * 
	 * @param baseCacheDirName
	 * @param alEventList
	 */
	public static boolean restoreEventsfromDisk(String baseCacheDirName,
			ArrayList<Event> alEventList) {
		boolean bok = restoreArrayListEvents(baseCacheDirName + "//"
				+ sFileNameEvents, alEventList);

		return bok;
	}

	/**
	 * reads the list of timeline events from disk
	 * @param baseCacheDirName
	 * @param alEventList
	 */
	public static boolean restoreEventsforTimelinefromDisk(
			String baseCacheDirName, ArrayList<Event> alEventList) {
		
		boolean bok = restoreArrayListEvents(baseCacheDirName + "//"
				+ sFileNameEventsforTimeline, alEventList);
		
		return bok;
	}

	/**
	 * reads the list of phases from disk
	 * 
	 * @param baseCacheDirName
	 * @param alPhaseList
	 */
	public static boolean restorePhasesfromDisk(String baseCacheDirName,
			ArrayList<Phase> alPhaseList) {
		boolean bok = restoreArrayListPhases(baseCacheDirName + "//"
				+ sFileNamePhases, alPhaseList);
		
		return bok;
	}
	
	
	private static void createCacheDir(String baseCacheDirName) {
		// Joined without a separator: "/data/files/" + "cache" gives "/data/files/cache".
		String s = baseCacheDirName + sSubpath ;
		File f = new File(s);
		
		// create cache dir if not exists 
		if (f.exists()==false) {
			// mkdirs also creates missing parent folders.
			f.mkdirs();
		}	
	}

}
