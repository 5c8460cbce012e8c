/*
 * Runs the app's single main screen: it decides at start whether content must be downloaded or can
 * be loaded, then shows either a picture gallery above a timeline or a world map. onCreate sets up
 * language, analytics, a crash handler and screen metrics, then calls LoadModule directly or after
 * a language dialog. LoadModule checks for updates and database validity and then shows a dialog,
 * starts a licence check, starts an update, or loads data. Loader and dialog callbacks flow back
 * through the string-keyed interact dispatcher, whose "finished" branches build the views with
 * init_GUI. viewMode records which views are attached to linearLayoutScreen, and
 * quickTextViewerState holds the wiki text shown in the floating quick text viewer.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ixmetec.chronicbrowser.downloadDialog.IDownloadDialogPostProcess;
import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.languageDialog.LanguageDialog;
import ixmetec.chronicbrowser.languageDialog.iLanguageDialogPostProcess;
import ixmetec.chronicbrowser.mainmenu.IMainMenuCallBack;
import ixmetec.chronicbrowser.mainmenu.MainMenuDialog;
import ixmetec.chronicbrowser.options.MapOptionDialog;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TimelineOptionDialog;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewerwindows.BoxPosition;
import ixmetec.chronicbrowser.textviewerwindows.BoxPositionCalculator;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewer;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerHelper;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerState;
import ixmetec.library.ChronicaPreferences;
import ixmetec.library.Layouts;

/**
 * Implements the callback interfaces of the option, menu, language and download dialogs, the quick
 * text viewer and the data loader, so each of these components calls back into this one activity.
 */
