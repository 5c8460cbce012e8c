/*
 * Exercises the main menu of the demo timeline on a landscape screen. Each test starts a fresh
 * device with sample content, opens the menu with a Back key press and checks one entry. menu and
 * asset are static so that the full and map variants can reuse them. Help, info and options are
 * checked through the pages and preferences they leave behind; contact and exit through the intent
 * they send or the finishing state.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ixmetec.chronicbrowser.mainmenu.ButtonWithIcon;
import ixmetec.library.ChronicaPreferences;

/**
 * The main menu the Back key opens over the timeline of the demo, and the screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class MainMenuTest {

	/** Back opens the main menu; the entry is chosen, and a screen it starts comes on top. */
	static Intent menu(ChronicBrowser app, int entry) throws InterruptedException {
		// Only a key-down event is sent, and that is enough to open the menu.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Each run of 100 lets the dialog appear, or the chosen screen start, before the next
		// step.
		AppRun.run(100);
		ButtonWithIcon button = AppRun.dialog().findViewById(entry);
		// The click goes to the root view inside the entry button.
		button.findViewById(R.id.root).performClick();
		AppRun.run(100);
		// follow puts any started screen on top and returns its intent, which the contact test
		// reads as the mail.
		return AppRun.follow();
	}

	private static ChronicBrowser start() throws Exception {
		AppRun.freshDevice(2048);
		return AppRun.startWithContent();
	}

	static String asset(String name) throws Exception {
		// Assets are opened through the top screen, so some screen must be running.
		InputStream in = AppRun.top().getAssets().open(name);
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	@Test
	public void backShowsTheSixEntriesInTheAppsLanguage() throws Exception {
		ChronicBrowser app = start();
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.settle();
		int[] entries = { R.id.mainmenubookmark, R.id.mainmenuhelp, R.id.mainmenuinfo, R.id.mainmenuoptions,
				R.id.mainmenucontact, R.id.mainmenuexit };
		StringBuilder titles = new StringBuilder();
		for (int entry : entries)
			titles.append(((TextView) AppRun.dialog().findViewById(entry).findViewById(R.id.textView)).getText()).append(",");
		// Each title is followed by a comma, in the order of the entries array.
		assertEquals("Bookmarks,Help,Info,Options,Contact,Exit,", titles.toString());
	}

	@Test
	public void helpShowsTheHelpPageAndOkCloses() throws Exception {
		ChronicBrowser app = start();
		menu(app, R.id.mainmenuhelp);
		WebView page = AppRun.top().findViewById(R.id.webview);
		// The help page is loaded by URL from the assets, so the asset's content is checked
		// separately below.
		assertEquals("file:///android_asset/help_en_timeline.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(asset("help_en_timeline.html").contains("<h2>Timeline</h2>"));
		AppRun.top().findViewById(R.id.helpbackbutton).performClick();
		// OK closes the help screen, and follow brings the main screen back on top.
		AppRun.follow();
		assertEquals(app, AppRun.top());
	}

	@Test
	@Config(qualifiers = "de-w820dp-h480dp-land")
	public void inGermanTheHelpIsItsOwnPage() throws Exception {
		// The German locale runs on demo content installed without a server; the result of the
		// wait is not asserted.
		AppRun.freshDevice(2048);
		AppRun.noServer();
		AppRun.installContent("demo", "demoversions.txt", "historydb11.zip");
		ChronicBrowser app = AppRun.startApp().get();
		AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30);
		menu(app, R.id.mainmenuhelp);
		assertEquals("file:///android_asset/help_de.html",
				shadowOf((WebView) AppRun.top().findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(asset("help_de.html").contains("<h2>Zeitleiste</h2>"));
	}

	@Test
	public void infoShowsTheVersionTheStoreLinksAndTheInfoFile() throws Exception {
		ChronicBrowser app = start();
		// the info file comes with the download
		AppProperties appprop = AppProperties.getInstance();
		// The info file is copied from the sample content into the app folder, under the name that
		// AppProperties gives.
		Files.copy(new File(AppRun.sampleContent(), "v1/android/history_browser/demo/demoinfo_en.txt").toPath(),
				new File(appprop.getsHistoryBrowserPath() + appprop.getsInfoFile()).toPath());
		menu(app, R.id.mainmenuinfo);
		String page = shadowOf((WebView) AppRun.top().findViewById(R.id.webviewinfo)).getLastLoadData().data;
		assertTrue(page, page.contains("<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">Full version of the timeline</a>"));
		assertTrue(page, page.contains("<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">Full version with world atlas</a>"));
		// Besides the store links, the info page shows the text of that file.
		assertTrue(page, page.contains("<p>The demo version shows the years 1600 to 1800. The full version shows all of it.</p>"));
	}

	@Test
	public void optionsSaveTheTimelineSettingsAndRedraw() throws Exception {
		ChronicBrowser app = start();
		// The phase text scale before the change; comparing with it shows that the redraw took the
		// new size.
		float before = app.timeline.layouts.getfTextscalePhase();
		menu(app, R.id.mainmenuoptions);
		((Spinner) AppRun.dialog().findViewById(R.id.spinnertextsizetimeline)).setSelection(2);
		((Spinner) AppRun.dialog().findViewById(R.id.spinnerwatermark)).setSelection(0);
		AppRun.dialog().findViewById(R.id.optionsokbutton).performClick();
		AppRun.settle();
		assertEquals(null, AppRun.dialog());
		// Spinner positions are stored as text: position 2 as "2" and position 0 as "0".
		assertEquals("2", ChronicaPreferences.getPreferenceValue("textsizetimeline"));
		assertEquals("0", ChronicaPreferences.getPreferenceValue("watermark"));
		assertTrue(app.timeline.layouts.getfTextscalePhase() > before);
	}

	@Test
	public void contactWritesAMailToTheMaker() throws Exception {
		ChronicBrowser app = start();
		Intent mail = menu(app, R.id.mainmenucontact);
		// Contact sends a send intent whose first recipient is a fixed address.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void exitInTheDemoOffersTheFullVersion() throws Exception {
		ChronicBrowser app = start();
		menu(app, R.id.mainmenuexit);
		AlertDialog dialog = (AlertDialog) AppRun.dialog();
		// In the demo the positive button of the exit dialog points to the store, while No ends
		// the app.
		assertEquals("Google Play", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		AppRun.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.isFinishing());
	}
}
