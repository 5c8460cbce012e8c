/*
 * Shows either one article's text, a section at a time, or a year/month overview in a WebView,
 * reading both from the local SQLite history database. onCreate reads the intent extras, styles
 * the toolbar and then calls loadDataUebersicht for an overview or showTextforEvent for an
 * article. showTextforEvent builds the page on a worker thread into the static sHTML and calls
 * refreshTextViewer, whose message reaches the ShowHTMLinWebview handler on the UI thread; that
 * handler loads sHTML and labels the Previous/Next buttons. Links with the "chronica:" scheme
 * navigate inside the activity and first push the current view onto appprop.alAccessHistory, which
 * onKeyDown pops on Back. sHTML must be fully written before the message is sent, because the
 * handler reads the static field rather than the message.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextLink;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextVersionType;
import ixmetec.library.Layouts;

/**
 * Activity that renders texts and overviews; its navigation state lives in the String fields below
 * and in the shared appprop.alAccessHistory list.
 */
public class TextViewerActivity extends Activity {

	// Variable zum Fangen des Aufrufs für die Suche

	private static final int SEARCH_MENU_ID = Menu.FIRST;

	/**
	 * Root layout; the button toolbar is removed from it when an overview is shown.
	 */
	private LinearLayout textviewerlayout;
	/**
	 * Holder for the search widgets that search() adds; the close button empties it again.
	 */
	private LinearLayout container;

	LinearLayout linearLayout;
	private Button buttonNachher;
	private Button buttonVorher;
	private ImageButton imgbuttonworldmap;
	private ImageButton imgbuttontextsearch;
	private ImageButton imgbuttontimeline;
	private ImageButton imgbuttonbookmark;
	private Button nextButton;
	private Button closeButton;
	private EditText findBox;
	private WebView webview;
	Context cRoot;

	ProgressDialog progressBar;
	/**
	 * Instance initializers can use appprop because static fields are initialized when the class
	 * loads, before any instance exists.
	 */
	final String language = appprop.getsAppLanguage();
	final String sVersionType = appprop.getsAppType();
	WikiTextFunctions wikitextfunctions = new WikiTextFunctions();
	AppEventsLogger facebooklogger;

	/**
	 * Toggled by the debug button; when true, loadDataFromDebugButton shows the raw stored
	 * wikitext instead of the processed HTML.
	 */
	boolean bdebugmode = false;
	HtmlManipulator htmlmanip = new HtmlManipulator();
	/**
	 * Section titles that getBigWikiText leaves out of subsections; filled once by
	 * init_HiddenSections and matched exactly, including case.
	 */
	ArrayList<String> alHiddenSections = new ArrayList<String>();
	/**
	 * The article currently loaded; showTextforEvent reuses it when the same wikiid is requested
	 * again and only changes the selected section.
	 */
	WikiText wikitext;
	/**
	 * Section numbers of the loaded article in display order; the worker in showTextforEvent
	 * rebuilds it and the debug button indexes it by sectionNumber.
	 */
	ArrayList<Integer> alSortOrders;
	ChronicaApplication chronicaApplication;
	int iOrientation;

	/**
	 * Pixel size from DisplayMetrics; setButtonProps derives the button widths from screenWidth.
	 */
	int screenHeight = 0;
	int screenWidth = 0;

	/**
	 * True while the search widgets are shown, so search() does not add a second set.
	 */
	boolean btestsearchactiv = false;

	String sWikiID = "";
	String sTextType = "";
	String sTitle = "";
	String sPosition = "";
	String sSection = "";
	String sYear = "";
	String sMonth = "";
	String sDay = "";
	String sLat = "";
	String sLong = "";
	/**
	 * Map position values that are only read from a bookmark result and passed on.
	 */
	String sPosX = "";
	String sPosY = "";
	String sScale = "";
	/**
	 * Section index taken from the intent or from a history entry; Previous and Next change
	 * wikitext's selected section, not this field.
	 */
	int sectionNumber = 0;
	/**
	 * "blackwhite" or "" selects the light theme in onCreate; any other value selects the dark
	 * theme, and "grayblack" also wraps debug text in a gray font.
	 */
	String sTextColor = "blackwhite";

	/**
	 * Read connection shared by all queries here, assigned in onCreate before any query runs.
	 */
	static SQLiteDatabase historydbConnection;

	/**
	 * Image size passed to the HTML builders; setWebViewProps overwrites it from the text-size
	 * option in onCreate.
	 */
	static int imageSizeintext = 120;

	/**
	 * Page HTML shared between the worker threads that write it and the handler that loads it into
	 * the WebView.
	 */
	static String sHTML = "";
	static AppProperties appprop = AppProperties.getInstance();// ZENTRAL
	static HBFunctions hbFunctions = new HBFunctions();

	/**
	 * Fills image data into the given links in place. The link values are joined into a quoted
	 * list for an SQL IN clause, with single quotes doubled; for example the links A and O'Neil
	 * give 'A','O''Neil'. Type "1" looks the links up as events, type "0" as phases, and type "2"
	 * or any other value leaves the links unchanged.
	 */
	public static void getLinkInfos(List<TextLink> all_Links, String sType) {

		String linkliste = "";
		for (int i = 0; i < all_Links.size(); i++) {
			linkliste += "'" + all_Links.get(i).getLinkValue().replace("'", "''") + "'";

			if (all_Links.size() > i + 1) {
				linkliste += ",";
			}

		}

		// Treffer bei Events
		if (!sType.equals("2")) {
			if (sType.equals("1")) {
				String sSQL = "select wikiid,image from historyevents where wikiid in (" + linkliste + ")";

				// For app types starting with "WGD", only events whose computed year expression
				// lies between 1600 and 1800 are matched.
				if (appprop.getsAppType().startsWith("WGD")) {
					sSQL += " and  (year-(rowid/5)+(rowid/2)) >=1600 and  (year-(rowid/5)+(rowid/2)) <=1800 ";
				}

				Cursor cr = historydbConnection.rawQuery(sSQL, null);
				if (cr != null) {
					if (cr.getCount() > 0) {
						cr.moveToFirst();

						while (!cr.isAfterLast()) {
							String str_wikiid = cr.getString(0);
							String str_url = cr.getString(1);

							for (int i = 0; i < all_Links.size(); i++) {

								// An event row matches a link either by its display text or by its
								// value, and every matching link is updated, so one row can mark
								// several links.
								if (all_Links.get(i).getLinkAnzeige().equals(str_wikiid)
										|| all_Links.get(i).getLinkValue().equals(str_wikiid)) {
									all_Links.get(i).setsImage(str_url);
									all_Links.get(i).setbChronicaArticelvorhanden(true);
								}
							}
							cr.moveToNext();
						}
					}
					cr.close();
				}

			} else if (sType.equals("0")) {
				// Phase rows match only the display text, and only the image is set; the article
				// flag stays unchanged.
				String sSQL = "select image,wikiid from historyphases where wikiid in (" + linkliste + ")";

				Cursor cr = historydbConnection.rawQuery(sSQL, null);
				if (cr != null) {
					if (cr.getCount() > 0) {
						cr.moveToFirst();

						while (!cr.isAfterLast()) {
							String str_wikiid = cr.getString(1);
							String str_url = cr.getString(0);

							for (int i = 0; i < all_Links.size(); i++) {

								if (all_Links.get(i).getLinkAnzeige().equals(str_wikiid)) {
									all_Links.get(i).setsImage(str_url);

								}
							}
							cr.moveToNext();
						}
					}
					cr.close();
				}

			}

		}
		return;

	}