public class ChronicBrowser extends Activity implements

		InteractActivity,
 OptionDialogPostProcess,
		IMainMenuCallBack,
 iLanguageDialogPostProcess,
		IDownloadDialogPostProcess,
		QuickTextViewerInterface,
		LoadDataActivity {
	/**
	 * Root container whose children are swapped by switchViewMode: the gallery plus the timeline,
	 * or the world map alone. It is looked up again by resource name after a configuration change.
	 */
	LinearLayout linearLayoutScreen;
	/**
	 * While true, the back key skips every custom branch in onKeyDown and falls through to the
	 * default handling.
	 */
	public boolean migrationrunning = false;
	/**
	 * Created only in the "finished" branch of interact, so it is null before data has loaded;
	 * reinit_sizes_after_config_changed checks for that.
	 */
	ImageAdapterSCard imageAdapter;
	/**
	 * Created in onCreate before the uncaught exception handler is installed, because that handler
	 * calls it.
	 */
	MainActivityHelperClass mainHelper;
	HistoryGallery historygallery;
	TimelineNew timeline;
	private QuickTextViewer quickTextViewer;
	OptionHandler optionHandler;

	/**
	 * Version code stored by the previous run, read before onCreate overwrites the preference; 0
	 * when nothing is stored yet.
	 */
	int iPreviousVersionCode;
	ChronicaApplication chronicaApplication;
	ChronicaMap chronicamap;
	/**
	 * The result codes that interact's "licenceCheckfinished" branch compares against; only these
	 * exact values trigger license_checked_and_not_ok and license_checked_and_ok.
	 */
	private static final int NOT_LICENSED = 0x0231;
	private static final int LICENCED = 0x0100;

	AppEventsLogger facebooklogger;
	/**
	 * Set at the end of init_GUI; onConfigurationChanged needs it because the resize code
	 * dereferences the timeline and the gallery, which do not exist before then.
	 */
	private boolean viewsinitialized = false; // wird auf true gesetzt, wenn nach
	// dem ersten Durchlauf die
	// Dimensionen der views
	// initialisiert wurden
	static AppProperties appprop = AppProperties.getInstance();

	/**
	 * Created in init_GUI only when maps are enabled and stays null otherwise, so every use
	 * outside map-only paths checks for null or for isMapsEnabled.
	 */
	private WorldMap worldmap;
	Layouts layouts;
	/**
	 * Starts as TIMELINE and changes only inside switchViewMode, after the views have been
	 * swapped; onPause passes it on so it is saved.
	 */
	ViewType viewMode = ViewType.TIMELINE;

	public WorldMap getWorldmap() {
		return worldmap;
	}

	ChronicaPreferences chronicapreferences;
	/**
	 * Installed version code from the package manager; it stays 0 if the package lookup fails.
	 */
	int iVersionCode;

	/**
	 * Shared by receiveWikitextForQuickTextViewer, the section switching methods and isLoading: it
	 * holds the current WikiText and the loading flag.
	 */
	QuickTextViewerState quickTextViewerState = new QuickTextViewerState();

	// zeichnet die Timeline nach dem Scrollen neu
	private Handler UpdateTimeline = new Handler() {
		// Passed as UpdateTimeline to the timeline scroll methods so they can ask for a redraw by
		// message. It is created with the activity on the main thread, so the redraw runs on that
		// thread.
		@Override
		public void handleMessage(Message msg) {
			invalidateTimeLine();
		}
	};

	/**
	 * The flag is read back by isLoading. It is cleared once text reaches the viewer, or when the
	 * received wiki text is empty.
	 */
	public void setQuickTextViewerLoading(boolean isLoading) {
		quickTextViewerState.setQuickTextViewerLoading(isLoading);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Can arrive before init_GUI has run, hence the null checks on the cache singleton and the
	 * timeline. Clearing the scaled bitmap map forces the timeline to rescale its images on the
	 * next draw.
	 */
	@Override
	public void onLowMemory() {

		Log.v("DEBUG MEMORY", "reduce Cache");
		LRUCacheManager lru = LRUCacheManager.getInstance();
		if (lru != null && lru.lrucache != null)
			lru.reduceCache();
		if (timeline != null && timeline.getHmScaledBitmaps() != null)
			timeline.getHmScaledBitmaps().clear();
		Log.v("DEBUG MEMORY", "Cache reduced ...");
		super.onLowMemory();
	}

	/**
	 * Runs every time the activity leaves the foreground, so preferences, together with the
	 * current view mode, are saved even if the process is later killed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mainHelper.savepreferences(viewMode);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language is resolved first because resetProperties and Layouts.getInstance both
		// depend on it.
		String deviceLanguage = MainActivityHelperClass.evalAppLanguage(
                BuildConfig.appID, appprop);
		appprop.resetProperties(BuildConfig.appID, deviceLanguage);
		chronicaApplication = ChronicaApplication.getInstance();
		layouts = Layouts.getInstance(getWindowManager().getDefaultDisplay(),
				getResources(), getPackageName(), appprop.getsAppLanguage());

		// Each creation of the activity sets the analytics screen name and sends a hit that starts
		// a new session.
		chronicaApplication.googleanalyticstracker.setScreenName("START CHRONICA");
		chronicaApplication.googleanalyticstracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
		facebooklogger = AppEventsLogger.newLogger(this);
		// Must come before the uncaught exception handler below, which uses mainHelper to format
		// the error and open the error screen.
		mainHelper = new MainActivityHelperClass(this, appprop);

		// Set the default uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			// Replaces the default handler for every thread. It reports the exception to analytics
			// as fatal, opens the error activity with the formatted text, then ends the process
			// with System.exit(0), so the platform's crash dialog does not appear.
			@Override
			public void uncaughtException(Thread thread, Throwable exception) {

				Log.e("ERROR", "OMG! Uncaught Exception!");
				String sError = mainHelper.getExceptionString(exception);
				chronicaApplication.googleanalyticstracker.send(new HitBuilders.ExceptionBuilder().setDescription(sError).setFatal(true).build());
				mainHelper.startactivityError(sError);
				System.exit(0);

			}

		});
		// The Facebook SDK is initialised with the application context, and activateApp then
		// records an app activation event.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		// Depends on Layouts already holding the display density, which the getInstance call above
		// set up.
		chronicamap = new ChronicaMap(Layouts.getfDensityDpi());
		// A permitAll policy stops StrictMode from flagging disk or network calls on the main
		// thread, which is where LoadModule and the helper calls that follow run synchronously.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Window features can only be requested before setContentView, which runs later in
		// init_GUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		chronicapreferences = ChronicaApplication.getChronicapreferences();
		optionHandler = ChronicaApplication.getOptionHandler();

		// An empty value means no version was stored, as on a first run. A stored value that is
		// not numeric would make Integer.valueOf throw.
		if (!chronicapreferences.getPreferenceValue("appversioncode").equals(""))
			iPreviousVersionCode = Integer.valueOf(chronicapreferences.getPreferenceValue("appversioncode"));
		else
			iPreviousVersionCode = 0;

		PackageInfo pInfo;
		try {
			// The new version code is stored right away, after the previous one has been captured.
			// If the package lookup throws, neither iVersionCode nor the preference changes.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			iVersionCode = pInfo.versionCode;
			// Store the new version code
			chronicapreferences.setPreferenceValue("appversioncode", String.valueOf(iVersionCode));
			mainHelper.setiVersionCode(iVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Pixel size in the current orientation. It is written to Layouts before any view is
		// built, because init_GUI and the helper read it from there.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int iScreenHeight = dm.heightPixels;
		int iScreenWidth = dm.widthPixels;

		layouts.setiScreenHeight(iScreenHeight);
		layouts.setiScreenWidth(iScreenWidth);

		// A test build first shows a LanguageDialog; its callbacks, languageDialogPostProcess and
		// languageDialogPostProcessWithProdTestChooser, each call LoadModule. A normal build loads
		// straight away.
		if (MainActivityHelperClass.isTestVersion()) {
			LanguageDialog ld = new LanguageDialog(this, getContext(), appprop);
			ld.showDialog();
		} else {
			LoadModule();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Child activities report back through a "function" extra, and each value selects one action.
	 * Request code 42 bypasses this dispatch and only goes to super. With RESULT_OK, data is
	 * dereferenced without a null check.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode != 42) {
			Bundle extra = data.getExtras();

			if (extra != null) {
				String function = extra.getString("function");
				if (function != null && !function.equals("")) {

					if (function.equals("bookmark")) {

						bookmark(extra);
					} else if (function.equals("setyear")) {
						String sYear = extra.getString("year");
						// The year string is parsed with Integer.valueOf, and the gallery moves to
						// the event nearest that date.
						historygallery.setTonearestDate(HistoryDate.from(Integer.valueOf(sYear), 0, 0));
					} else if (function.equals("readoptions")) {

						// Dropping the scaled bitmaps before reapplying timeline properties makes
						// every image redraw at the new settings.
						timeline.getHmScaledBitmaps().clear();

						timeline.setTimelineProperties();
					} else if (function.equals("jumpmap")) {
						if (worldmap != null
								&& appprop.isMapsEnabled()) {

							String sWikiid = extra.getString("wikiid");
							// "nichts" counts the same as a missing id. bfound works inverted: it
							// stays true while searching and is set false at the first event whose
							// wiki id matches. The view switches to the map whether or not a match
							// was found.
							if (sWikiid != null && !sWikiid.equals("") && !sWikiid.equals("nichts")) {
								boolean bfound = true;
								for (int i = 0; i < HistoryData.getEventSize() && bfound == true; i++) {
									Event event = HistoryData.getEvent(i);
									if (sWikiid.equals(event.getsWikiid())) {

										worldmap.setMapforEvent(event);

										invalidateWorldMap();

										bfound = false;
									}
								}

								switchViewMode(ViewType.WORLDMAP);
							}
						}
					} else if (function.equals("jumptimeline")) {
						String sWikiid = extra.getString("wikiid");
						jumptotimelinewithwikiid(sWikiid);
					} else if (function.equals("showPurchaseAlertBox")) {
						mainHelper.showPurchaseAlertBox(true);
					} else if (function.equals("finish")) {
						// Finishing the activity and then killing the process means no cached
						// singleton state survives into the next launch.
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resizing only happens once the views exist. Before init_GUI, the new metrics are picked up
	 * by the normal build path instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v("Debug orientchange", "in onConfigurationChanged");
		if (viewsinitialized)
			reinit_sizes_after_config_changed();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only ACTION_DOWN is handled. The menu key is swallowed by an empty branch, the search key
	 * opens SearchActivity with request code 0, and the back key gets custom handling unless a
	 * migration is running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {

				} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					Intent intent = new Intent(this, SearchActivity.class);

					this.startActivityForResult(intent, 0);
				}
			} else {
				if (!migrationrunning) {

					// If the last access-history entry is a "textbookmark", the user came from the
					// text viewer, and back reopens that text instead of acting on the current
					// view.
					boolean blastHistoryIsTextbookmark = false;
					if (appprop.alAccessHistory.size() > 0) {
						Bookmark lastbookmark = appprop.alAccessHistory
								.get(appprop.alAccessHistory.size() - 1);
						if (lastbookmark.sType != null
								&& lastbookmark.sType.equals("textbookmark")) {

							blastHistoryIsTextbookmark = true;
						}
					}

					if (!blastHistoryIsTextbookmark) {
						Log.v("KEYCODE_BACK", " in  KEYCODE_BACK");

						// On the timeline, back first leaves date selection mode, otherwise it
						// opens the main menu. Both paths return true, so the back key never
						// closes the activity here.
						if (viewMode == ViewType.TIMELINE) {

							boolean bDateMode = false;
							if (timeline != null)
								if (timeline.yearandselector != null)
									bDateMode = timeline.yearandselector
											.isDateSelectionMode();

							Log.v("KEYCODE_BACK", " in  Timeline");

							if (bDateMode) {
								Log.v("KEYCODE_BACK", " DateSelection Mode");
								timeline.yearandselector.setDateSelectionMode(false);
								invalidateTimeLine();
								Log.v("KEYCODE_BACK", " DateSelection Mode nach invalidate");
								return true;
							} else {
								showMainMenu();

								Log.v("KEYCODE_BACK", " MainMenu.isBactive()");
								return true;
							}
						} else {
							// The world map path follows the same rule as the timeline, but it
							// uses worldmap.yearandselector without a null check.
							if (worldmap.yearandselector.isDateSelectionMode()) {
								Log.v("KEYCODE_BACK", "switchViewMode Timeline");
								worldmap.yearandselector.setDateSelectionMode(false);
								invalidateWorldMap();
							} else {
								Log.v("KEYCODE_BACK", "show Menu in Worldmap");

								showMainMenu();

							}
							return true;
						}
					} else {
						{

							// The entry is removed before the text is reopened, so repeated
							// presses of back walk one step further back through the history each
							// time.
							Bookmark lastbookmark = appprop.alAccessHistory
									.get(appprop.alAccessHistory.size() - 1);
							appprop.alAccessHistory.remove(lastbookmark);
							mainHelper.openTextViewer(lastbookmark.getsWikiid(),
									"", lastbookmark.getsTextType(), lastbookmark
											.getsTextPosition(), lastbookmark
											.getsSection());
							return true;
						}
					}
				}
			}
			// Reached for every other key, and for back while migrationrunning is true; the
			// default handling of back finishes the activity.
			return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);

	}

	/**
	 * Recomputes every size that depends on the screen after a rotation. The order matters:
	 * gallery height first, then timeline height, then buttons and the year selector, which all
	 * read Layouts.
	 */
	private void reinit_sizes_after_config_changed() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iScreenHeight = dm.heightPixels;
		int iScreenWidth = dm.widthPixels;
		layouts.setiScreenHeight(iScreenHeight);
		layouts.setiScreenWidth(iScreenWidth);
		Log.v("DEBUG RESIZE", "iScreenHeight : " + iScreenHeight + " iScreenWidth : " + iScreenWidth);
		// Gallery height is a whole number of tenths of the screen height, using integer division.
		// Example: for an 805 px screen and four tenths, (805 / 10) * 4 = 320 px.
		mainHelper.setiGalleryHeight((iScreenHeight / 10)
				* Layouts.getiAnzahlZehntelGalleryHeight());
		// Pixel pro Zentimeter
		float iScreenHeinDPglevel = (int) (0.5 + 1f / 2.54f
				* Layouts.getfDensityDpi());

		// The gallery is clamped to between 1.8 cm and 3 cm. With 63 px per cm the range is 113 to
		// 189 px, so the 320 px example above becomes 189.
		int imingalleryHeight = (int) (iScreenHeinDPglevel * 1.8);
		int imaxgalleryHeight = (int) (iScreenHeinDPglevel * 3f);

		if (MainActivityHelperClass.getiGalleryHeight() < imingalleryHeight)
			mainHelper.setiGalleryHeight(imingalleryHeight);
		if (MainActivityHelperClass.getiGalleryHeight() > imaxgalleryHeight)
			mainHelper.setiGalleryHeight(imaxgalleryHeight);

		// The timeline gets whatever height the gallery leaves over, so it must be computed after
		// the clamp.
		layouts.setiTimeTableHeight(iScreenHeight
				- MainActivityHelperClass.getiGalleryHeight());
		timeline.settimelinebuttons();

		if (imageAdapter != null)

			imageAdapter
					.init_Sizes(MainActivityHelperClass.getiGalleryHeight());
		ZoomHandler zoomHandler = ZoomHandler.getInstance();

		// Orientation is derived from the pixel dimensions alone, and a square screen counts as
		// landscape.
		if (iScreenHeight > iScreenWidth) {
			zoomHandler.setsOrientation("portrait");
		} else {
			zoomHandler.setsOrientation("landscape");
		}
		zoomHandler.setYear(ActualDate.value());

		// The gallery is stretched to the full width at its new height, and its adapter is
		// notified so the items re-measure against the new height.
		historygallery
				.setLayoutParams(new LinearLayout.LayoutParams(
						iScreenWidth, MainActivityHelperClass.getiGalleryHeight()));

		if (historygallery.getAdapter() != null)
			((BaseAdapter) historygallery.getAdapter()).notifyDataSetChanged();
		historygallery.invalidate();
		if (timeline != null) {

			timeline.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, layouts.getiScreenHeight()));
		}
		// The root layout is fetched again by resource name rather than reusing the field.
		linearLayoutScreen = (LinearLayout) findViewById(getResourceId("main",
				"id"));

		linearLayoutScreen.invalidate();
		invalidateTimeLine();
		linearLayoutScreen.refreshDrawableState();

		int iTimeLineButtonsSize = layouts.getTimeLineButtonsSizeinPixel();
		timeline.yearandselector.isShowwatermark();

		int iTimeTableHeight = layouts.getiTimeTableHeight();

		OptionHandler optionHandler = ChronicaApplication
				.getOptionHandler();

		// The year selector is rebuilt for the new size. On the map it uses the full screen
		// height; on the timeline it uses the timeline height, followed by setTimelineProperties
		// so the timeline picks it up.
		if (appprop.isMapsEnabled()) {

			worldmap.init_screensizes(iScreenWidth, iScreenHeight);
			worldmap.initButtons();

			if (viewMode == ViewType.WORLDMAP) {

				worldmap.yearandselector = null;
				worldmap.yearandselector = new YearAndSelector(iScreenWidth,
						iScreenHeight, appprop.getiYearfrom(),
						appprop.getiYearto(), appprop.sAppType, iTimeLineButtonsSize, optionHandler);

			} else {
				timeline.yearandselector = null;

				timeline.yearandselector = new YearAndSelector(iScreenWidth,
						iTimeTableHeight, appprop.getiYearfrom(),
						appprop.getiYearto(), appprop.sAppType, iTimeLineButtonsSize, optionHandler);
				timeline.setTimelineProperties();

			}
		} else {
			timeline.yearandselector = null;

			timeline.yearandselector = new YearAndSelector(iScreenWidth,
					iTimeTableHeight, appprop.getiYearfrom(),
					appprop.getiYearto(), appprop.sAppType, iTimeLineButtonsSize, optionHandler);
			timeline.setTimelineProperties();

		}
		MainActivityHelperClass.initDemoText();

	}

	/**
	 * Builds the whole screen: content view, gallery, timeline, year selector, and the map when
	 * maps are enabled. It runs from the "finished" and "finished_downloading" branches of
	 * interact and sets viewsinitialized at the end.
	 */
	@TargetApi(16)
	private void init_GUI() {


		// Placeholder size and position only; each show call sets the real box through
		// setQuickTextViewerPosition first.
		quickTextViewer = new QuickTextViewer(this, this);

		quickTextViewer.setPosition(100, 100);
		quickTextViewer.setSize(100, 100);


		// App types starting with "WW2" get an extra font, while the menu font is always loaded.
		// createFromAsset throws if the asset file is missing.
		if (appprop.getsAppType().startsWith("WW2"))
			layouts.setTfww2(Typeface.createFromAsset(getAssets(),
					"fonts/Rem-Blick.ttf"));
		layouts.setMenutypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Old English.ttf"));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String packagename = getPackageName();
		// The layout is resolved by name with getIdentifier, which returns 0 when no resource of
		// that name exists.
		setContentView(getResources().getIdentifier("main", "layout",
				packagename));

		linearLayoutScreen = (LinearLayout) findViewById(getResourceId("main",
				"id"));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iScreenHeight = dm.heightPixels;
		int iScreenWidth = dm.widthPixels;
		ZoomHandler zoomHandler = ZoomHandler.getInstance();
		// The correction is the shorter side divided by the longer side, so it never exceeds 1.
		// Example: a 720×1280 screen gives 720 / 1280 = 0.5625 in either orientation.
		if (iScreenHeight > iScreenWidth) {
			zoomHandler.setFportraitcorrection((((float) iScreenWidth) / (float) iScreenHeight));
		} else {
			zoomHandler.setFportraitcorrection((((float) iScreenHeight) / (float) iScreenWidth));
		}
		// The gallery is added first, so it comes before the timeline, which the "finished" branch
		// appends later.
		historygallery = new HistoryGallery(this);

		linearLayoutScreen.addView(historygallery);
		historygallery.setSpacing(0);
		OptionHandler optionHandler = ChronicaApplication
				.getOptionHandler();
		timeline = new TimelineNew(this, optionHandler);
		timeline.setTimelineProperties();
		// The gallery height has to be set before the timeline height is derived from it on the
		// next line.
		mainHelper.setGalleryHeight();
		int iTimeTableHeight = iScreenHeight - MainActivityHelperClass.getiGalleryHeight();

		layouts.setiTimeTableHeight(iTimeTableHeight);

		timeline.settimelinebuttons();

		// Created after settimelinebuttons, so it takes the button size that matches the new
		// timeline height.
		timeline.yearandselector = new YearAndSelector(iScreenWidth,
				iTimeTableHeight, appprop.getiYearfrom(), appprop.getiYearto(),
				appprop.sAppType, layouts.getTimeLineButtonsSizeinPixel(), optionHandler);

		timeline.setTimelineProperties();

		layouts.setfTimelineYearrange(appprop.getiInitYearRange());
		layouts.setfBalkenbreite(appprop.getiBalkenbreite());
		// Only the stored value "grayblack" turns on night reading mode; any other value, an empty
		// one included, turns it off.
		if (chronicapreferences.getPreferenceValue("textcolor").equals(
				"grayblack"))
			layouts.setBnightreadingmode(true);
		else
			layouts.setBnightreadingmode(false);

		invalidateTimeLine();

		// The map singleton first gets the screen size, a default scale of 2.8 and the app's
		// configured centre. A saved map position, if one exists, then overrides the scale and the
		// centre.
		if (appprop.isMapsEnabled()) {
			MapManager mapManager = MapManager.getInstance();

			mapManager.setiScreenHeight(dm.heightPixels);
			mapManager.setiScreenWidth(dm.widthPixels);

			mapManager.setScalex(2.8f);
			mapManager.setScaley(2.8f);
			mapManager.setShowhistoricalnames(true);

			mapManager.setFpixelperinch(layouts.getfDensityDpi());
			mapManager.centerToLatLong(appprop.getLaltidude(),
					appprop.getLongidude());
			worldmap = new WorldMap(this, optionHandler);

			// zum Laden der zuletzt gespeicherten Position in der worldmap
			MapPosition mp = mainHelper.loadLastMapPosition();
			if (mp != null) {

				mapManager.setScalex(mp.getScale());
				mapManager.setScaley(mp.getScale());
				mapManager.centerTo(mp.getX(), mp.getY());
			}

			// The world map is drawn with a software layer rather than a hardware one.
			worldmap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Sets the timeline's height ahead of time; the view itself is attached to the root later,
		// in the "finished" branch.
		timeline.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, iTimeTableHeight));
		linearLayoutScreen.refreshDrawableState();

		linearLayoutScreen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				System.out.println();
			}
		});
		// From here on, onConfigurationChanged resizes the views.
		viewsinitialized = true;
		MainActivityHelperClass.initDemoText();
	}

	// ///////////////////////////////////////////////////////
	// Load Module: prueft auf Updates und laedt danach die Daten
	// oder zeigt den passenden Dialog
	// ////////////////////////////////////////////////////////
	public boolean LoadModule() {
		// Decision tree: checkforUpdates fills the list of files to update and the remote version,
		// and its result says whether the update server data is usable. If it is not, the app
		// either loads its existing data or shows a message that ends the app. If it is, the
		// method shows the newest-version dialog, a licence check or an update dialog, or loads
		// the data. It returns true on every path.
		chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder().setCategory(
				"LoadModule").setAction("start").setLabel("start LoadModule " + appprop.sAppType).build());
		Log.v("Debug Start : ", "vor Check Updates");

		// MyInt is an out parameter for the remote live version, because checkforUpdates already
		// uses its return value for the other flag.
		MyInt versionCode_remote_liveversion = new MyInt();
		versionCode_remote_liveversion.iValue = 0;
		List<String> listOfFilenamesToUpdate = new ArrayList<String>();
		Boolean versionfileexists = MainActivityHelperClass.doesVersionFileExists(appprop);
		Log.v("Debug Start : ", "vor Check Updates");
		boolean databaseIsWritable = false;
		// Write access to the database is tested only when a version file exists; otherwise false
		// is passed on.
		if (versionfileexists)
			databaseIsWritable = mainHelper.checkisdbwriteable(); // testet
		// Schreibrechte
		// der
		// database
		boolean datacompressionIsavailable = false;
		datacompressionIsavailable = mainHelper.checkforUpdates(
				listOfFilenamesToUpdate, iVersionCode, databaseIsWritable,
				versionCode_remote_liveversion);
		int iversionCode_remote_liveversion = versionCode_remote_liveversion.iValue;

		boolean bDBvalid = false;

        // With maps enabled, a missing version file marks the database invalid without checking
        // it. Without maps, the database file is checked in every case.
        if (appprop.isMapsEnabled()) {
			if (!versionfileexists)
				bDBvalid = false;
			else
				bDBvalid = mainHelper.checkValidDataBase(appprop
						.getsDatabasePath() + appprop.getsDatabasename());
		} else {
			bDBvalid = mainHelper.checkValidDataBase(appprop.getsDatabasePath()
					+ appprop.getsDatabasename());
		}

		if (datacompressionIsavailable) {

			// A newer remote version with no local data asks the user to install the newest app. A
			// "_test" suffix is removed from the package name first, so "a.b_test" becomes "a.b".
			if (iversionCode_remote_liveversion > iVersionCode
					&& !versionfileexists) {

				String spackagename = appprop.getsPackageName();
				if (spackagename.contains("_test")) {
					spackagename = spackagename.replace("_test", "");

				}
				mainHelper.showNewestVersionDialog(spackagename);

			} else {

				if (listOfFilenamesToUpdate.size() > 0) {

					// Pro builds that are not demos run a licence check before updating. The key
					// and salt come from the package name. interact's "licenceCheckfinished"
					// branch receives the same update flag and file list and goes on to the update
					// dialog.
					if (appprop.isBsipro() && !MainActivityHelperClass.isDemoVersion()) {
						try
						// inner try
						{


							String sProductPublicKeyB64=MainActivityHelperClass.getB64(getApplicationContext().getPackageName());
							byte[] salt=MainActivityHelperClass.getSalt(getApplicationContext().getPackageName());

							Sipro.CheckLicense("S", this, this, false,
									versionfileexists, listOfFilenamesToUpdate,salt,sProductPublicKeyB64);

						} // end inner try
						catch (Exception e) {
							// The error text is the localised message, the exception, and at most
							// the first five stack frames, each on its own line.
							String error = MainActivityHelperClass.getStringResourceByName("sipro_error_" + appprop.getsAppLanguage());
							error = error + "\n\n" + e.toString() + "\n";
							int iMaxstack = e.getStackTrace().length;
							if (iMaxstack > 5)
								iMaxstack = 5;

							for (int i = 0; i < iMaxstack; i++)
								error = error + e.getStackTrace()[i] + "\n";
							mainHelper.showErrorDialogBox(error);

						}
					} else

                    {
						mainHelper.showUpdateDialog(versionfileexists,
								listOfFilenamesToUpdate);
					}
				} else if (bDBvalid) // no updates available loading data

				{
					// Diagnostic text about the database directory and file is recorded before
					// connecting, so error reports raised while loading can include it.
					createZusatzInfofuerError();
					MainActivityHelperClass.connectDatabase();
					// App types starting with "WGD" always load. Other types load only if the
					// "visualgroups" table exists, and otherwise get the old-content dialog.
					if (appprop.getsAppType().startsWith("WGD") || appprop.getsAppType().startsWith("WGD_TEST"))
						mainHelper.loadData();
					else if (mainHelper.tableexists("visualgroups"))
						mainHelper.loadData();
					else
						mainHelper.oldContentDialog();


				} else {
					String spackagename = appprop.getsPackageName();
					if (spackagename.contains("_test")) {
						spackagename = spackagename.replace("_test", "");

					}
					mainHelper.showNewestVersionDialog(spackagename);
				}
			}
		} else {
			// No usable update data. With a version file the existing data is loaded as above;
			// without one, the app has no content.
			if (versionfileexists) {
				// kein Update moeglich, das Versionsfile ist vorhanden
				MainActivityHelperClass.connectDatabase();
				if (appprop.getsAppType().startsWith("WGD")  || appprop.getsAppType().startsWith("WGD_TEST"))
					mainHelper.loadData();
				else if (mainHelper.tableexists("visualgroups"))
					mainHelper.loadData();
				else
					mainHelper.oldContentDialog();
			} else {
				// The download state file tells a first start apart from an interrupted download.
				// Both messages end the process when OK is pressed.
				DownloadStateManager dm = new DownloadStateManager(
						appprop.sHistoryBrowserPath);
				if (!dm.isWasinterrupted()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String error = MainActivityHelperClass.getStringResourceByName("erststart_" + appprop.getsAppLanguage());
					builder.setMessage(error);

					builder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							});

					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String error = MainActivityHelperClass.getStringResourceByName("downloadinterrupted_"+ appprop.getsAppLanguage());
					builder.setMessage(error);

					builder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							});

					builder.show();
				}
			}
			return true;
		}

		return true;
	}

	/**
	 * Builds one diagnostic line about the database directory and file: whether each exists,
	 * whether each is writable, and the file size in MiB. The helper keeps the line for later
	 * error reports.
	 */
	public void createZusatzInfofuerError() {

		File datadir = new File(appprop.getsDatabasePath());
		String sDatabaseFile = appprop.getsDatabasePath()
				+ appprop.getsDatabasename();
		String sdirname = appprop.getsDatabasePath();

		File datei = new File(sDatabaseFile);
		String sZusatzInfo = "";
		if (datadir.exists())
			sZusatzInfo = "READ WRITE CHECK : " + sdirname + " exists ";
		else
			sZusatzInfo = "READ WRITE CHECK : " + sdirname + " not exists ";

		if (datadir.canWrite())
			sZusatzInfo = sZusatzInfo + sdirname + " readwrite ";
		else
			sZusatzInfo = sZusatzInfo + sdirname + " read ";
		if (datei.exists())
			sZusatzInfo = sZusatzInfo + sDatabaseFile + " exists ";
		else
			sZusatzInfo = sZusatzInfo + sDatabaseFile + " not exists ";

		if (datei.exists()) {
			// The size is in MiB rounded to one decimal place. Example: 5,505,024 bytes /
			// 1,048,576 = 5.25, which Round with one digit turns into about 5.3.
			sZusatzInfo = sZusatzInfo
					+ " Size : "
					+ HBFunctions.Round((float) ((float) datei.length() / (1024.0 * 1024)), 1);
		}
		if (datei.canWrite())
			sZusatzInfo = sZusatzInfo + sDatabaseFile + " readwrite ";
		else
			sZusatzInfo = sZusatzInfo + sDatabaseFile + " read ";
		sZusatzInfo = sZusatzInfo + "\r\n";

		mainHelper.setsZusatzInfofuerError(sZusatzInfo);
	}

	/**
	 * Called after a download completes. If connecting to or loading the database throws, the
	 * versions file named in appprop is deleted, and then a message appears whose OK button ends
	 * the process.
	 */
	private void loading_after_finished_downloading() {

		facebooklogger.logEvent("DOWNLOAD_FINISHED");

		try {
			MainActivityHelperClass.connectDatabase();
			mainHelper.loadData();

		} catch (Exception e) {
			File logfile = new File(appprop.getsHistoryBrowserPath()
					+ appprop.getsVersionenFile()); // loeschen der
			// Versionendatei
			logfile.delete();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String error = MainActivityHelperClass.getStringResourceByName( "m4_" + appprop.getsAppLanguage());
			builder.setMessage(error);

			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					});

			builder.show();
		}

	}

	/**
	 * Does nothing when the requested mode is already active, or when the map is requested without
	 * maps enabled. Otherwise it shows a wait dialog, empties the root layout, attaches the target
	 * views and redraws them, then sends the dismissal to the helper's handler.
	 */
	public void switchViewMode(ViewType mode) {
		int screenWidth = layouts.getiScreenWidth();
		Log.v("KEYCODE_BACK", "in switchViewMode : sMode : " + mode + " - viewType : " + mode.toString());

		boolean bdialogneedsupdate = true;
		if (!appprop.isMapsEnabled() && mode == ViewType.WORLDMAP)
			bdialogneedsupdate = false;

		String title = MainActivityHelperClass.getStringResourceByName("warten_"
				+ appprop.getsAppLanguage());
		if (bdialogneedsupdate && mode != viewMode) {
			if (mode == ViewType.WORLDMAP && worldmap != null) {


                mainHelper.showWaitDialog(title,title);
				Log.v("KEYCODE_BACK", "vor remove all views");
				linearLayoutScreen.removeAllViews();
				timeline.setVisibility(View.GONE);
				historygallery.setVisibility(View.GONE);
				Log.v("KEYCODE_BACK", "nach remove all views");
				// Leaving the timeline frees its scaled bitmaps, and the map labels are reset
				// before the map rebuilds its GUI.
				timeline.getHmScaledBitmaps().clear();
				worldmap.setAllSiteLabelsDefault();
				worldmap.initGui();
				linearLayoutScreen.addView(worldmap);

				worldmap.setVisibility(View.VISIBLE);

				invalidateWorldMap();
				mainHelper.handlerdismissWaitDialog.sendEmptyMessage(0);

			}
			Log.v("KEYCODE_BACK", "sMode.equals");
			if (mode == ViewType.TIMELINE) {
                mainHelper.showWaitDialog(title,title);
				Log.v("KEYCODE_BACK", "vor remove all views");
				linearLayoutScreen.removeAllViews();
				if (worldmap != null) {
					worldmap.setVisibility(View.GONE);
				}
				Log.v("KEYCODE_BACK", "nach remove all views");
				Log.v("KEYCODE_BACK", "tbl.addView");
				linearLayoutScreen.addView(historygallery);
				linearLayoutScreen.addView(timeline);

				Log.v("KEYCODE_BACK", "invalidate");
				linearLayoutScreen.invalidate();
				Log.v("KEYCODE_BACK", "invalidate 2");
				historygallery.invalidate();
				Log.v("KEYCODE_BACK", "tm.invalidate");
				// The year selector is rebuilt with the stored screen width and timeline height,
				// because the map may have changed the shared state while it was shown.
				timeline.yearandselector = new YearAndSelector(screenWidth, layouts.getiTimeTableHeight(),
						appprop.getiYearfrom(),
						appprop.getiYearto(), appprop.sAppType,
						layouts.getTimeLineButtonsSizeinPixel(), optionHandler);
				timeline.setTimelineProperties();
				timeline.setVisibility(View.VISIBLE);
				historygallery.setVisibility(View.VISIBLE);
				invalidateTimeLine();
				Log.v("KEYCODE_BACK", "nach tm.invalidate");
				mainHelper.handlerdismissWaitDialog.sendEmptyMessage(0);
			}
			// Updated after the views are attached. If the map is requested while worldmap is
			// null, the mode still changes even though no views were swapped.
			viewMode = mode;
			Log.v("KEYCODE_BACK", "nach sViewMode = sMode");
		}
	}

	/**
	 * Looks up the wiki id among events first; on a hit, the gallery jumps to that index. bfound
	 * is inverted here too: true means still searching.
	 */
	public void jumptotimelinewithwikiid(String sWikiId) {
		boolean bfound = true;
		int index = HistoryData.getEventIndex(sWikiId);
		if (index != -1) {
			historygallery.setiActualPosition(index);
			bfound = false;
		}
		if (bfound) {

			for (int iphases = 0; iphases < HistoryData.getPhases()
					.size()
					&& bfound; iphases++) {
				Phase phase = HistoryData.getPhases().get(iphases);
				if (phase.sWikiID.equals(sWikiId)) {

					// A phase with a matching id moves the view to the middle of the phase, using
					// integer division. Example: years 1914 to 1918 give 1914 + 4 / 2 = 1916, and
					// 1000 to 1003 give 1000 + 3 / 2 = 1001.
					int iDiff = phase.getYearto() - phase.getYearfrom();

					int iJumpDate = phase.getYearfrom() + iDiff / 2;

					historygallery
							.setTonearestDate(HistoryDate.from(iJumpDate, 0, 0));
					String title = MainActivityHelperClass.getStringResourceByName( "yearsetaraound_"
							+ appprop.getsAppLanguage());

					Toast.makeText(
							this,
							title
									+ String.valueOf(iJumpDate)
									+ " (Phase "
									+ HistoryData.getPhases().get(iphases).sPhaseTitle
									+ ")", Toast.LENGTH_LONG).show();
					bfound = false;
				}

			}
		}
        // A match always ends on the timeline: the map view is switched away when it is showing,
        // and the timeline is redrawn.
        if (appprop.isMapsEnabled()) {

			if (viewMode == ViewType.WORLDMAP) {

				switchViewMode(ViewType.TIMELINE);
			}
		}

		invalidateTimeLine();
	}

	/**
	 * String-keyed dispatcher used by views, dialogs and loaders. The meaning and order of
	 * passedObjects depend on the key, and a wrong type throws ClassCastException. The "finished"
	 * keys arrive with a null list and never read it. Unknown keys are ignored.
	 */
	public void interact(String sWhat, List<Object> passedObjects) {

		if (sWhat.equals("switchToTimeline")) {

			// The list holds year, month and day as Integers, in that order.
			historygallery.setTonearestDate(HistoryDate.from(
                            (Integer) passedObjects.get(0),
                            (Integer) passedObjects.get(1),
                            (Integer) passedObjects.get(2)));

				switchViewMode(ViewType.TIMELINE);

		} else if (sWhat.equals("Eventdoubleclicked_inWorldMap")) {
			mainHelper.eventdoubleClickedInWorldMap((Event) passedObjects.get(0));

		} else if (sWhat.equals("showsearchdialog")) {

			mainHelper.showsearchdialog();

		}
		else if (sWhat.equals("sendEmail")) {

			mainHelper.sendEmail("Tabelle mit Corrections",(String) passedObjects.get(0));

		} else if (sWhat.equals("exitChronica")) {

			mainHelper.exitChronica(viewMode);
		} else if (sWhat.equals("contact")) {

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello Developer");
			emailIntent.setType("plain/text");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(emailIntent);
		} else if (sWhat.equals("help")) {
			Intent intent = new Intent(this, HelpActivity.class);

			this.startActivityForResult(intent, 0);
		} else if (sWhat.equals("options")) {
			showTimelineOptions();
		} else if (sWhat.equals("bookmark")) {

			bookmark();
		} else if (sWhat.equals("info")) {

			showInfo();
		} else if (sWhat.equals("setToNearestYear")) {

			historygallery.setTonearestDate(HistoryDate.from((Integer) passedObjects.get(0), (Integer)passedObjects.get(1), (Integer)passedObjects.get(2)));
		}

		else if (sWhat.equals("show_article_actual_galleryindex")) {

			// The gallery's selected item id is used as the event index, going through its String
			// form.
			Event actualevent = HistoryData.getEvent(Integer
					.parseInt(String.valueOf(historygallery
							.getSelectedItemId())));
			appprop.alAccessHistory.clear();
			MainActivityHelperClass.showArticle(actualevent);

		}

		else if (sWhat.equals("openTextViewer")) {
			String wikiid = (String) passedObjects.get(0);
			String title = (String) passedObjects.get(1);
			String texttype = (String) passedObjects.get(2);
			mainHelper.openTextViewer(wikiid, title, String.valueOf(texttype),"","");

		}

		else if (sWhat.equals("showPurchaseAlertBox")) {
			Boolean bcachehastobeupdated = (Boolean) passedObjects.get(0);
			mainHelper.showPurchaseAlertBox(bcachehastobeupdated);

		} else if (sWhat.equals("galleryOnFling")) {
			MotionEvent e1 = (MotionEvent) passedObjects.get(0);
			MotionEvent e2 = (MotionEvent) passedObjects.get(1);
			float velocityX = (Float) passedObjects.get(2);
			float velocityY = (Float) passedObjects.get(3);
			// Fling speeds are tripled before they are passed on, so a fling on another view
			// scrolls the gallery further.
			historygallery.onFling(e1, e2, velocityX * 3, velocityY * 3);

		} else if (sWhat.equals("timelinescrolldown")) {
			int distance = (Integer) passedObjects.get(0);
			// The timeline scrolls by the given distance and can request its redraw through the
			// UpdateTimeline handler.
			timeline.timelinescrolldown(
					distance, UpdateTimeline);
		} else if (sWhat.equals("timelinescrollup")) {
			int distance = (Integer) passedObjects.get(0);
			timeline.timelinescrollup(
					distance, UpdateTimeline);
		} else if (sWhat.equals("licenceCheckfinished")) {
			// The first argument is "Allow", "Deny", "Error" or "ApplicationError"; anything else
			// is handled like "Error". "Allow" and "ApplicationError" both go on to the update
			// dialog, and only an "Allow" with LICENCED also records the licence as valid.
			String sResult = (String) passedObjects.get(0);// Allow/Deny
			Integer iResult = (Integer) passedObjects.get(1);
			Boolean thisisautoupdate =  (Boolean) passedObjects.get(2);
			List<String> listOfFilenamesToUpdate = (List<String>) passedObjects.get(3);
			System.out.println("licenceCheckfinished Received");
			if (sResult.equals("Error")) {

				mainHelper.showAlertErrorLicenseCheck(iResult);
			} else if (sResult.equals("Allow")) {
				if (iResult == LICENCED)
					mainHelper.license_checked_and_ok();
                mainHelper.showUpdateDialog(thisisautoupdate, listOfFilenamesToUpdate);

			} else if (sResult.equals("Deny")) {
				if (iResult == NOT_LICENSED)
					mainHelper.license_checked_and_not_ok();
				mainHelper.showAlertNotLicensed(String.valueOf(iResult));

			} else if (sResult.equals("ApplicationError")) {

                mainHelper.showUpdateDialog(thisisautoupdate, listOfFilenamesToUpdate);
			} else {
				mainHelper.showAlertErrorLicenseCheck(iResult);

			}
		} else if (sWhat.equals("finished_downloading")) {

			// After a download the screen is built, and the database properties are read again. If
			// the image extension changes from empty to "jpa", all jpg files are deleted before
			// the data loads.
			init_GUI();

			String oldextension = appprop.sImageExtension;
			appprop.readDBProps();
			String newextension = appprop.sImageExtension;
			if (oldextension.equals("") && newextension.equals("jpa")) {
				mainHelper.delete_all_jpg();
			}
			loading_after_finished_downloading();
		} else if (sWhat.equals("finished")) {

			// After data has loaded: the gallery adapter is attached, and the start date from
			// preferences sets both ActualDate and the gallery. When maps are enabled, the map
			// follows that date and opens if the last view was "worldmap" or this is a demo build.
			init_GUI();
			timeline.getHmScaledBitmaps().clear();
			int resid = getResourceId("roundedback", "layout");
			imageAdapter = new ImageAdapterSCard(this, appprop, layouts,
					MainActivityHelperClass.getiGalleryHeight(), resid);

			historygallery.setAdapter(imageAdapter);

			String smaintextviewmode = chronicapreferences
					.getPreferenceValue("lastview");
			HistoryDate date = mainHelper.getStartDatefromPreferences();
			ActualDate.setDate(date);
			historygallery.setTonearestDate(date);

            if (appprop.isMapsEnabled()) {
				MapManager mapmanager = MapManager.getInstance();
				mapmanager
						.gotoEventIndex(ActualDate.value());
				if (smaintextviewmode
						.equalsIgnoreCase("worldmap")) {
					mapmanager.setscreencoords();
					switchViewMode(ViewType.WORLDMAP);
				}
				if (MainActivityHelperClass.isDemoVersion()){
					mapmanager.setscreencoords();
					switchViewMode(ViewType.WORLDMAP);

				}

			}

			int screenWidth = layouts.getiScreenWidth();
			int screenHeight = layouts.getiScreenHeight();
			ZoomHandler zoomHandler = ZoomHandler.getInstance();
			if (screenHeight > screenWidth) {
				zoomHandler.setsOrientation("portrait");
			} else {
				zoomHandler.setsOrientation("landscape");
			}

			// The timeline is added only if it cannot already be found in the window; addView
			// throws when a child already has a parent.
			if (findViewById(timeline.getId()) == null) {
				linearLayoutScreen.addView(timeline);
			}
			invalidateTimeLine();

		}else if (sWhat.equals("loadModule")) {
			LoadModule();

		} else if (sWhat.equals("galleryleft")) {
			galleryLeft((Integer) passedObjects.get(0));
		} else if (sWhat.equals("galleryright")) {
			galleryRight((Integer) passedObjects.get(0));
		} else if (sWhat.equals("switchViewMode")) {
			// Only the exact string "WorldMap" selects the map; any other value selects the
			// timeline.
			switchViewMode("WorldMap".equals(passedObjects.get(0)) ? ViewType.WORLDMAP : ViewType.TIMELINE);
		}
	}

	/**
	 * Timeline touch coordinates are relative to the timeline, which sits below the gallery, so y
	 * is shifted by the gallery height. Example: a 160 px gallery and a touch at y = 40 place the
	 * box for y = 200. The passed MotionEvent itself is changed.
	 */
	@Override
	public void showWikiQuickText(IEventPhase event, MotionEvent mEvent, ViewType viewType) {
		MotionEvent mEvent2 = mEvent;

		if (viewType.equals(ViewType.TIMELINE)) {
			float galleryhoehe = MainActivityHelperClass.getiGalleryHeight();
			float y = mEvent2.getY();
			float x = mEvent2.getX();
			mEvent2.setLocation(x, y + galleryhoehe);
		}

		setQuickTextViewerPosition(mEvent2);

		showWikiQuickText(event);


	}

	private void showWikiQuickText(IEventPhase event) {
		// Underscores in the title become spaces, so "Battle_of_X" is shown as "Battle of X".
		String title = event.getTitle().replace("_", " ");
		mainHelper.showEventTextInQuickTextviewer(this, event.getWikiId(), title);
		quickTextViewer.setVisible(true);
	}

	@Override
	public void showWikiQuickText(IEventPhase event, BoxPosition boxPosition) {
		// Unlike the touch variant, this one shows the title exactly as given.
		setQuickTextViewerPosition(boxPosition);
		mainHelper.showEventTextInQuickTextviewer(this, event.getWikiId(), event.getTitle());
		quickTextViewer.setVisible(true);
	}

	@Override
	public void showSummeryQuickText(String sTitle, String sText, BoxPosition boxPosition) {
		setQuickTextViewerPosition(boxPosition);
		mainHelper.showSummaryTextInQuickTextviewer(this, sTitle, sText);
		quickTextViewer.setVisible(true);
	}

	/**
	 * Opens the full text viewer at the section currently selected in the quick viewer: the
	 * section name is passed as the title and the section index as a string.
	 */
	@Override
	public void openBookFromQuickTextViewerState() {
		WikiText wikitext = quickTextViewerState.getWikiText();
		WikiSection section = wikitext.getWikisections().get(wikitext.getSelectedSection());
		int selectedsection = wikitext.getSelectedSection();


		mainHelper.openTextViewer(wikitext.getWikiid(),
				section.getSectionName(), wikitext.getTextType().getId(),"",String.valueOf(selectedsection));
	}

	@Override
	public void quickTextViewerNextSection() {
		quickTextViewerSwitchSection(+1);
	}

	/**
	 * Moves the selected section by the offset. No bounds check is done here;
	 * updateQuickTextViewer disables the previous or next buttons when no neighbour exists. A
	 * section with no formatted text yet is loaded by the helper with this activity as the
	 * delegate.
	 */
	private void quickTextViewerSwitchSection(int i) {
		WikiText wikitext = quickTextViewerState.getWikiText();
		wikitext.setSelectedSection(
				wikitext.getSelectedSection() + i);

		WikiSection next = wikitext.getWikisections().get(
				wikitext.getSelectedSection());
		if (next.getFormattedText().isEmpty()) {
			MainActivityHelperClass.loadTextAndDelegate(this, wikitext);

		} else {
			updateQuickTextViewer(wikitext);

		}
	}

	@Override
	public void quickTextViewerPreviousSection() {
		quickTextViewerSwitchSection(-1);
	}

	@Override
	public void showWikiQuickText(String wikiid) {
		mainHelper.showEventTextInQuickTextviewer(this,
				wikiid, "");
		quickTextViewer.setVisible(true);
	}

	/**
	 * The wiki reference comes from the theme of the first MapDef, so the list must not be empty.
	 * The map is redrawn before the viewer becomes visible.
	 */
	@Override
	public void showWikiQuickTextForCountry(List<MapDef> mapDefs, String label, MotionEvent me) {
		MotionEvent mEvent2 = me;

		setQuickTextViewerPosition(mEvent2);

		String wikiref = mainHelper.getWikireferenceFromTheme(mapDefs.get(0).getsTheme());
		mainHelper.showEventTextInQuickTextviewer(this,
				wikiref, label);
		invalidateWorldMap();
		quickTextViewer.setVisible(true);
	}

	@Override
	public void countryDoubleClicked(
			List<MapDef> soArrayOfMapDefs, MotionEvent oMotionEvent) {

		// Only the theme of the first MapDef in the list is used.
		mainHelper.countryDoubleclickedInWorldMap(soArrayOfMapDefs.get(0).getsTheme());

	}

	/**
	 * The box calculator turns the touch point into a rectangle, whose width and height become the
	 * viewer size. Example: a rectangle from (50,100) to (450,500) gives a 400×400 box at
	 * (50,100).
	 */
	private void setQuickTextViewerPosition(MotionEvent event) {
		Rect pos = BoxPositionCalculator.getPosition(
				event.getX(), event.getY(), this);
		quickTextViewer.setSize(pos.right - pos.left, pos.bottom
				- pos.top);
		quickTextViewer.setPosition(pos.left, pos.top);
	}

	private void setQuickTextViewerPosition(
			BoxPosition boxPosition) {
		// SAMEASBEFORE keeps the size and position the viewer already has.
		if (
				boxPosition != BoxPosition.SAMEASBEFORE) {
			Rect pos = BoxPositionCalculator.getPosition(this,
							boxPosition);

			quickTextViewer.setSize(pos.right - pos.left, pos.bottom
					- pos.top);
			quickTextViewer.setPosition(pos.left, pos.top);
		}
	}

	@Override
	public void hideQuickTextViewer() {
		quickTextViewer.hideDialog();
	}

	/**
	 * getIdentifier returns 0 for an unknown name; -1 comes back only if the lookup throws.
	 */
	@Override
	public int getResourceId(String pVariableName, String pResourcename) {
		try {
			return getResources().getIdentifier(pVariableName, pResourcename,
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public Bitmap getBitMapResource(String sName, String sType) {
		int resid = getResourceId(sName, sType);
		// decodeResource returns null when the id cannot be decoded as an image.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid);
		return bmp;
	}

	@Override
	public void invalidate() {
		invalidateTimeLine();
		invalidateWorldMap();
	}

	private void invalidateTimeLine() {
		if (timeline != null)
			timeline.invalidate();
	}

	private void invalidateWorldMap() {
		if (worldmap != null && appprop.isMapsEnabled())
			worldmap.invalidate();
	}

	public void textForQuicktextviewer(String textfromdbtabeleforwiki,
			String title) {
		// Setting the text ends the loading state, and then the viewer, timeline and map are all
		// redrawn.
		quickTextViewer.setText(textfromdbtabeleforwiki,
				title);

		setQuickTextViewerLoading(false);
		quickTextViewer.invalidate();
		invalidate();

	}

	@Override
	public void receiveWikitextForQuickTextViewer(WikiText wikiText) {
		// The state is stored even when the text is empty; an empty text clears the loading flag
		// and hides the viewer instead of showing it.
		quickTextViewerState.setWikiText(wikiText);
		if (!wikiText.isEmpty()) {
			updateQuickTextViewer(wikiText);
			invalidate();
		} else {
			setQuickTextViewerLoading(false);
			invalidate();
			hideQuickTextViewer();
		}
	}

	private void updateQuickTextViewer(WikiText wikiText) {
		WikiSection wikisection = wikiText.getSection(wikiText
				.getSelectedSection());
		textForQuicktextviewer(wikisection.getFormattedText(),
				wikisection.getSectionName());
		// A null neighbour from the helper disables that direction's buttons; otherwise the
		// buttons are labelled with the neighbour's section name.
		WikiSection prevText = QuickTextViewerHelper
				.getPreviousSection(wikiText);
		WikiSection nextText = QuickTextViewerHelper.getNextSection(wikiText);
		quickTextViewer.setTitle(wikiText.getTitle());
		if (prevText == null) {
			quickTextViewer.enablePreviousButtons(false);
		} else {
			quickTextViewer.enablePreviousButtons(true);
			quickTextViewer.setPreviousButtonTexts(prevText.getSectionName());
		}
		if (nextText == null) {
			quickTextViewer.enableNextButtons(false);
		} else {
			quickTextViewer.enableNextButtons(true);
			quickTextViewer.setNextButtonTexts(nextText.getSectionName());
		}
	}

	@Override
	public void galleryLeft(int time) {
		// The gallery moves one item by feeding it a synthetic D-pad key, and the animation
		// duration is set first so the step takes the given time.
		historygallery.setAnimationDuration(time);
		historygallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(0, 0));
	}

	@Override
	public void galleryRight(int time) {
		historygallery.setAnimationDuration(time);
		historygallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
				new KeyEvent(0, 0));
	}

	@Override
	public boolean isLoading() {
		return quickTextViewerState.isQuickTextViewerLoading();
	}

	@Override
	public void galleryOnItemClickListener(int position) {
		// The access history is cleared on each click. Clickable events open their article, while
		// any other event shows the purchase alert.
		Event actualevent = HistoryData.getEvent(position);
		appprop.alAccessHistory.clear();
		if (actualevent.isBclickable()) {
			MainActivityHelperClass.showArticle(actualevent);
		} else
			mainHelper.showPurchaseAlertBox(true);
	}

	@Override
	public void galleryOnItemSelected(int position) {
		// Selecting a gallery item makes its date the current date, moves the map to it when maps
		// are enabled, and then takes the timeline year range from the zoom handler for that year.
		Event event = HistoryData.getEvent(position);
		ActualDate.setDate(event.getEventDate());
		if (appprop.isMapsEnabled())
			worldmap.setMapforEvent(event,position);
		 ZoomHandler zoomHandler = ZoomHandler.getInstance();
		 zoomHandler.setYear(ActualDate.value());
		 layouts.setfTimelineYearrange(zoomHandler.getfTimelineYearRange());
		 invalidateTimeLine();
	}

	@Override
	public void switchView(ViewType viewType) {
		switchViewMode(viewType);


	}

	/**
	 * Restores a bookmark of type "timeline", "textbookmark" or "worldmap"; any other type, a
	 * missing one included, does nothing. Missing text fields become empty strings, but section
	 * may stay null.
	 */
	public void bookmark(Bundle bundle) {
		String wikiid = bundle.getString("wikiid");
		String type = bundle.getString("type");

		String texttype = bundle.getString("texttype");
		if (texttype == null)
			texttype = "";
		if (type == null)
			type = "";

		String title = bundle.getString("title");
		if (title == null)
			title = "";

		String position = bundle.getString("position");
		if (position == null)
			position = "";
		String section = bundle.getString("section");

		if (position == null)
			position = "";
		if (type.equals("timeline")) {
			switchViewMode(ViewType.TIMELINE);
			String spos = bundle.getString("timelinepos");
			// The stored timeline position is applied only if it is numeric, before jumping to the
			// bookmarked wiki id.
			boolean bnumeric = HBFunctions.isNumeric(spos);
			if (bnumeric)
				timeline.fTimelineYPosition = Float.parseFloat(spos);
			jumptotimelinewithwikiid(wikiid);
		} else if (type.equals("textbookmark")) {
			mainHelper.openTextViewer(wikiid, title, texttype, position, section);
		} else if (type.equals("worldmap")) {
			String sposx = bundle.getString("posx");
			String sposy = bundle.getString("posy");
			String sscale = bundle.getString("scale");
			String syear = bundle.getString("year");
			String smonth = bundle.getString("month");

			// The map centre and scale are applied only when all three values are numeric, and the
			// date only when both year and month are. In every case the view switches to the map
			// afterwards.
			boolean bnumeric = HBFunctions.isNumeric(sposx);
			bnumeric = bnumeric && HBFunctions.isNumeric(sposy);
			bnumeric = bnumeric && HBFunctions.isNumeric(sscale);
			if (bnumeric) {
				int iposx = Integer.parseInt(sposx);
				int iposy = Integer.parseInt(sposy);
				float fscale = Float.parseFloat(sscale);
				Log.v("DEBUG BOOKMARK", "Setze Mapprops : " + iposx + " / " + iposy + " / " + fscale);
				
				MapManager.getInstance().setScalex(fscale);
				MapManager.getInstance().setScaley(fscale);
				MapManager.getInstance().centerTo(iposx,iposy);
				
			}
			bnumeric = HBFunctions.isNumeric(syear);
			bnumeric = bnumeric && HBFunctions.isNumeric(smonth);
			if (bnumeric) {
				ActualDate.setDate(Integer.parseInt(syear),
						Integer.parseInt(smonth));
				MapManager.getInstance().gotoEventIndex(ActualDate.value());				
			}
			switchViewMode(ViewType.WORLDMAP);
			invalidateWorldMap();
		}
	}

	/**
	 * Runs a series of manual checks on date arithmetic, creating a folder in the files directory,
	 * string cleanup and loading a world cache from the database, writing the results to the log
	 * and stdout. It then ends the process with System.exit(0).
	 */
	public void unittest() {

		HistoryDate hd = new HistoryDate(500, 1, 1);
		Log.v("DEBUG_DATE", "vorher" + hd);

		hd.add10Year();
		Log.v("DEBUG_DATE", "nachher" + hd);

		// Testen ob getfilesdir funktioniert
		String sXdir = this.getFilesDir().getAbsolutePath();
		File mydir = new File(sXdir + "/mydir");
		mydir.mkdir();
		mydir.mkdirs();
		if (mydir.exists())
			Log.v("DEBUG_FOLDER", "exists");
		else
			Log.v("DEBUG_FOLDER", "does not exist");

		long itimezone = HistoryDate.getGregCal(1943, 12, 15).getTimeInMillis();

		long inew = 6 + itimezone / 14;
		Log.v("DEBUG_HD", "inew : " + inew);

		int iActualDaynumber = new HistoryDate(1943, 12, 15).getDayId();

		Calendar calculateddate = Calendar.getInstance();
		calculateddate.setTimeInMillis(itimezone);
		int iyear = calculateddate.get(Calendar.YEAR);
		int imonth = calculateddate.get(Calendar.MONTH) + 1;
		int iday = calculateddate.get(Calendar.DATE);

		HistoryDate hd2 = new HistoryDate(1943, 12, 15);

		Log.v("DEBUG_HD", "hd : " + hd2);

		System.out.println(hd2);

		HistoryDate newhd = HistoryDate.getHistoryDateFromDayId(iActualDaynumber);

		System.out.println(newhd);

		Log.v("DEBUG_HD", "newhd : " + newhd);

		String sextension = appprop.getsImageExtension();
		System.out.println(sextension);

		String sInhalt = _TESTCLASS.getmyString();

		System.out.println(sInhalt);
		String sResult = HBFunctions
				.sWegmitunerwuenschtenZeichen("\u00c3\u00b6\u00c3\u00a4\u00c3\u00bc");

		System.out.println("sResult : " + sResult);

		HistoryDate dat = new HistoryDate();
		dat.setDate(-3000, 1, 1);
		Log.v("DEBUGDATE", "Orig Date" + dat.getYear());
		dat.minus100Year();
		Log.v("DEBUGDATE", "New Date" + dat.getYear());

		getApplicationContext().getPackageName();

		// Testen ob der Weltkarten-Cache aus der Datenbank geladen werden kann
		MyLong lastchange = new MyLong();
		MainActivityHelperClass.connectDatabase();
		// Loads a cached object by key, casts it to WorldCache, converts the first stored path and
		// logs whether that path is empty.
		Object cacheObject = DatabaseFunctions.getCachefromDb("world_kontinente_1650_-50_2500_800", lastchange);
		if (cacheObject != null) {
			WorldCache worldcache = (WorldCache) cacheObject;
			ChronicaBuffer.convertToAndroidPath(((Cpath) worldcache.getAlPathes().get(0)).path);
			if (worldcache != null) {
				Log.v("DEBUG PATH", "Path geladen : " + ((Cpath) worldcache.getAlPathes().get(0)).getSID());
				if (ChronicaBuffer.isAndroidPathEmpty(((Cpath) worldcache.getAlPathes().get(0)).path)) {
					Log.v("DEBUG PATH", "Path is empty : ");
				} else {
					Log.v("DEBUG PATH", "Path is NOT empty : ");
					Log.v("DEBUG PATH",
							"Path is NOT empty size : " + ((Cpath) worldcache.getAlPathes().get(0)).path.actions.size());
				}
			}
		}
		Log.v("DEBUG PATH", "fertig unittest ! ");
		System.exit(0);

		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, 70);
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.ERA, 0);
		System.out.println(cal.toString());
		cal.add(Calendar.YEAR, -2);
		System.out.println(cal.toString());
		


		mainHelper = new MainActivityHelperClass(this, appprop);
		appprop.resetProperties("WGD", "en");
		MainActivityHelperClass.connectDatabase();
		ArrayList<Phase> p = mainHelper.getPhasesfromDB_for_Timeline();
		Log.v("UNITTEST loadphases", "Anzahl Phasen : " + p.size());
		Log.v("UNITTEST loadphases", "Anzahl Phasen : " + p.get(0).toString());
		mainHelper.cacheEventsPhases(new ArrayList<Event>(),
				new ArrayList<Event>(), p);
		Log.v("UNITTEST chachephases", "Phases gecached : ");
		mainHelper.loadEventsPhasesfromCache(true);
        System.exit(0);

	}

	/**
	 * The dialog reports back through optionDialogPostProcess.
	 */
	public void showTimelineOptions() {


		TimelineOptionDialog dialog = new TimelineOptionDialog(this,optionHandler);
		dialog.showDialog();
	}

	/**
	 * After options change, the timeline properties are reapplied, both views are redrawn, and
	 * cached timeline bitmaps are cleared so the images are rebuilt at the new settings.
	 */
	@Override
	public void optionDialogPostProcess() {
		timeline.setTimelineProperties();
		invalidateTimeLine();
		invalidateWorldMap();

		timeline.clearBitmapCache();

	}

	@Override
	public void mainMenuCallBackInfo() {
		showInfo();
	}

	@Override
	public void mainMenuCallBackExit() {
		mainHelper.exitChronica(viewMode);
	}

	@Override
	public void mainMenuCallBackContact() {
		showContact();
	}

	@Override
	public void mainMenuCallBackOptions(ViewType viewType) {
		// Which options dialog opens depends on the view type the main menu passes in: timeline
		// options, or map options otherwise.
		if (viewType == ViewType.TIMELINE) {
			showTimelineOptions();
		} else
			new MapOptionDialog(this,this,optionHandler).showDialog();
	}

	@Override
	public void mainMenuCallBackHelp() {
		showHelp();
	}

	@Override
	public void mainMenuCallBackBookmark() {
		bookmark();
	}

	/**
	 * Hands the gallery's selected event to the bookmark screen. On the map it adds the map
	 * centre, the scale and the current date; otherwise it adds the timeline scroll position and
	 * the event's date. Request code 1 sends the result back to onActivityResult.
	 */
	public void bookmark() {
		Intent intent = new Intent(this, BookmarkActivity.class);

		Event event = HistoryData.getEvent(historygallery.getSelectedItemPosition());
		intent.putExtra("wikiid", event.getsWikiid());
		intent.putExtra("titel", event.getsEventTitle());

		if (appprop.isMapsEnabled() && viewMode ==  ViewType.WORLDMAP) {
			MapManager mapmanager = MapManager.getInstance();

			intent.putExtra("type", "worldmap");
			intent.putExtra("posX", String.valueOf(mapmanager
					.getiXCenter()));
			intent.putExtra("posY", String.valueOf(mapmanager
					.getiYCenter()));
			intent.putExtra("scalemap", String.valueOf(mapmanager.getScalex()));
			HistoryDate date = ActualDate.value();
			intent.putExtra("year", String.valueOf(date.getYear()));
			intent.putExtra("month", String.valueOf(date.getMonth()));
			intent.putExtra("date", date.getDateLabelShort());
		} else {
			intent.putExtra("type", "timeline");
			intent.putExtra("timelinepos", String.valueOf(
					timeline.fTimelineYPosition));
			HistoryDate date = event.getEventDate();
			intent.putExtra("year", String.valueOf(date.getYear()));
			intent.putExtra("month", String.valueOf(date.getMonth()));
			intent.putExtra("date", date.getDateLabelShort());
		}

		this.startActivityForResult(intent, 1);

	}

	public void showInfo() {

		Intent intent = new Intent(this, InfoActivity.class);

		this.startActivityForResult(intent, 1);
	}

	public void showMainMenu() {


        // The menu gets the current view mode, which it passes back to mainMenuCallBackOptions.
        MainMenuDialog mm = new MainMenuDialog(this,this,viewMode);
        mm.showDialog();

	}

	public void showHelp() {

		Intent intent = new Intent(this, HelpActivity.class);
		this.startActivityForResult(intent, 1);
	}

	public void showContact() {
		// An ACTION_SEND intent with a fixed recipient and subject; startActivity throws
		// ActivityNotFoundException if no app handles it.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "developer@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello Developer");
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");

		startActivity(emailIntent);
	}

	/**
	 * Language resources are initialised again and the properties reset for app id "WG" in the
	 * chosen language before loading restarts.
	 */
	@Override
	public void languageDialogPostProcess(String chosenLanguage) {
		Layouts.initLanguage(getResources(), getPackageName(), chosenLanguage);
		appprop.resetProperties("WG", chosenLanguage);
		LoadModule();
	}
	@Override
	public void languageDialogPostProcessWithProdTestChooser(String chosenLanguage, String selectedUpdateTyp) {
		LanguageHelper.setSimulatedDeviceLanguage(chosenLanguage);

        Log.v("DEBUG_resetProperties"," BuildConfig.appID:"+BuildConfig.appID);
		// "_TEST" is removed from the build's app id and added back only when "Production Test" is
		// chosen. Example: "ABC_TEST" becomes "ABC", or "ABC_TEST" again for that choice.
		String appID = BuildConfig.appID.replace("_TEST", "");

		Layouts.initLanguage(getResources(), getPackageName(), chosenLanguage);
		if (selectedUpdateTyp.equalsIgnoreCase("Production Test"))

			appprop.resetProperties(appID + "_TEST", chosenLanguage);

		else

			appprop.resetProperties(appID, chosenLanguage);

		LoadModule();
	}


	/**
	 * Creates the storage directories before starting the update; the resume variant below passes
	 * true instead of false.
	 */
	@Override
	public void downloadDialogPostProcessStartOffline(List<String> updateItems) {
		chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder()
				.setCategory("UpdateDialog").setAction("start").setLabel("start Button im UpdateDialog").build());
		MainActivityHelperClass.createDirsonSdCard();
		mainHelper.doUpdates(updateItems,false);
	}

	@Override
	public void downloadDialogPostProcessCancel() {
		// Cancelling the download dialog ends the process at once.
		System.exit(0);
	}
	@Override
	public void downloadDialogPostChooseLanguage(String chosenLanguage) {
		// Properties are reset with the build's app id in the new language, and LoadModule runs
		// again.
		appprop.resetProperties(BuildConfig.appID, chosenLanguage);
		LoadModule();
	}

	@Override
	public void downloadDialogPostProcessResume(List<String> updateItems) {
		chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder()
				.setCategory("UpdateDialog").setAction("start").setLabel("start Button im UpdateDialog").build());
		MainActivityHelperClass.createDirsonSdCard();
		mainHelper.doUpdates(updateItems,true);
	}
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void loadDataFinished() {
		// Sends the loader's completion into the "finished" branch of interact, which builds and
		// fills the screen.
		interact("finished", null);
	}

	@Override
	public void downloadFinished() {
		// Sends the end of a download into the "finished_downloading" branch, which rereads the
		// database properties and then loads the data.
		interact("finished_downloading", null);
	}
}
