package contentserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import ixmetec.chronicbrowser.CreateCacheActivity;

/**
 * The sample content for the content server stand-in (ContentServer): build makes, from the plain
 * source files in stubs/content, the files the maker's content server holds, in two releases,
 * outDir/v1/android/history_browser/&lt;folder&gt;/... and outDir/v2/..., for the folders demo/ and
 * testdemo/ (demo app types) and voll/ and test/ (full app types) and the content languages en,
 * de and fr, named as AppProperties.resetProperties names them ("_&lt;lang&gt;" after each name,
 * nothing for de).
 * <p>
 * Each folder and language holds the version files of the timeline and the map app types
 * (demoversions/demoversionsmaps or fullversions/fullversionsmaps), the database zips
 * historydb11 and historydb11_maps (one entry each: the app's database file, e.g.
 * historydb11_en.db), the images zip images (pictures.txt) and the info file (demoinfo or
 * fullinfo). The databases are made with the app's SQLite, so build runs under Robolectric:
 * schema.sql, data.sql and data_&lt;lang&gt;.sql, for the map types also schema_maps.sql,
 * data_maps.sql (the places of the events), world.sql and world_&lt;lang&gt;.sql (the map's source
 * tables), from which the app's own cache builder (CreateCacheActivity.createCache) then makes
 * the caches the map draws from. The years are written there as they are meant; here they are
 * then stored shifted by rowid, "update historyevents set year = year + rowid/5 - rowid/2" (in
 * historyphases year_to too), which the app's queries "(year-(rowid/5)+(rowid/2))" read back.
 * <p>
 * Release v2 holds the files of v1 unchanged and adds update.sql and update_&lt;lang&gt;.sql:
 * update_historydb1 (update_historydb1_maps for the map types) holds, as UpdateDBService merges
 * it, the tables that changed whole (with their rowids) and of wikitexts the rows of each wikiid
 * that changed; update_images1 holds the pictures of update_pictures.txt. Its version files list
 * these with content version 2, and themselves.
 * <p>
 * Version file (README, "The version file"): a line "&lt;file&gt;;&lt;content version&gt;;&lt;zip
 * MB&gt;;&lt;unpacked MB&gt;" per file, sizes rounded up to whole MB, the version file itself last
 * (the app fetches it again after the others), then "appversion;1".
 */
public class SampleContent {
	private static final String[] LANGUAGES = { "en", "de", "fr" };
	/** Server folder, then the name part of its version and info files. */
	private static final String[][] FOLDERS = { { "demo", "demo" }, { "testdemo", "demo" }, { "voll", "full" },
			{ "test", "full" } };
	/** The tables UpdateDBService takes over whole from an update database. */
	private static final String[] UPDATE_TABLES = { "historyevents", "historyphases", "historygroups",
			"visualgroups", "historyzoommarker", "historyproperties" };
	private static final String APPVERSION = "1";
	private static final long MB = 1024 * 1024;
	/** Zip entry time, so that a build gives the same zips again. */
	private static final long ZIPTIME = 1577836800000L;