	/**
	 * Unzips GZIP bytes one byte at a time into a buffer and decodes the result as ISO-8859-1 when
	 * the app language is "de", otherwise as UTF-8. Any IOException, including input that is not
	 * GZIP data, is rethrown as a RuntimeException; getBigWikiText catches that around its call.
	 */
	public static String decompress(byte[] s) {
		ByteArrayOutputStream outStr = new ByteArrayOutputStream();
		try {
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(s));

			ByteArrayOutputStream temp = new ByteArrayOutputStream();

			int msg = 0;
			while (msg != -1) {
				msg = gis.read();
				if (msg != -1) {
					temp.write(msg);
				}
			}
			gis.close();

			temp.close();

			if (appprop.getsAppLanguage().equals("de")) {
				return new String(temp.toByteArray(), "ISO-8859-1");
			} else {
				return new String(temp.toByteArray(), "UTF-8");
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Adds the titles of reference-type sections for en, es and fr; other languages get none. Both
	 * capitalisations of the Spanish "see also" title are listed because getBigWikiText compares
	 * with an exact contains on the list.
	 */
	public void init_HiddenSections() {
		if (language.equals("en")) {
			alHiddenSections.add("Notes");
			alHiddenSections.add("References");
			alHiddenSections.add("External links");
			alHiddenSections.add("Further reading");
			alHiddenSections.add("See also");
		} else if (language.equals("es")) {
			alHiddenSections.add("Enlaces externos");
			alHiddenSections.add("V\u00e9ase tambi\u00e9n");
			alHiddenSections.add("V\u00e9ase Tambi\u00e9n");
			alHiddenSections.add("Bibliograf\u00eda");
			alHiddenSections.add("Notas");
			alHiddenSections.add("Referencias");
		} else if (language.equals("fr")) {
			alHiddenSections.add("Source");
			alHiddenSections.add("Notes et r\u00e9f\u00e9rences");
			alHiddenSections.add("Annexes");
			alHiddenSections.add("Liens internes");

			alHiddenSections.add("R\u00e9f\u00e9rences");

		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Before the first layout pass these sizes are usually still 0; the global layout listener
		// logs the measured values later.
		Log.v("DEBUG TEXTVIEWER", "onStart() Height: " + linearLayout.getHeight());
		Log.v("DEBUG TEXTVIEWER", "onStart() Width: " + linearLayout.getWidth());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Facebook Tracking
		facebooklogger = AppEventsLogger.newLogger(this);
		facebooklogger.logEvent("OPEN_TEXTVIEWER");

		chronicaApplication = ChronicaApplication.getInstance();

		// Window features must be requested before setContentView, otherwise Android throws; the
		// content view is set further down.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		DisplayMetrics dm = new DisplayMetrics();

		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		iOrientation = display.getOrientation();

		// The layout and all view ids are looked up by resource name through getIdentifier instead
		// of through the generated R constants.
		setContentView(getResources().getIdentifier("textviewer", "layout", getPackageName()));
		historydbConnection = MainActivityHelperClass.getChronica_connection_read();

		// The intent is expected to carry extras; getExtras() returning null would fail here.
		sWikiID = getIntent().getExtras().getString("wikiid");
		sTextType = getIntent().getExtras().getString("texttype");
		sTitle = getIntent().getExtras().getString("title");
		sPosition = getIntent().getExtras().getString("position");
		sSection = getIntent().getExtras().getString("section");

		// A section extra that is not numeric throws NumberFormatException here.
		if (sSection != null && !sSection.equals("")) {
			sectionNumber = Integer.valueOf(sSection);
		}
		if (sPosition == null) {
			sPosition = "";
		}

		// Missing extras become "" so the later equals checks on these fields cannot meet null.
		if (sTitle == null) {
			sTitle = "";
		}

		if (sTextType == null) {
			sTextType = "";
		}

		sYear = getIntent().getExtras().getString("year");
		sMonth = getIntent().getExtras().getString("month");
		sDay = getIntent().getExtras().getString("day");

		// openTextViewer passes no year and month for the overview: they are those of its overview
		// event (gallery), or the wikiid reads "<year>_<month>" (quick text viewer).
		if (sTextType.equals("2") && sYear == null) {
			Event event = HistoryData.getEvent(sWikiID);
			if (event != null) {
				sYear = String.valueOf(event.getYear());
				sMonth = String.valueOf(event.getMonth());
			} else {
				// For example the wikiid "1914_7" gives year "1914" and month "7"; a wikiid
				// without an underscore throws at the second index.
				sYear = sWikiID.split("_")[0];
				sMonth = sWikiID.split("_")[1];
			}
		}

		cRoot = this;

		linearLayout = (LinearLayout) findViewById(
				getResources().getIdentifier("textviewerbuttonlayout", "id", getPackageName()));

		// The listener fires on every layout pass; setToolbarHeight only ever enlarges the
		// toolbar, so once the minimum is reached, later calls leave it as it is.
		linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				setToolbarHeight();

				Log.v("DEBUG TEXTVIEWER", "Height: " + linearLayout.getHeight());
				Log.v("DEBUG TEXTVIEWER", "Width: " + linearLayout.getWidth());

			}
		});

	
		init_HiddenSections();
		webview = (WebView) findViewById(getResources().getIdentifier("mywebview", "id", getPackageName()));

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);

		// Runs before any HTML is built so that imageSizeintext already matches the chosen text
		// size.
		setWebViewProps(OptionHandler.getTextSizeTextViewer(), settings);

		settings.setBuiltInZoomControls(true);
		buttonVorher = (Button) findViewById(getResources().getIdentifier("vorher", "id", getPackageName()));
		buttonNachher = (Button) findViewById(getResources().getIdentifier("nachher", "id", getPackageName()));

		// Same view as linearLayout (same id), fetched again for removal and for the debug button.
		LinearLayout buttonlayout = (LinearLayout) findViewById(
				getResources().getIdentifier("textviewerbuttonlayout", "id", getPackageName()));
		textviewerlayout = (LinearLayout) findViewById(
				getResources().getIdentifier("textviewerlayout", "id", getPackageName()));

		// Bilder für die Systembuttons
		imgbuttonbookmark = (ImageButton) findViewById(
				getResources().getIdentifier("text_bookmark", "id", getPackageName()));

		imgbuttontextsearch = (ImageButton) findViewById(
				getResources().getIdentifier("text_search", "id", getPackageName()));
		imgbuttontimeline = (ImageButton) findViewById(
				getResources().getIdentifier("text_timeline", "id", getPackageName()));
		imgbuttonworldmap = (ImageButton) findViewById(
				getResources().getIdentifier("text_worldmap", "id", getPackageName()));

		// Hide Timeline Icon temporär
		imgbuttontimeline.setVisibility(View.GONE);

		if (appprop.isMapsEnabled() == false) {
			imgbuttonworldmap.setVisibility(View.GONE);
		}

		// In the light theme, setBackgroundDrawable replaces the plain color set just before, so
		// the gray-bordered light gray drawable is what shows; one drawable instance is shared by
		// both buttons.
		if (sTextColor.equals("blackwhite") || sTextColor.equals("")) {

			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setStroke(5, Color.GRAY);

			gd.setColor(Color.LTGRAY);
			webview.setBackgroundColor(Color.WHITE);

			buttonVorher.setBackgroundColor(Color.LTGRAY);
			buttonNachher.setBackgroundColor(Color.LTGRAY);

			buttonVorher.setBackgroundDrawable(gd);
			buttonNachher.setBackgroundDrawable(gd);

			buttonVorher.setTextColor(Color.BLACK);
			buttonNachher.setTextColor(Color.BLACK);

		} else {

			webview.setBackgroundColor(Color.BLACK);

			buttonVorher.setBackgroundColor(Color.GRAY);
			buttonNachher.setBackgroundColor(Color.GRAY);
			buttonVorher.setTextColor(Color.LTGRAY);
			buttonNachher.setTextColor(Color.LTGRAY);

			imgbuttonbookmark.setBackgroundColor(Color.GRAY);
			imgbuttontextsearch.setBackgroundColor(Color.GRAY);
			imgbuttontimeline.setBackgroundColor(Color.GRAY);
			imgbuttonworldmap.setBackgroundColor(Color.GRAY);

		}

