package ixmetec.chronicbrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.CommonCanvasClasses.MultiLineMessage;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.download.DownloadDialogService;
import ixmetec.chronicbrowser.helpers.ChronicBrowserMainService;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.helpers.VersionCheckerService;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewerwindows.LoadWikiTextInBackground;
import ixmetec.chronicbrowser.update.UpdateContentService;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.ChronicaPreferences;
import ixmetec.library.Layouts;

/**
 * The work of the main activity: update check, content download, loading the data, and the
 * dialogs around them. Most of it is handed on to the services in helpers, download, update and
 * database.
 */
public class MainActivityHelperClass {
	private static ChronicBrowser chronicBrowser;
	private static AppProperties appprop;
	private static ChronicBrowserMainService mainService;
	private static int iGalleryHeight = 0;

	/** The notice drawn over the views outside the demo range. */
	public static MultiLineMessage demoMessage;

	private final DownloadDialogService downloadDialogService;
	private final PreferenceService preferenceService;
	public Handler handlerdismissWaitDialog;

	/**
	 * Reports of the loader: "finished" when the data is in HistoryData, anything else is progress
	 * text.
	 */
	private final Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String sStatus = msg.getData().getString("status");
			if ("finished".equals(sStatus)) {
				downloadDialogService.dismissWaitDialog();
				chronicBrowser.interact("finished", null);
			} else {
				Log.v("Debug loadData", String.valueOf(sStatus));
			}
		}
	};

	public MainActivityHelperClass(ChronicBrowser ctx, AppProperties appProperties) {
		chronicBrowser = ctx;
		appprop = appProperties;
		preferenceService = new PreferenceService(appprop);
		mainService = new ChronicBrowserMainService(ctx, appprop, ChronicaApplication.getInstance(),
				preferenceService);
		downloadDialogService = new DownloadDialogService(ctx, appprop);
		handlerdismissWaitDialog = downloadDialogService.handlerdismissWaitDialog;
	}

	// ------------------------------------------------------------------
	// versions and resources

	public static String getStringResourceByName(String aString) {
		return ChronicBrowserMainService.getStringResourceByName(aString);
	}

	public static boolean isDemoVersion() {
		return VersionCheckerService.isDemoVersion();
	}

	public static boolean isInDemoRange() {
		return VersionCheckerService.isInDemoRange();
	}

	public static boolean isoutOfDemoContent() {
		return VersionCheckerService.isoutOfDemoContent();
	}

	public static boolean isTestVersion() {
		return VersionCheckerService.isTestVersion();
	}

	/**
	 * The device language where the app type offers it, else English.
	 */
	public static String evalAppLanguage(String appId, AppProperties appProperties) {
		return appProperties.setAppLanguage();
	}

	public static boolean doesVersionFileExists(AppProperties appProperties) {
		return VersionService.doesVersionFileExist(appProperties);
	}

	/**
	 * The public key of the licence check. This build holds no key: the check stays in force and
	 * its answer decides.
	 */
	public static String getB64(String packagename) {
		return "";
	}

	/**
	 * The salt of the licence check; none is held in this build either.
	 */
	public static byte[] getSalt(String packagename) {
		return new byte[0];
	}

	public static int getResourceIdArray(String name) {
		return chronicBrowser.getResources().getIdentifier(name, "array", chronicBrowser.getPackageName());
	}

	public static String[] getResourceStringArray(int resId) {
		return chronicBrowser.getResources().getStringArray(resId);
	}

	/**
	 * The notice over the views outside the demo range, in the current language and screen size.
	 */
	public static void initDemoText() {
		demoMessage = new MultiLineMessage(
				getStringResourceByName("onlydemocontent_" + appprop.getsAppLanguage()),
				Layouts.getPixelPerCm() / 2f, Layouts.getiScreenWidth() * 0.8f);
	}

	// ------------------------------------------------------------------
	// sizes

	public static int getiGalleryHeight() {
		return iGalleryHeight;
	}

	public void setiGalleryHeight(int iGalleryHeight) {
		MainActivityHelperClass.iGalleryHeight = iGalleryHeight;
	}

	/**
	 * Two tenths of the screen height, but at least 1.8 and at most 3 cm.
	 */
	public void setGalleryHeight() {
		int iHeight = Layouts.getiScreenHeight() / 10 * Layouts.getiAnzahlZehntelGalleryHeight();
		float fPixelPerCm = (int) (0.5 + 1f / 2.54f * Layouts.getfDensityDpi());
		iHeight = Math.max(iHeight, (int) (fPixelPerCm * 1.8));
		iHeight = Math.min(iHeight, (int) (fPixelPerCm * 3f));
		setiGalleryHeight(iHeight);
	}

	// ------------------------------------------------------------------
	// database

	public static void connectDatabase() {
		new DatabaseService(appprop);
		new DatabaseFunctions(DatabaseService.getConnectionRead(), DatabaseService.getConnectionReadWrite());
		ZoomHandler.getInstance().setDbConnection(DatabaseService.getConnectionRead());
	}

	public static SQLiteDatabase getChronica_connection_read() {
		return DatabaseService.getConnectionRead();
	}

	/**
	 * Opens the connections again where they have been closed.
	 */
	public static void connectReader() {
		SQLiteDatabase connection = DatabaseService.getConnectionRead();
		if (connection == null || !connection.isOpen())
			connectDatabase();
	}

	public boolean checkisdbwriteable() {
		return DatabaseService.checkIsDbWriteable(appprop);
	}

	/**
	 * Whether the content database (the file the app properties name) opens and holds phases.
	 */
	public boolean checkValidDataBase(String sDatabaseFile) {
		return DatabaseFunctions.checkValidDataBase(appprop);
	}

	public boolean tableexists(String sTable) {
		return DatabaseFunctions.tableexists(sTable, getChronica_connection_read());
	}

	/**
	 * The article of a map theme (table chronica_mapwikireference), or "" when it has none.
	 */
	public String getWikireferenceFromTheme(String sTheme) {
		String sReference = "";
		Cursor cursor = getChronica_connection_read().rawQuery(
				"select wikireference from chronica_mapwikireference where name=?", new String[] { sTheme });
		if (cursor.moveToFirst())
			sReference = cursor.getString(0);
		cursor.close();
		return sReference;
	}

	// ------------------------------------------------------------------
	// loading the data

	/**
	 * Loads events and phases into HistoryData in the background, from the cache in the database
	 * where it holds a valid one, else from the tables (laid out and cached then), and with maps the
	 * map lists; then hands "finished" to the activity.
	 */
	public void loadData() {
		String sLang = appprop.getsAppLanguage();
		downloadDialogService.showWaitDialog(getStringResourceByName("warten_" + sLang),
				getStringResourceByName("lade_" + sLang));
		new Thread() {
			@Override
			public void run() {
				ZoomHandler.getInstance().loadZoomMarkers();
				if (!loadEventsPhasesfromCache(true) || !HistoryData.validateEvents()) {
					ArrayList<Event> events = CreateDemoCache.getEventsfromDB_for_Timeline(
							appprop.getiYearfrom() - 1, appprop.getiYearto() + 1,
							getChronica_connection_read(), DatabaseService.getConnectionReadWrite());
					ArrayList<Phase> phases = getPhasesfromDB_for_Timeline();
					if (!isDemoVersion()) {
						// the tables mark only the demo range clickable
						for (Event event : events)
							event.setBclickable(true);
						for (Phase phase : phases)
							phase.setBclickable(true);
					}
					HistoryData.setEvents(events);
					HistoryData.setAlPhases(phases);
					TimeLineFunctions tf = new TimeLineFunctions();
					HistoryData.setEventsinTimeline(tf.getEventswithPhases(events));
					tf.arrangeObjects_Visualgrouping(phases, HistoryData.getEventsintimeline(), loadHandler);
					if (checkisdbwriteable())
						cacheEventsPhases(events, HistoryData.getEventsintimeline(), phases);
				}
				if (appprop.isMapsEnabled())
					MapManager.getInstance().loadMapData();
				sendStatus("finished");
			}
		}.start();
	}

	public ArrayList<Phase> getPhasesfromDB_for_Timeline() {
		return CreateDemoCache.getPhasesfromDB_for_Timeline(appprop.getiYearfrom() - 1,
				appprop.getiYearto() + 1, getChronica_connection_read());
	}

	/**
	 * Writes events, timeline events and phases into the cache table, which is emptied first.
	 */
	public void cacheEventsPhases(List<Event> events, List<Event> eventsInTimeline, List<Phase> phases) {
		EventPhaseCacher epc = new EventPhaseCacher();
		epc.setLoadHandler(loadHandler);
		SQLiteDatabase db = DatabaseService.getConnectionReadWrite();
		if (epc.createCacheTable(db) || epc.deleteCacheTable(db)) {
			epc.cacheEvents(events, db, "eventcache", 4);
			epc.cacheEvents(eventsInTimeline, db, "eventtimelinecache", 0);
			epc.cachePhases(phases, db);
		}
	}

	/**
	 * Reads events, timeline events and (with bPhases) phases from the cache into HistoryData;
	 * false when the cache lacks any of them.
	 */
	public boolean loadEventsPhasesfromCache(boolean bPhases) {
		EventPhaseCacher epc = new EventPhaseCacher();
		epc.setLoadHandler(loadHandler);
		SQLiteDatabase db = getChronica_connection_read();
		String sLade = getStringResourceByName("lade_" + appprop.getsAppLanguage());
		ArrayList<Event> events = new ArrayList<Event>();
		ArrayList<Event> eventsInTimeline = new ArrayList<Event>();
		ArrayList<Phase> phases = new ArrayList<Phase>();
		boolean bOk = epc.checkEventCache(db)
				&& epc.getEventsfromCache(db, events, "eventcache", sLade)
				&& epc.getEventsfromCache(db, eventsInTimeline, "eventtimelinecache", sLade)
				&& (!bPhases || epc.getPhasesfromCache(db, phases, sLade));
		if (bOk) {
			HistoryData.setEvents(events);
			HistoryData.setEventsinTimeline(eventsInTimeline);
			if (bPhases)
				HistoryData.setAlPhases(phases);
		}
		return bOk;
	}

	private void sendStatus(String sStatus) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("status", sStatus);
		msg.setData(bundle);
		loadHandler.sendMessage(msg);
	}

	// ------------------------------------------------------------------
	// content download

	/**
	 * Fetches the server's version file (README, "The version file") and lists the lines of the
	 * files that are missing here or have another content version; the remote app version goes
	 * into versionCode_remote. A database that cannot be written cannot take updates, so then every
	 * file is listed. False when the server did not answer.
	 */
	public boolean checkforUpdates(List<String> listOfFilenamesToUpdate, int iVersionCode,
			boolean databaseIsWritable, MyInt versionCode_remote) {
		List<String> remoteLines = new ArrayList<String>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					appprop.getWebfilesURI() + appprop.getVersionenFile()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return false;
				remoteLines = readVersionLines(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.v("DEBUG checkforUpdates", "no answer from the content server: " + e.getMessage());
			return false;
		}

		Map<String, String> localVersions = new HashMap<String, String>();
		File localFile = new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile());
		if (databaseIsWritable && localFile.exists()) {
			try {
				for (String sLine : readVersionLines(new FileReader(localFile))) {
					String[] fields = sLine.split(";");
					localVersions.put(fields[0], fields.length > 1 ? fields[1] : "");
				}
			} catch (IOException e) {
				Log.v("DEBUG checkforUpdates", "local version file unreadable: " + e.getMessage());
			}
		}
		for (String sLine : remoteLines) {
			String[] fields = sLine.split(";");
			if (fields[0].equals("appversion")) {
				versionCode_remote.setiValue(Integer.parseInt(fields[1].trim()));
			} else if (!(fields.length > 1 && fields[1].equals(localVersions.get(fields[0])))) {
				listOfFilenamesToUpdate.add(sLine);
			}
		}
		return true;
	}

	private static List<String> readVersionLines(Reader reader) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader bufferedReader = new BufferedReader(reader);
		String sLine;
		while ((sLine = bufferedReader.readLine()) != null) {
			if (!sLine.trim().equals(""))
				lines.add(sLine.trim());
		}
		bufferedReader.close();
		return lines;
	}

	public void showUpdateDialog(boolean versionfileexists, List<String> listOfFilenamesToUpdate) {
		downloadDialogService.showUpdateDialog(versionfileexists, listOfFilenamesToUpdate);
	}

	public void showWaitDialog(String sTitle, String sMessage) {
		downloadDialogService.showWaitDialog(sTitle, sMessage);
	}

	public void doUpdates(List<String> updateItems, boolean bResume) {
		new UpdateContentService(chronicBrowser, new UpdateDBService(appprop, chronicBrowser), appprop)
				.doUpdatesOffline(updateItems, bResume);
	}

	/**
	 * The content folder with its db and images folders.
	 */
	public static void createDirsonSdCard() {
		new File(appprop.getsDatabasePath()).mkdirs();
		new File(appprop.getsImagesPath()).mkdirs();
	}

	/**
	 * Removes the pictures of the old format after the content changed to the new one.
	 */
	public void delete_all_jpg() {
		deleteJpg(new File(appprop.getsImagesPath()));
	}

	private void deleteJpg(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				deleteJpg(file);
			else if (file.getName().endsWith(".jpg"))
				file.delete();
		}
	}

	// ------------------------------------------------------------------
	// preferences

	public void savepreferences(ViewType viewType) {
		preferenceService.savepreferences(viewType);
	}

	/**
	 * The date the app showed when it was left, else the app type's start year.
	 */
	public HistoryDate getStartDatefromPreferences() {
		String sYear = ChronicaPreferences.getPreferenceValue("lastyear");
		if (sYear.equals(""))
			return new HistoryDate(appprop.getiStartYear(), 0, 0);
		return new HistoryDate(Integer.parseInt(sYear),
				Integer.parseInt(ChronicaPreferences.getPreferenceValue("lastmonth", "0")),
				Integer.parseInt(ChronicaPreferences.getPreferenceValue("lastday", "0")));
	}

	/**
	 * Where the map was when the app was left, or null.
	 */
	public MapPosition loadLastMapPosition() {
		String sScale = ChronicaPreferences.getPreferenceValue("mapscale");
		if (sScale.equals(""))
			return null;
		return new MapPosition(Integer.parseInt(ChronicaPreferences.getPreferenceValue("mapx")),
				Integer.parseInt(ChronicaPreferences.getPreferenceValue("mapy")), Float.parseFloat(sScale));
	}

	// ------------------------------------------------------------------
	// texts

	public void openTextViewer(String wikiid, String wikititle, String texttype, String position,
			String section) {
		mainService.openTextViewer(wikiid, wikititle, texttype, position, section);
	}

	/**
	 * The article of an event, or the overview of its date.
	 */
	public static void showArticle(Event event) {
		mainService.openTextViewer(event.getsWikiid(), event.getsEventTitle(),
				String.valueOf(event.getiType()), "", "");
	}

	public static void loadTextAndDelegate(ChronicBrowser cb, WikiText wikiText) {
		new LoadWikiTextInBackground(cb, appprop, getChronica_connection_read()).execute(wikiText);
	}

	public void showEventTextInQuickTextviewer(ChronicBrowser cb, String wikiid, String title) {
		WikiText wikiText = new WikiText();
		wikiText.setWikiid(wikiid);
		wikiText.setTitle(title);
		wikiText.setTextType(TextType.EVENTTEXT);
		cb.setQuickTextViewerLoading(true);
		loadTextAndDelegate(cb, wikiText);
	}

	public void showSummaryTextInQuickTextviewer(ChronicBrowser cb, String sYear, String sMonth) {
		WikiText wikiText = new WikiText();
		wikiText.setWikiid(sYear + "_" + sMonth);
		wikiText.setTitle(sYear);
		wikiText.setTextType(TextType.SUMMARY);
		cb.setQuickTextViewerLoading(true);
		loadTextAndDelegate(cb, wikiText);
	}

	public void eventdoubleClickedInWorldMap(Event event) {
		if (event.isBclickable())
			showArticle(event);
		else
			showPurchaseAlertBox(true);
	}

	public void countryDoubleclickedInWorldMap(String sTheme) {
		openTextViewer(getWikireferenceFromTheme(sTheme), sTheme, TextType.EVENTTEXT.getId(), "", "");
	}

	public void showsearchdialog() {
		chronicBrowser.startActivityForResult(new Intent(chronicBrowser, SearchActivity.class), 0);
	}

	public void sendEmail(String sSubject, String sBody) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_TEXT, sBody);
		chronicBrowser.startActivity(emailIntent);
	}

	// ------------------------------------------------------------------
	// the main service

	public void setiVersionCode(int iVersionCode) {
		mainService.setVersionCode(iVersionCode);
	}

	public void setsZusatzInfofuerError(String sZusatzInfo) {
		mainService.setAdditionalInfosError(sZusatzInfo);
	}

	public String getExceptionString(Throwable e) {
		return mainService.getExceptionString(e);
	}

	public void startactivityError(String sError) {
		mainService.startactivityError(sError);
	}

	public void exitChronica(ViewType viewType) {
		mainService.exitChronica(viewType);
	}

	public void showNewestVersionDialog(String packagename) {
		mainService.showNewestVersionDialog(packagename);
	}

	public void showPurchaseAlertBox(boolean withatlas) {
		mainService.showPurchaseAlertBox(withatlas);
	}

	// ------------------------------------------------------------------
	// licence and error dialogs

	public void license_checked_and_ok() {
		ChronicaApplication.getInstance().getGoogleanalyticstracker().send(new HitBuilders.EventBuilder()
				.setCategory("LicenseCheck").setAction("licensed").setLabel(appprop.getsAppType()).build());
	}

	public void license_checked_and_not_ok() {
		ChronicaApplication.getInstance().getGoogleanalyticstracker().send(new HitBuilders.EventBuilder()
				.setCategory("LicenseCheck").setAction("not licensed").setLabel(appprop.getsAppType()).build());
	}

	public void showAlertNotLicensed(String sCode) {
		showErrorDialogBox(getStringResourceByName("notlicensed_" + appprop.getsAppLanguage()) + " (" + sCode + ")");
	}

	public void showAlertErrorLicenseCheck(Integer iCode) {
		showErrorDialogBox(getStringResourceByName("licenseerror_" + appprop.getsAppLanguage()) + " (" + iCode + ")");
	}

	/**
	 * A message the app cannot go on after: Ok ends it.
	 */
	public void showErrorDialogBox(String sMessage) {
		AlertDialog.Builder builder = mainService.getDialogBox(chronicBrowser);
		builder.setMessage(sMessage);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				endApp();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * The content on the device is older than this app reads: Ok forgets it, so the module check
	 * offers the current content.
	 */
	public void oldContentDialog() {
		AlertDialog.Builder builder = mainService.getDialogBox(chronicBrowser);
		builder.setMessage(getStringResourceByName("oldcontent_" + appprop.getsAppLanguage()));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new File(appprop.getsHistoryBrowserPath() + appprop.getsVersionenFile()).delete();
				chronicBrowser.interact("loadModule", null);
			}
		});
		builder.setNegativeButton(getStringResourceByName("cancel_" + appprop.getsAppLanguage()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						endApp();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	private static void endApp() {
		chronicBrowser.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