	public static void build(File sourceDir, File outDir) {
		try {
			buildReleases(sourceDir, outDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void buildReleases(File sourceDir, File outDir) throws IOException {
		File work = new File(outDir, "work");
		delete(work);
		delete(new File(outDir, "v1"));
		delete(new File(outDir, "v2"));
		work.mkdirs();

		File fImages = new File(work, "images.zip");
		zipPictures(new File(sourceDir, "pictures.txt"), fImages);
		File fUpdateImages = new File(work, "update_images1.zip");
		zipPictures(new File(sourceDir, "update_pictures.txt"), fUpdateImages);

		for (String sLang : LANGUAGES) {
			String sSuffix = sLang.equals("de") ? "" : "_" + sLang;
			File fTimeline = new File(work, "historydb11" + sSuffix + ".zip");
			File fTimelineUpdate = new File(work, "update_historydb1" + sSuffix + ".zip");
			makeDatabases(sourceDir, work, sLang, false, fTimeline, fTimelineUpdate);
			File fMaps = new File(work, "historydb11_maps" + sSuffix + ".zip");
			File fMapsUpdate = new File(work, "update_historydb1_maps" + sSuffix + ".zip");
			makeDatabases(sourceDir, work, sLang, true, fMaps, fMapsUpdate);

			for (String[] folder : FOLDERS) {
				File v1 = new File(outDir, "v1/android/history_browser/" + folder[0]);
				File v2 = new File(outDir, "v2/android/history_browser/" + folder[0]);
				v1.mkdirs();
				v2.mkdirs();
				String sImages = "images" + sSuffix + ".zip";
				String sUpdateImages = "update_images1" + sSuffix + ".zip";
				for (File dir : new File[] { v1, v2 }) {
					copy(fImages, new File(dir, sImages));
					copy(fTimeline, new File(dir, fTimeline.getName()));
					copy(fMaps, new File(dir, fMaps.getName()));
					copy(new File(sourceDir, folder[1] + "info_" + sLang + ".txt"),
							new File(dir, folder[1] + "info" + sSuffix + ".txt"));
				}
				copy(fUpdateImages, new File(v2, sUpdateImages));
				copy(fTimelineUpdate, new File(v2, fTimelineUpdate.getName()));
				copy(fMapsUpdate, new File(v2, fMapsUpdate.getName()));

				String sVersions = folder[1] + "versions" + sSuffix + ".txt";
				String sMapVersions = folder[1] + "versionsmaps" + sSuffix + ".txt";
				writeVersionFile(v1, sVersions, "1", fTimeline.getName(), "1", sImages, "1");
				writeVersionFile(v1, sMapVersions, "1", fMaps.getName(), "1", sImages, "1");
				writeVersionFile(v2, sVersions, "2", fTimeline.getName(), "1", sImages, "1",
						fTimelineUpdate.getName(), "2", sUpdateImages, "2");
				writeVersionFile(v2, sMapVersions, "2", fMaps.getName(), "1", sImages, "1",
						fMapsUpdate.getName(), "2", sUpdateImages, "2");
			}
		}
		delete(work);
	}

	/**
	 * The database of the first release zipped as fZip, and the update database that takes it to
	 * the second release zipped as fUpdateZip, each zip holding the database named like it.
	 */
	private static void makeDatabases(File sourceDir, File work, String sLang, boolean bMaps, File fZip,
			File fUpdateZip) throws IOException {
		String sName = fZip.getName().replace(".zip", "");
		File fPlain1 = new File(work, sName + "_plain1.db");
		runSql(fPlain1, new File(sourceDir, "schema.sql"), bMaps ? new File(sourceDir, "schema_maps.sql") : null,
				new File(sourceDir, "data.sql"), new File(sourceDir, "data_" + sLang + ".sql"),
				bMaps ? new File(sourceDir, "data_maps.sql") : null, bMaps ? new File(sourceDir, "world.sql") : null,
				bMaps ? new File(sourceDir, "world_" + sLang + ".sql") : null);
		if (bMaps)
			createMapCaches(fPlain1, sLang);
		File fPlain2 = new File(work, sName + "_plain2.db");
		copy(fPlain1, fPlain2);
		runSql(fPlain2, new File(sourceDir, "update.sql"), new File(sourceDir, "update_" + sLang + ".sql"),
				bMaps ? new File(sourceDir, "data_maps.sql") : null);

		File fDb1 = new File(work, sName + ".db");
		copy(fPlain1, fDb1);
		encodeYears(fDb1);
		File fDb2 = new File(work, sName + "_2.db");
		copy(fPlain2, fDb2);
		encodeYears(fDb2);
		File fUpdate = new File(work, fUpdateZip.getName().replace(".zip", ".db"));
		makeUpdate(fDb1, fDb2, fUpdate);

		zipFile(fDb1, fZip);
		zipFile(fUpdate, fUpdateZip);
	}

	/**
	 * Fills the caches the map draws from (thememapcache, mapdefcache) from the map tables of the
	 * database, with the app's own cache builder and the map labels in the content language.
	 */
	private static void createMapCaches(File fDb, String sLang) {
		SQLiteDatabase dbRead = SQLiteDatabase.openDatabase(fDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		SQLiteDatabase dbReadWrite = SQLiteDatabase.openDatabase(fDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		CreateCacheActivity.createCache(dbRead, dbReadWrite, sLang, new Handler(Looper.getMainLooper()));
		dbRead.close();
		dbReadWrite.close();
	}

	/**
	 * Runs the statements of the files (those that exist) on the database, made if missing.
	 */
	private static void runSql(File fDb, File... files) throws IOException {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(fDb, null);
		db.beginTransaction();
		for (File file : files) {
			if (file != null && file.exists()) {
				for (String sStatement : statements(file))
					db.execSQL(sStatement);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * The statements of an SQL file: split at each ";" outside quotes, without the lines of
	 * comment ("--" at the start).
	 */
	private static List<String> statements(File file) throws IOException {
		List<String> alStatements = new ArrayList<String>();
		StringBuilder sbStatement = new StringBuilder();
		boolean bQuoted = false;
		for (String sLine : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!bQuoted && sLine.trim().startsWith("--"))
				continue;
			for (char c : (sLine + "\n").toCharArray()) {
				if (c == '\'')
					bQuoted = !bQuoted;
				if (c == ';' && !bQuoted) {
					alStatements.add(sbStatement.toString().trim());
					sbStatement.setLength(0);
				} else
					sbStatement.append(c);
			}
		}
		if (!sbStatement.toString().trim().equals(""))
			alStatements.add(sbStatement.toString().trim());
		return alStatements;
	}

	private static void encodeYears(File fDb) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(fDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update historyevents set year = year + rowid/5 - rowid/2");
		db.execSQL("update historyphases set year = year + rowid/5 - rowid/2, year_to = year_to + rowid/5 - rowid/2");
		db.close();
	}

	/**
	 * What the update merge needs to turn the database fDb1 into fDb2: each table of
	 * UPDATE_TABLES that differs, whole, and the wikitexts rows of each wikiid whose rows differ.
	 */
	private static void makeUpdate(File fDb1, File fDb2, File fUpdate) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(fUpdate, null);
		db.execSQL("attach database '" + fDb2.getPath() + "' as neu");
		db.execSQL("attach database '" + fDb1.getPath() + "' as alt");
		for (String sTable : UPDATE_TABLES) {
			String sNew = "select rowid, * from neu." + sTable;
			String sOld = "select rowid, * from alt." + sTable;
			if (count(db, "select count(*) from (" + sNew + " except " + sOld + ")") > 0
					|| count(db, "select count(*) from (" + sOld + " except " + sNew + ")") > 0)
				copyTable(db, sTable, "");
		}
		copyTable(db, "wikitexts", " where wikiid in (select wikiid from (select * from neu.wikitexts except "
				+ "select * from alt.wikitexts) union select wikiid from (select * from alt.wikitexts except "
				+ "select * from neu.wikitexts))");
		db.close();
	}

	private static int count(SQLiteDatabase db, String sQuery) {
		Cursor cursor = db.rawQuery(sQuery, null);
		cursor.moveToFirst();
		int iCount = cursor.getInt(0);
		cursor.close();
		return iCount;
	}

	/**
	 * Makes the table of the attached database neu in the main one and copies its rows (where
	 * sWhere lets them) with their rowids.
	 */
	private static void copyTable(SQLiteDatabase db, String sTable, String sWhere) {
		Cursor cursor = db.rawQuery("select sql from neu.sqlite_master where type = 'table' and name = ?",
				new String[] { sTable });
		cursor.moveToFirst();
		db.execSQL(cursor.getString(0));
		cursor.close();
		cursor = db.rawQuery("select * from neu." + sTable + " limit 0", null);
		String sColumns = String.join(", ", cursor.getColumnNames());
		cursor.close();
		db.execSQL("insert into main." + sTable + " (rowid, " + sColumns + ") select rowid, " + sColumns + " from neu."
				+ sTable + sWhere);
	}

	/**
	 * The pictures of a list (pictures.txt) as a zip with the paths of the images folder: a .jpa a
	 * plain JPEG of its colour, with its .pna thumbnail (a PNG) beside it, a .pna a PNG.
	 */
	private static void zipPictures(File fList, File fZip) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fZip));
		for (String sLine : Files.readAllLines(fList.toPath(), StandardCharsets.UTF_8)) {
			if (sLine.trim().equals("") || sLine.startsWith("#"))
				continue;
			String[] sParts = sLine.trim().split("\\s+");
			String sPath = sParts[0];
			int iColor = Integer.parseInt(sParts[1], 16);
			if (sPath.endsWith(".jpa")) {
				putEntry(zos, sPath, picture(iColor, 160, "jpg"));
				String sFolder = sPath.substring(0, sPath.lastIndexOf('/') + 1);
				String sThumbnail = sPath.substring(sFolder.length()).replace(".jpa", ".pna").replace("-", "_");
				putEntry(zos, sFolder + sThumbnail, picture(iColor, 64, "png"));
			} else
				putEntry(zos, sPath, picture(iColor, 64, "png"));
		}
		zos.close();
	}

	private static byte[] picture(int iColor, int iSize, String sFormat) throws IOException {
		BufferedImage image = new BufferedImage(iSize, iSize, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < iSize; x++)
			for (int y = 0; y < iSize; y++)
				image.setRGB(x, y, iColor);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(image, sFormat, baos);
		return baos.toByteArray();
	}

	private static void zipFile(File file, File fZip) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fZip));
		putEntry(zos, file.getName(), Files.readAllBytes(file.toPath()));
		zos.close();
	}