		// App types containing "TEST" get an extra "{}" button that switches between raw and
		// processed text for the current section.
		if (appprop.getsAppType().contains("TEST")) {

			Button buttondebug = new Button(cRoot);
			buttondebug.setText("{}");
			buttondebug.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Rohtext oder Wikitext anzeigen
					if (bdebugmode) {
						bdebugmode = false;
					} else {
						bdebugmode = true;
					}

					// Overviews (text type "2") are rendered as summaries, all other texts as
					// event texts.
					TextType texttype = TextType.EVENTTEXT;

					if (sTextType.equals("2")) {
						texttype = TextType.SUMMARY;
					}

					// Uses the sort orders that showTextforEvent's worker stored for the loaded
					// article.
					loadDataFromDebugButton(sWikiID, texttype, alSortOrders, sectionNumber);

				}

			});

			buttonlayout.addView(buttondebug);
			setButtonProps();

		} else {
			setButtonProps();

		}

		// An overview has no sections, so the Previous/Next toolbar is taken out of the layout.
		if (sTextType.equals("2"))
			// Übersicht anzeigen
		{
			textviewerlayout.removeView(buttonlayout);
			loadDataUebersicht(sYear, sMonth);
		} else {
			showTextforEvent(sWikiID, sectionNumber);
		}

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String wikiidgiven = "";

				// Web links are loaded in this same WebView instead of an external browser.
				if (url.startsWith("http")) {

					view.loadUrl(url);
					return true;
				}

				// Internal links carry a URL-encoded wikiid after the "chronica:" prefix; position
				// is reset so the new text opens at the top.
				if (url.startsWith("chronica:")) {

					wikiidgiven = url.replace("chronica:", "");
					wikiidgiven = URLDecoder.decode(wikiidgiven);
					sPosition = "";

					Event event = HistoryData.getEvent(wikiidgiven);

					// Only clickable events navigate. Type 2 opens the overview for the event's
					// year and month, any other type opens its text at section 0, and both first
					// push the current view so Back returns to it.
					if (event != null && event.isBclickable()) {
						int iType = event.getiType();

						// Timespan
						if (iType == 2) {
							bookmarkactualtext();
							loadDataUebersicht(String.valueOf(event.getYear()),
									String.valueOf(event.getMonth()));
						} else {
							bookmarkactualtext();
							boolean backed = showTextforEvent(wikiidgiven, 0);
							if (backed == false) {
								removelastbokmark();
							}

						}

					} else {

						Toast toast = Toast.makeText(getApplicationContext(), "No Data in this version.",
								Toast.LENGTH_LONG);

						toast.show();

					}
					return true;
				}

				// Source-reference links are consumed and do nothing.
				if (url.startsWith("quellverweis:")) {

					return true;
				}

				Log.v("testURL", url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {

				Log.v("onPageFinished", url);
				// RESTORE WEBVIEW POSITION
				if (android.os.Build.VERSION.SDK_INT >= 14) {

					if (!sPosition.equals("")) {

						int ipos = Integer.valueOf(sPosition);
						webview.setScrollY(ipos);
					} else {
						webview.setScrollY(0);
					}

				}

				super.onPageFinished(view, url);
			}
		});

		// Moves to the next section of the loaded article; the button is disabled on the last
		// section, and the guard keeps the index in range anyway.
		buttonNachher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sPosition = "";
				int isectionnumber = wikitext.getSelectedSection();

				if (isectionnumber < wikitext.getWikisections().size() - 1) {
					showTextforEvent(wikitext.getWikiid(), isectionnumber + 1);
				}
			}
		});

		// Moves to the previous section; nothing happens on section 0.
		buttonVorher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sPosition = "";
				int isectionnumber = wikitext.getSelectedSection();
				if (isectionnumber == 0) {
					// nichts tun
				} else {
					showTextforEvent(wikitext.getWikiid(), isectionnumber - 1);
				}

			}
		});

		// Builds a display date from whatever parts are set, for example day 28, month 7, year
		// 1914 gives "28.7.1914" and a year alone gives "1914", then opens the bookmark screen.
		imgbuttonbookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int iposition = webview.getScrollY();
				String sPrettydate = "";

				if (sYear != null && !sYear.equals("")) {
					sPrettydate = sYear;
					if (sMonth != null && !sMonth.equals("")) {
						sPrettydate = sMonth + "." + sYear;
					}
					if (sDay != null && !sDay.equals("")) {
						sPrettydate = sDay + "." + sMonth + "." + sYear;
					}
				}
				
				
				// The loaded article's selected section is preferred because Previous and Next do
				// not update sectionNumber.
				if (wikitext != null ) {
					addBookmark(sWikiID, sTitle, sPrettydate, "textbookmark", iposition, wikitext.getSelectedSection(), sMonth, sYear);
				}
				else {
					addBookmark(sWikiID, sTitle, sPrettydate, "textbookmark", iposition, sectionNumber, sMonth, sYear);
				}
				
				
			}
		});

		// Pushes the current text onto the history before leaving, so Back after the map can
		// reopen this section at the same scroll offset, then returns the map request to the
		// caller.
		imgbuttonworldmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For Back Key
				Bookmark bookmark = new Bookmark();
				bookmark.sWikiid = sWikiID;
				bookmark.sSection = String.valueOf(wikitext.getSelectedSection());
				bookmark.sTextPosition =String.valueOf(webview.getScrollY());
				bookmark.sTextType = sTextType;
				bookmark.sType = "textbookmark";
				appprop.alAccessHistory.add(bookmark);

				showonmap(sWikiID);

			}
		});

		imgbuttontextsearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				search();
			}
		});

	}

	/**
	 * Handles the result of the bookmark screen started by addBookmark; only RESULT_OK with the
	 * function "bookmark" is acted on.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			Bundle resbundle = data.getExtras();

			if (resbundle != null) {

				String sFunction = "";

				sFunction = resbundle.getString("function");

				if (sFunction == null) {
					sFunction = "";
				}

				if (sFunction.equals("bookmark")) {

					sWikiID = resbundle.getString("wikiid");
					String sType = resbundle.getString("type");
					sTextType = resbundle.getString("texttype");
					sTitle = resbundle.getString("title");
					sPosition = resbundle.getString("position");
					sSection = resbundle.getString("section");
					sPosX = resbundle.getString("posx");
					sPosY = resbundle.getString("posy");
					sScale = resbundle.getString("scale");
					sYear = resbundle.getString("year");
					sMonth = resbundle.getString("month");
					// Section index from the result, 0 when absent; the local sSection hides the
					// field of the same name.
					int isection = 0;
					String sSection = resbundle.getString("section");
					if (sSection != null && !sSection.equals("")) {
						isection = Integer.valueOf(sSection);
					}

					sPosition = resbundle.getString("position");
					if (sPosition == null) {
						sPosition = "";
					}

					// A map bookmark cannot be shown here, so the received result data is passed
					// on as this activity's result and the activity finishes.
					if (sType.equals("worldmap")) {

						Intent intent = new Intent();
						intent.putExtra("wikiid", sWikiID);
						intent.putExtra("title", sTitle);
						intent.putExtra("function", "bookmark");
						intent.putExtra("type", sType);
						intent.putExtra("texttype", sTextType);
						intent.putExtra("position", sPosition);
						intent.putExtra("section", sSection);
						intent.putExtra("posx", sPosX);
						intent.putExtra("posy", sPosY);
						intent.putExtra("scale", sScale);
						intent.putExtra("year", sYear);
						intent.putExtra("month", sMonth);

						if (getParent() == null) {
							setResult(RESULT_OK, data);
						} else {
							getParent().setResult(RESULT_OK, data);
						}
						finish();

					} else {
						// A text bookmark reopens its article at the saved section; onPageFinished
						// restores the saved scroll offset from sPosition.
						showTextforEvent(sWikiID, isection);
						super.onActivityResult(requestCode, resultCode, data);
					}
				}
			}

		}

	}

	/**
	 * Back pops the newest history entry. A text bookmark that has a section reopens its text (or
	 * its overview) in this activity; anything else finishes. The entry is removed in both cases,
	 * so the next Back reaches the older one.
	 */
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (iKeyCode == KeyEvent.KEYCODE_BACK) {

				if (appprop.alAccessHistory.size() > 0) {
					Bookmark bookmark = appprop.alAccessHistory.get(appprop.alAccessHistory.size() - 1);

					if (bookmark != null) {
						if (bookmark.sType.equals("textbookmark")) {

							if (bookmark.sSection != null) {

								if (!bookmark.sSection.equals("")) {

									// A non-numeric saved section throws NumberFormatException
									// here.
									sectionNumber = Integer.valueOf(bookmark.sSection);

								} else {
									sectionNumber = 0;
								}

								// The saved offset is applied by onPageFinished once the reopened
								// page has loaded.
								if (!bookmark.sTextPosition.equals("")) {
									sPosition = bookmark.sTextPosition;
								}

								if (bookmark.sTextType.equals("2")) {
									// an overview read before
									loadDataUebersicht(bookmark.sYear, bookmark.sMonth);
								} else if (bookmark.sWikiid != null) {

									showTextforEvent(bookmark.sWikiid, sectionNumber);
								} else {
									finish();
								}

							} else {
								finish();
							}

						} else {
							finish();
						}

					} else {
						finish();
					}

					// Removed by identity, so only this newest entry goes even when equal entries
					// exist further back.
					appprop.alAccessHistory.remove(bookmark);

				} else {
					finish();
				}

				// Handled: the system's Back would also finish the activity on key-up, after an
				// older text was reopened.
				return true;
			}

		}
		return super.onKeyDown(iKeyCode, event);
	}

	/**
	 * Shows the overview for a year and month. Setting sTextType to "2" makes the next
	 * showTextforEvent reload the event data even for the same wikiid. The page is built in a
	 * Runnable posted to the WebView, so it runs on the UI thread; this path shows no progress
	 * dialog.
	 */
	public void loadDataUebersicht(final String sYear, final String sMonth) {

		sTextType = "2";
		this.sYear = sYear;
		this.sMonth = sMonth;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		iOrientation = display.getOrientation();

		webview.getSettings().setJavaScriptEnabled(true);

		final Runnable r = new Runnable() {
			public void run() {

				String sHTML = "";
				// A local sHTML hides the static field, so this overview does not overwrite the
				// buffer used for article texts.
				sHTML = WikiTextFunctions.getSummaryHtml(sYear, sMonth, appprop, historydbConnection, imageSizeintext);

				webview.loadDataWithBaseURL("file:///" + appprop.getsImagesPath(), sHTML, "text/html", "utf-8", "");

				// Empty labels make CloseProgressHandler disable both navigation buttons.
				Message msg = new Message();
				Bundle bundle = new Bundle();

				bundle.putString("vorher", "");

				bundle.putString("nachher", "");

				msg.setData(bundle);
				CloseProgressHandler.sendMessage(msg);

			}
		};
		webview.post(r);

	}

	/**
	 * Debug rendering of one section on a worker thread. iOrderIndex indexes alSortorders to get
	 * the section's sortorder. In debug mode the stored text is shown unmodified inside a code
	 * element; otherwise it is modified, pictures are generated and the neighbouring section
	 * titles become button labels. An index out of range gives "?" labels, which disable both
	 * buttons.
	 */
	public void loadDataFromDebugButton(final String sWikiid, final TextType texttype,
			final ArrayList<Integer> alSortorders, final int iOrderIndex) {

		progressBar = ProgressDialog.show(TextViewerActivity.this, "", "Loading...");

		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		iOrientation = display.getOrientation();

		Log.v("DEBUG WAIT", " --- im loadDataFromDebugButton --- ");

		webview.getSettings().setJavaScriptEnabled(true);

		Thread t = new Thread() {

			public void run() {

				Log.v("DEBUG WAIT", " --- im loadDataFromDebugButton Thread --- ");
				String sTextvorher = "";
				String sTextnachher = "";

				int isectionanzahl = alSortorders.size();

				if (isectionanzahl > 0 && iOrderIndex < isectionanzahl) {

					int isortorder = alSortorders.get(iOrderIndex);

					if (bdebugmode) { // den Rohtext anzeigen
						String sworktext = "no data found !";

						try {
							// Any failure while reading or unzipping leaves the "no data found !"
							// text.
							sworktext = getBigWikiText(sWikiid, isortorder, false);

						} catch (Exception e) {

						}

						sHTML = "";
						sHTML = "<code>";
						sHTML += sworktext;
						sHTML += "</code>";

					} else {

						Log.v("TEXTVIEWER PERFORMANCE", " --- VOR getBigWikiText --- ");
						Log.v("DEBUG WAIT", " --- im loadDataFromDebugButton Thread 2 --- ");

						String sworktext = "no data found !";
						try {
							sworktext = getBigWikiText(sWikiid, isortorder, true);
						} catch (Exception e) {

						}

						String sPictureHTML = HtmlManipulator.generatePictures(sworktext, appprop.getsImagesPath(),imageSizeintext);

						String sfirstImage = HtmlManipulator.getFirstPictureasHtml(sWikiid, texttype,imageSizeintext);

						// Find Preview Text

						String stitel = "";

						// The section before index 1 is the introduction, so its label is the
						// localized introduction string rather than a stored title.
						if (iOrderIndex == 1) {

							sTextvorher = getStringResourceByName("einleitung_" + appprop.getsAppLanguage());

						} else {

							if (iOrderIndex > 0) {
								stitel = getSectionTitle(sWikiid,
										alSortorders.get(iOrderIndex - 1));
								stitel = convertTitleToHtml(stitel);
								sTextvorher = stitel;
							} else {
								sTextvorher = "";
							}
						}

						// The last index gets no next label, which disables the Next button.
						if (iOrderIndex < (alSortorders.size() - 1)) {

							stitel = getSectionTitle(sWikiid,
									alSortorders.get(iOrderIndex + 1));
							stitel = convertTitleToHtml(stitel);
							sTextnachher = stitel;
						} else {
							sTextnachher = "";
						}

						sHTML = "";
						// Encoding einstellen für den Webview

						sHTML = HtmlManipulator.getMetaTag();

						sHTML += sfirstImage;

						
						
						// When picture generation yields nothing, the marker "?noText?" is shown
						// instead of an empty page.
						if (sPictureHTML.equals("")) {
							sHTML += "?noText?";
						} else {

							if (sTextColor.equals("grayblack")) {
								sHTML += "<font color='gray'>";
								sHTML += sPictureHTML;
								sHTML += "</font>";

							} else {
								sHTML += sPictureHTML;
							}
						}

					}

				} else {
					sTextvorher = "?";
					sTextnachher = "?";
				}

				// sHTML is complete at this point; the handler reads it after the message arrives.
				refreshTextViewer(sTextvorher, sTextnachher);

			}
		};

		t.start();
	}

	/**
	 * Joins a section with its subsections. The "#" fragment is cut off first, for example
	 * "Battle_of_X#Aftermath" queries "Battle_of_X". The first row at or after the start sortorder
	 * sets the base level. Following rows are appended while their level is deeper, and the first
	 * row at the same or a higher level ends the loop; for example levels 2, 3, 3, 2 append the
	 * two level-3 rows. Rows are used in the order the cursor returns them.
	 */
	public String getBigWikiText(String sWikiID, Integer iStartsortorder, boolean bmodify) {

		String sWikitext = "";
		String sworkwikiid = "";

		// Cut Firstpart of Wikiid if "#

		if (sWikiID.contains("#")) {
			sworkwikiid = sWikiID.substring(0, sWikiID.indexOf("#"));
		} else {
			sworkwikiid = sWikiID;
		}

		String sSQL = "";
		Cursor cresult = null;

		try {
			// The wikiid is embedded as a quoted SQL literal with single quotes doubled.
			sSQL = "select distinct wikitext,level,compressed,compressedtext,section from wikitexts"
					+ " where wikiid=" + "'" + sworkwikiid.replace("'", "''") + "'" + " and sortorder>="
					+ iStartsortorder + ";";

			cresult = historydbConnection.rawQuery(sSQL, null);
		} catch (Exception e) {

		}

		ArrayList<String> alsectionTitles = new ArrayList<String>();

		if (cresult != null) {
			boolean breachedend = false;
			int ilevelerante = -1;
			cresult.moveToFirst();

			if (!cresult.isAfterLast()) {
				ilevelerante = cresult.getInt(1);
				int icompressed = 0;
				String sbasewikitxt = cresult.getString(0);
				String sSectionTitlebase = cresult.getString(4);

				alsectionTitles.add(sbasewikitxt);

				// When the compressed flag is 1, the text is taken from the GZIP blob in the
				// compressedtext column; decompression errors keep the plain text column.
				if (!sbasewikitxt.equals("")) {
					try {
						icompressed = cresult.getInt(2);
						if (icompressed == 1) {
							sbasewikitxt = decompress(cresult.getBlob(3));
						}
					} catch (Exception e) {
					}

				}
				// update Section Title for new Modify Section

				if (bmodify) {
					sbasewikitxt = WikiTextFunctions.modifyWikiText(sWikiID, sbasewikitxt, TextType.EVENTTEXT,
							sSectionTitlebase, language);
				}
				sWikitext += sbasewikitxt;

				// a top level section has no subsections to append
				if (ilevelerante == 0) {
					breachedend = true;
				} else {
					cresult.moveToNext();
				}
			}

			while (!cresult.isAfterLast() && !breachedend) {

				String sbasewikitxt = cresult.getString(0);
				String sSectionTitlebase = cresult.getString(4);

				boolean berlaubtsection = true;

				boolean bentryalreadyinlist = false;

				for (int i = 0; i < alsectionTitles.size(); i++) {

					// A row counts as a duplicate when its text is contained in any text collected
					// earlier, not only when it is equal to one.
					if (alsectionTitles.get(i).contains(sbasewikitxt)) {
						bentryalreadyinlist = true;
						break;
					}
				}

				if (!bentryalreadyinlist) {
					alsectionTitles.add(sbasewikitxt);

				}

				if (ilevelerante < cresult.getInt(1)) {

					// Hidden sections are checked only for deeper rows; the start section itself
					// is always kept.
					berlaubtsection = !alHiddenSections.contains(sSectionTitlebase);

				} else {
					break;
				}

				if (berlaubtsection) {

					if (!bentryalreadyinlist) {

						sbasewikitxt = WikiTextFunctions.modifyWikiText(sWikiID, sbasewikitxt,
								TextType.EVENTTEXT, sSectionTitlebase, language);

						// Line breaks are removed from both sides before the containment test, so
						// a subsection that differs only in line endings is not appended twice.
						if (!sWikitext.replace("\r", "").replace("\n", "").replace("\r\n", "").contains(
								sbasewikitxt.replace("\r", "").replace("\n", "").replace("\r\n", ""))) {
							sWikitext += sbasewikitxt;

						}
					}
				}

				cresult.moveToNext();

			}

			cresult.close();

		}

		if (sWikitext == null) {
			sWikitext = "";
		}

		return sWikitext;
	}

	/**
	 * Returns the section title stored at exactly the given sortorder, reading only the first row,
	 * or "" when there is none.
	 */
	public String getSectionTitle(String sWikiID, Integer iStartsortorder) {

		String sTitle = "";
		String sworkwikiid = "";
		if (sWikiID.contains("#")) {
			sworkwikiid = sWikiID.substring(0, sWikiID.indexOf("#"));
		} else {
			sworkwikiid = sWikiID;
		}

		String sSQL = "select section from wikitexts" + " where wikiid=" + "'" + sworkwikiid.replace("'", "''") + "'"
				+ " and sortorder=" + iStartsortorder + ";";

		Cursor cr = historydbConnection.rawQuery(sSQL, null);

		if (cr != null) {

			cr.moveToFirst();
			while (!cr.isAfterLast()) {

				if (cr.getCount() > 0) {
					sTitle = cr.getString(0);
				}

				break;

			}

			cr.close();
		}

		return sTitle;
	}

	/**
	 * Cleans a section title for a button label: entities are replaced, template and escaped-tag
	 * markup are removed, empty spans are dropped and the escaped en dash becomes "-". The
	 * parenthesised template form is removed before the bare one, so its parentheses go with it.
	 */
	private String convertTitleToHtml(String stitle) {

		// Replace Escaped HTMLValues
		stitle = HtmlManipulator.replaceHtmlEntities(stitle);

		// Remove {{ and }}
		stitle = WikiTextFunctions.removeText2(stitle, "({{", "", "}})");
		stitle = WikiTextFunctions.removeText2(stitle, "{{", "", "}}");

		// Empty XML Tags
		stitle = WikiTextFunctions.removeText2(stitle, "&amp;lt;", "", "&amp;gt;");

		stitle = stitle.replace("&amp;lt;span&amp;gt;&amp;lt;/span&amp;gt;", "");
		stitle = stitle.replace("&lt;span&gt;&lt;/span&gt;", "");

		stitle = stitle.replace("&amp;ndash;", "-");

		return stitle;
	}

	/**
	 * getIdentifier returns 0 for a missing name, getString(0) then throws, and the catch returns
	 * a "String not found" text instead, so callers always get a string.
	 */
	String getStringResourceByName(String sresourcename) {
		String sresult = "";
		try {

			int resourceid = getResources().getIdentifier(sresourcename, "string", getPackageName());
			sresult = getString(resourceid);

		} catch (Exception e) {
			sresult = "String not found for'" + sresourcename + "'";
		}
		return sresult;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The search entry is labelled in the app language.
		menu.add(0, SEARCH_MENU_ID, 0, getStringResourceByName("sucheintextview_" + appprop.getsAppLanguage()));

		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item is reported as handled; only the search entry triggers an action.
		switch (item.getItemId()) {
		case SEARCH_MENU_ID:

			search();

		}
		return true;

	}

	/**
	 * Adds Next, Close and a search box to the container once; later calls while the widgets are
	 * shown add nothing.
	 */
	public void search() {

		if (!btestsearchactiv) {

			String snext = getStringResourceByName("searchnext_en");
			String sclose = getStringResourceByName("searchclose_en");
			String ssearch = getStringResourceByName("search_search_en");
			try {
				// The language-specific strings replace the English defaults; a missing resource
				// yields the not-found text from getStringResourceByName.
				snext = getStringResourceByName("searchnext_" + appprop.getsAppLanguage());
				sclose = getStringResourceByName("searchclose_" + appprop.getsAppLanguage());
				try {
					ssearch = getStringResourceByName("search_search_" + appprop.getsAppLanguage());

				} catch (Exception e12) {

				}
			} catch (Exception ec) {

			}

			container = (LinearLayout) findViewById(getResources().getIdentifier("layoutId", "id", getPackageName()));

			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setStroke(3, Color.GRAY);
			drawable.setColor(Color.LTGRAY);

			nextButton = new Button(this);
			nextButton.setText(snext);
			nextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Moves to the next match of the last findAll search.
					webview.findNext(true);
				}
			});

			nextButton.setBackgroundColor(Color.LTGRAY);
			nextButton.setTextColor(Color.BLACK);

			nextButton.setBackgroundDrawable(drawable);

			nextButton.setLineSpacing(-4, 1);
			nextButton.setPadding(5, 1, 5, 1);
			container.addView(nextButton);

			closeButton = new Button(this);
			closeButton.setText(sclose);
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clearing the flag lets the next search() build the widgets again.
					btestsearchactiv = false;
					container.removeAllViews();
				}
			});

			closeButton.setBackgroundColor(Color.LTGRAY);
			closeButton.setTextColor(Color.BLACK);

			closeButton.setBackgroundDrawable(drawable);

			closeButton.setLineSpacing(-4, 1);
			closeButton.setPadding(5, 1, 5, 1);
			container.addView(closeButton);

			findBox = new EditText(this);
			findBox.setTextColor(Color.BLACK);
			findBox.setHintTextColor(Color.LTGRAY);
			findBox.setMinEms(30);
			findBox.setSingleLine(true);
			findBox.setHint(ssearch);

			findBox.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							// Enter highlights all matches; the reflective calls then try the
							// WebView method setFindIsUp, first among all declared methods and
							// then as a public method, so matches stay visible on versions that
							// have it, and failures are ignored.
							webview.findAll(findBox.getText().toString());

							try {

								for (Method m : WebView.class.getDeclaredMethods()) {
									if (m.getName().equals("setFindIsUp")) {
										m.setAccessible(true);
										m.invoke(webview, true);
										break;
									}
								}

							} catch (Exception ignored) {
							}

							try {

								Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);

								m.invoke(webview, true);

							} catch (Exception ex) {
							}

							// Returning false lets the EditText handle the key as usual.
							return false;
						}
					}
					return false;
				}
			});

			container.addView(findBox);

		}

		btestsearchactiv = true;

	}

	/**
	 * Opens the bookmark screen with request code 1; its answer comes back through
	 * onActivityResult. The current sTextType field is sent, not a parameter.
	 */
	public void addBookmark(String wikiid, String sprettytitel, String sprettyZeit, String sType, int iposition,
			int isectionid, String sMonth, String sYear) {

		Intent bookmarkIntent = new Intent(TextViewerActivity.this, BookmarkActivity.class);
		bookmarkIntent.putExtra("wikiid", wikiid);
		bookmarkIntent.putExtra("titel", sprettytitel);
		bookmarkIntent.putExtra("date", sprettyZeit);
		bookmarkIntent.putExtra("type", sType);
		bookmarkIntent.putExtra("texttype", sTextType);
		bookmarkIntent.putExtra("position", String.valueOf(iposition));
		bookmarkIntent.putExtra("section", String.valueOf(isectionid));

		bookmarkIntent.putExtra("year", sYear);
		bookmarkIntent.putExtra("month", sMonth);

		startActivityForResult(bookmarkIntent, 1);
	}

	/**
	 * Asks the caller (or the parent activity, inside a group) to jump to the map for this wikiid
	 * and closes this screen.
	 */
	public void showonmap(String wikiid) {
		Intent iResult = new Intent();
		iResult.putExtra("function", "jumpmap");
		iResult.putExtra("wikiid", wikiid);

		if (getParent() == null) {
			setResult(RESULT_OK, iResult);
		} else {
			getParent().setResult(RESULT_OK, iResult);
		}
		finish();
	}

	/**
	 * Turns underscores into spaces, for example "Early_life" becomes "Early life".
	 */
	public String removeUnwantedChars(String sname) {
		sname = sname.replace("_", " ");

		return sname;
	}

	// gibt den Namen für den Button zurück, leer wenn es keinen gibt.
	public String getPreviousButtonName(WikiText wt) {

		int iselektedsectionindex = wt.getSelectedSection();

		if (wt.getWikisections().size() <= 1) {
			return "";

		}

		if (iselektedsectionindex == 0) {
			return "";
		}

		int iworksectionnumber = iselektedsectionindex - 1;
		String sname = "";

		if (iworksectionnumber == 0) {

			sname = getStringResourceByName("einleitung_" + appprop.getsAppLanguage());

		} else {
			sname = wt.getSectionName(iworksectionnumber);
		}
		return removeUnwantedChars(sname);
	}

	/**
	 * Returns "" when there is at most one section or the last one is selected; for example with 5
	 * sections, selected 4 gives "", selected 1 gives the name of section 2.
	 */
	public String getNextButtonName(WikiText wt) {
		int iselektedsectionindex = wt.getSelectedSection();
		int isectionsallesamt = wt.getWikisections().size();

		if (isectionsallesamt <= 1) {
			return "";

		}

		if (iselektedsectionindex == (isectionsallesamt - 1)) {
			return "";
		}

		return removeUnwantedChars(wt.getSectionName(iselektedsectionindex + 1));
	}

	/**
	 * Article props and the map button are refreshed on the UI thread only when the article
	 * changes or an overview was shown. The worker thread then reuses or loads the WikiText,
	 * builds the static sHTML and hands off to ShowHTMLinWebview. Returns true on every path.
	 */
	public boolean showTextforEvent(final String wiki_id, final int sectionnumber) {

		progressBar = ProgressDialog.show(TextViewerActivity.this, "", "Loading...");

		// Article data is reloaded when no article is loaded, a different one is requested, or an
		// overview was shown last.
		if (wikitext == null || !wikitext.getWikiid().equals(wiki_id) || sTextType.equals("2")) {

			setEventProps(wiki_id);

			// The map button is shown only when setEventProps found both coordinates.
			if (appprop.isMapsEnabled()) {
				if (sLong.equals("") || sLat.equals("")) {
					imgbuttonworldmap.setVisibility(View.GONE);
				} else {
					imgbuttonworldmap.setVisibility(View.VISIBLE);
				}
			}

		}

		Thread t = new Thread() {

			public void run() {

				if (wikitext != null && wikitext.getWikiid().equals(wiki_id)) {
					wikitext.setSelectedSection(sectionnumber);
				} else {

					// Exclude Sections for all available languages
					wikitext = DatabaseFunctions.loadWikiTexts(wiki_id, getExcludeSections(language),
							historydbConnection);

					// The debug toggle reads the sections by their sortorders.
					alSortOrders = new ArrayList<Integer>();
					for (WikiSection section : wikitext.getWikisections()) {
						alSortOrders.add(section.getSectionNumber());
					}

					// Section 0 is left to the WikiText's own default selection.
					if (sectionnumber > 0) {
						wikitext.setSelectedSection(sectionnumber);
					}
				}

				sHTML = "";
				// Encoding einstellen für den Webview
				
				sHTML = HtmlManipulator.getMetaTag();
				

				String sheaderimage = "";
				sheaderimage = HtmlManipulator.getFirstPictureasHtml(wiki_id, TextType.EVENTTEXT, imageSizeintext);
				
				sHTML += sheaderimage;
				
				String sVorher = "";
				String sNachher = "";

				String sdebugtxt = "";

				if (wikitext != null && wikitext.getWikisections().size() > 0) {

					// The requested section's text is appended after the meta tag and the header
					// image.
					sdebugtxt = wikitext.getSection(sectionnumber).getWikitext();
					sHTML += sdebugtxt;

					

					String sVorherAnzeige = getPreviousButtonName(wikitext);
					sVorher = convertTitleToHtml(sVorherAnzeige);

					String sNachherAnzeige = getNextButtonName(wikitext);
					sNachher = convertTitleToHtml(sNachherAnzeige);

				} else {

					// Text nicht da
					sHTML = getStringResourceByName("textnichtda_" + appprop.getsAppLanguage());

				}

				// Texts in the old tag format have their sections rewritten first, so the button
				// labels are computed again afterwards and the page goes through the same
				// modification as the other paths.
				if (wikitext.getTextVersionType().equals(WikiTextVersionType.OLD_WIKITAGS)) {
					HtmlManipulator.modifyWikiSections(wikitext);

					String sVorherAnzeige = getPreviousButtonName(wikitext);
					sVorher = convertTitleToHtml(sVorherAnzeige);

					String sNachherAnzeige = getNextButtonName(wikitext);
					sNachher = convertTitleToHtml(sNachherAnzeige);

					sHTML = WikiTextFunctions.modifyWikiText(wiki_id, sHTML, TextType.EVENTTEXT, sSection, language);

					sHTML = HtmlManipulator.generatePictures(sHTML, appprop.getsImagesPath(),imageSizeintext);

				} else {
					sHTML = HtmlManipulator.generatePictures(sHTML, appprop.getsImagesPath(),imageSizeintext);

				}

				refreshTextViewer(sVorher, sNachher);

			}
		};
		t.start();

		return true;

	}

	/**
	 * Packs the two labels into a message; the page itself travels through the static sHTML.
	 */
	public void refreshTextViewer(final String sBuntonBefore, final String sButtonAfter) {

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("vorher", sBuntonBefore);
		bundle.putString("nachher", sButtonAfter);

		msg.setData(bundle);
		ShowHTMLinWebview.sendMessage(msg);

	}

	/**
	 * A Handler created with no looper binds to the thread that creates it, the main thread for an
	 * activity instance, so these UI updates run there even when sent from a worker.
	 */
	private Handler ShowHTMLinWebview = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			final Runnable r = new Runnable() {
				public void run() {

					// sHTML is read when the Runnable runs, not when the message was sent.
					webview.loadDataWithBaseURL("file:///" + appprop.getsImagesPath(), sHTML, "text/html", "utf-8", "");
				}
			};
			webview.post(r);

			Bundle bundle = msg.getData();

			// The "nachher" value drives buttonNachher and "vorher" drives buttonVorher; "" or "?"
			// disables the button.
			String svorher = bundle.getString("nachher");
			String snachher = bundle.getString("vorher");

			if (svorher.equals("") || svorher.equals("?")) {
				buttonNachher.setEnabled(false);
			} else {
				buttonNachher.setEnabled(true);
			}

			if (snachher.equals("") || snachher.equals("?")) {
				buttonVorher.setEnabled(false);
			} else {
				buttonVorher.setEnabled(true);
			}

			// Labels can contain HTML entities and markup, so they are rendered through
			// Html.fromHtml.
			buttonNachher.setText(Html.fromHtml(svorher));
			buttonVorher.setText(Html.fromHtml(snachher));
			webview.invalidate();

			// progressBar is expected to have been shown by the caller that triggered this
			// message.
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}

		}
	};

	/**
	 * Same button handling as ShowHTMLinWebview, without loading HTML or closing a progress
	 * dialog; used by the overview, which loads its page itself.
	 */
	private Handler CloseProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();

			String svorher = bundle.getString("nachher");
			String snachher = bundle.getString("vorher");

			if (svorher.equals("") || svorher.equals("?")) {
				buttonNachher.setEnabled(false);
			} else {
				buttonNachher.setEnabled(true);
			}

			if (snachher.equals("") || snachher.equals("?")) {
				buttonVorher.setEnabled(false);
			} else {
				buttonVorher.setEnabled(true);
			}

			buttonNachher.setText(Html.fromHtml(svorher));
			buttonVorher.setText(Html.fromHtml(snachher));

			webview.invalidate();

		}
	};

	/**
	 * Loads title, computed year, month, day and, with maps enabled, coordinates for the wikiid,
	 * and sets sTextType to "1". Only the first row is used. A latitude or longitude of 0 or 99999
	 * is stored as "", which hides the map button, and a month or day of 0 becomes "". When no row
	 * matches, the previous values remain.
	 */
	public void setEventProps(String sWikiid) {

		sWikiID = sWikiid;
		boolean bmapsenabled = appprop.isMapsEnabled();

		String sSQL = "";

		if (bmapsenabled) {
			sSQL = "select title, (year-(rowid/5)+(rowid/2))  year,month,day,lat,long from historyevents where wikiid='"
					+ sWikiid.replace("'", "''") + "'";
		} else {
			sSQL = "select title, (year-(rowid/5)+(rowid/2))  year,month,day from historyevents where wikiid='"
					+ sWikiid.replace("'", "''") + "'";
		}

		// Called before the query, which then runs on the static connection.
		MainActivityHelperClass.connectReader();
		Cursor cr = historydbConnection.rawQuery(sSQL, null);

		if (cr != null) {

			if (cr.moveToFirst()) {
				while (!cr.isAfterLast()) {

					sTextType = "1"; // Event

					sTitle = cr.getString(0);

					int iyear = cr.getInt(1);
					int imonth = cr.getInt(2);
					int iday = cr.getInt(3);

					float flong = 0;
					float flat = 0;

					if (bmapsenabled) {
						flat = cr.getFloat(4);
						flong = cr.getFloat(5);

						if (flat == 0 || flat == 99999) {
							sLat = "";
						} else {
							sLat = String.valueOf(flat);
						}

						if (flong == 0 || flong == 99999) {
							sLong = "";
						} else {
							sLong = String.valueOf(flong);
						}

					}

					sYear = String.valueOf(iyear);

					if (imonth != 0) {
						sMonth = String.valueOf(imonth);
					} else {
						sMonth = "";
					}
					if (iday != 0) {
						sDay = String.valueOf(iday);
					} else {
						sDay = "";
					}
					break;
				}
			}

		}

		cr.close();
	}

	/**
	 * Converts horizontal dpi to pixels per centimetre, rounded by adding 0.5 before truncation;
	 * for example 320 dpi gives 0.3937 × 320 + 0.5 = 126.5, so 126.
	 */
	public int getpixelperCM() {
		double ipixelsperCentimeter = (0.39370078f * getPixelsperInch()) + 0.5;
		return (int) ipixelsperCentimeter;
	}

	public float getPixelsperInch() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.xdpi;
	}

	/**
	 * Raises the toolbar to at least 0.65 cm and never shrinks it. With 126 px per cm the minimum
	 * is (int)(0.65 × 126) = 81 pixels. MATCH_PARENT and WRAP_CONTENT are negative constants, so a
	 * toolbar using either is always switched to the fixed pixel height.
	 */
	public void setToolbarHeight() {
		// derzeitiger Wert
		int iactualHeight = linearLayout.getLayoutParams().height;

		Log.v("DEBUG TEXTVIEWER", "Toolbar Height iactualHeight : " + iactualHeight);

		// Mindestgröße: 0.65 cm
		int iMinimalHeightinPixel = (int) (0.65f * getpixelperCM());

		Log.v("DEBUG TEXTVIEWER", "Toolbar Height iMinimalHeightinPixel : " + iMinimalHeightinPixel);

		// wenn aktuelle Größe der Toolbar kleiner ist -> ändern
		if (iMinimalHeightinPixel > iactualHeight) {

			linearLayout.getLayoutParams().height = iMinimalHeightinPixel;
			linearLayout.requestLayout();

		}

	}

	/**
	 * Records the section shown (Previous and Next do not update sectionNumber; an overview opened
	 * from the start has no loaded text) together with the current scroll offset.
	 */
	public void bookmarkactualtext() {
		// Aktuellen Wert ins bookmark archiv
		Bookmark bookmark = new Bookmark();
		bookmark.sWikiid = sWikiID;
		bookmark.sSection = String.valueOf(wikitext != null ? wikitext.getSelectedSection() : sectionNumber);
		bookmark.sTextPosition = String.valueOf(webview.getScrollY());
		bookmark.sTextType = sTextType;
		// Year and month let onKeyDown reopen an overview from this entry.
		bookmark.sYear = sYear;
		bookmark.sMonth = sMonth;
		bookmark.sType = "textbookmark";
		appprop.alAccessHistory.add(bookmark);

	}

	/**
	 * Drops the newest history entry, if any, for a navigation that did not go through.
	 */
	public void removelastbokmark() {
		// letze Aktualisierung wegnehmen fur Back
		if (appprop.alAccessHistory.size() > 0) {
			appprop.alAccessHistory.remove(appprop.alAccessHistory.size() - 1);
		}
	}

	/**
	 * Fetches the raw content of one section from the Wikipedia query API for the given language
	 * host, page title and section number. The title is inserted unencoded, lines are joined
	 * without separators, and network errors are printed and give whatever was read so far,
	 * possibly "". The request runs on the calling thread.
	 */
	public String getTextfromWikiOnline(String sWikiID, int iSectionNummer, String language) {

		String sFullUrl = "";
		String sbaseurl = language + ".wikipedia.org";
		String sContentUrl = "/w/api.php?action=query&prop=revisions&rvlimit=1&titles=";
		String sArgumente = "&rvprop=content&rvsection=" + iSectionNummer;

		sFullUrl = "http://" + sbaseurl + sContentUrl + sWikiID + sArgumente;

		String sbuffer = "";

		try {

			java.net.URL url = new URL(sFullUrl);
			InputStream in = url.openStream();

			InputStreamReader isr = new InputStreamReader(in, "UTF-8");

			BufferedReader reader = new BufferedReader(isr);
			String line = reader.readLine();
			while (line != null) {

				sbuffer = sbuffer + line;

				line = reader.readLine();
			}

			reader.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sbuffer;
	}

	/**
	 * Returns the first wiki URL stored for the wikiid in either events or phases (the union
	 * removes duplicates), or "" when neither has one.
	 */
	public String getwikireference(String wikiid) {
		String sSQL = "";
		String sWikiurl = "";
		boolean bmaps = appprop.isMapsEnabled();

		sSQL += "";
		sSQL += "select distinct wikiurl from ";
		sSQL += "( ";

		sSQL += "select wikiurl from historyevents where wikiid=";
		sSQL += "'" + wikiid.replace("'", "''") + "' ";

		sSQL += "union  ";

		sSQL += "select wikiurl from historyphases where wikiid='" + wikiid.replace("'", "''") + "' ";

		sSQL += ") ";

		Cursor cr = historydbConnection.rawQuery(sSQL, null);

		if (cr != null) {

			cr.moveToFirst();
			while (!cr.isAfterLast()) {
				;
				sWikiurl = cr.getString(0);
				break;
			}
		}

		cr.close();

		return sWikiurl;
	}

	/**
	 * Builds the attribution HTML linking the article's Wikipedia page and the CC BY-SA 3.0
	 * license; for "de" the result is "".
	 */
	public String create_Creative_Commons_Meldung(String wikiid, String language) {
		String sCreativeCommonsMelding = "";

		String sWikiurl = getwikireference(wikiid);

		if (language.equals("de")) {

		} else if (language.equals("en")) {
			sCreativeCommonsMelding = "This article uses material from the Wikipedia article <a "
					+ "href=\"http://" + language + ".wikipedia.org/wiki/" + sWikiurl + "\">" + "\"" + wikiid + "\""
					+ "</a>," + "which is released under the <a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">"
					+ "Creative Commons Attribution-Share-Alike License 3.0" + "</a>";

		} else {
			sCreativeCommonsMelding = "This article uses material from the Wikipedia article <a " + "href=\""
					+ "http://" + language + ".wikipedia.org/wiki/" + sWikiurl + "\">" + "\"" + wikiid + "\"" + "</a>,"
					+ "which is released under the <a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">"
					+ "Creative Commons Attribution-Share-Alike License 3.0" + "</a>";

		}

		return sCreativeCommonsMelding;
	}

	/**
	 * Both the in-text image size and the WebView text size are derived from the one text-size
	 * option through Layouts.
	 */
	public void setWebViewProps(int iTextsize, WebSettings settings) {

		imageSizeintext = Layouts.getTextImageSizeFromTextSize(iTextsize);
		settings.setTextSize(Layouts.getWebSettingsTextSizeFromTextSize(iTextsize));

	}

	/**
	 * Each navigation button gets a third of the screen width minus 5 pixels and each image button
	 * a ninth minus 5; for example 1080 pixels gives 355 and 115. Screens under 7 inches get 15sp
	 * button text, larger ones 18sp.
	 */
	private void setButtonProps() {

		double dscreensize = Layouts.getScreenInches();

		buttonVorher.setWidth((screenWidth / 3) - 5);
		buttonNachher.setWidth((screenWidth / 3) - 5);

		buttonNachher.setLineSpacing(-4, 1);
		buttonVorher.setLineSpacing(-4, 1);

		buttonNachher.setTypeface(null, Typeface.BOLD);
		buttonVorher.setTypeface(null, Typeface.BOLD);

		int sTextSize = 18;
		if (dscreensize < 7) {
			sTextSize = 15;
		}

		buttonNachher.setTextSize(TypedValue.COMPLEX_UNIT_SP, sTextSize);
		buttonVorher.setTextSize(TypedValue.COMPLEX_UNIT_SP, sTextSize);

		buttonNachher.setPadding(5, 1, 5, 1);
		buttonVorher.setPadding(5, 1, 5, 1);

		// Size x Buttons to possition exactly under
		imgbuttonbookmark.setMaxWidth((screenWidth / 3 / 3) - 5);
		imgbuttonworldmap.setMaxWidth((screenWidth / 3 / 3) - 5);
		imgbuttontextsearch.setMaxWidth((screenWidth / 3 / 3) - 5);
		imgbuttontimeline.setMaxWidth((screenWidth / 3 / 3) - 5);

	}

	/**
	 * Section names excluded when loading Italian texts, lowercased with underscores as given; all
	 * other languages get an empty list.
	 */
	private List<String> getExcludeSections(String sLanguage) {

		List<String> lExludeSection = new ArrayList<String>();
		if (sLanguage.equals("it")) {
			lExludeSection.add("Altri_progetti".toLowerCase());
			lExludeSection.add("iconografia".toLowerCase());
			lExludeSection.add("Voci_correlate".toLowerCase());
			lExludeSection.add("Collegamenti_esterni".toLowerCase());
			lExludeSection.add("Bibliografia".toLowerCase());
			lExludeSection.add("Onorificenze".toLowerCase());
		}

		return lExludeSection;

	}

}