	private static void putEntry(ZipOutputStream zos, String sName, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(sName);
		entry.setTime(ZIPTIME);
		zos.putNextEntry(entry);
		zos.write(data);
		zos.closeEntry();
	}

	/**
	 * Writes the version file sVersionFile (content version sVersion) into dir, listing the files
	 * given as pairs of name and content version, which must lie there already.
	 */
	private static void writeVersionFile(File dir, String sVersionFile, String sVersion, String... sFiles)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sFiles.length; i += 2) {
			File file = new File(dir, sFiles[i]);
			sb.append(sFiles[i] + ";" + sFiles[i + 1] + ";" + mb(file.length()) + ";" + mb(unpackedSize(file)) + "\n");
		}
		int iOwnSize = mb(sb.length());
		sb.append(sVersionFile + ";" + sVersion + ";" + iOwnSize + ";" + iOwnSize + "\n");
		sb.append("appversion;" + APPVERSION + "\n");
		Files.write(new File(dir, sVersionFile).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static long unpackedSize(File fZip) throws IOException {
		long lSize = 0;
		ZipFile zip = new ZipFile(fZip);
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements())
			lSize += entries.nextElement().getSize();
		zip.close();
		return lSize;
	}

	/** Whole MB, rounded up. */
	private static int mb(long lBytes) {
		return (int) ((lBytes + MB - 1) / MB);
	}

	private static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		file.delete();
	}
}
