/*
 * Exercises the main menu of the full timeline, with its content installed and a local server
 * serving v1. The start method waits until events are loaded and no dialog is open. Menu entries
 * are opened through MainMenuTest.menu and dialog buttons through AppRun.click. The tests cover
 * the exit confirmation and the exit counter kept in ChronicaPreferences, the rating prompt at
 * every twelfth exit, the store page that prompt opens, and the info page.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;
import ixmetec.library.ChronicaPreferences;

/**
 * The main menu of the full timeline (mvn test -P full), on its content already on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Category(FullBuild.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class MainMenuFullTest {
	private ContentServer server;
	private ChronicBrowser app;

	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		server = AppRun.serve("v1");
		AppRun.installContent("voll", "fullversions_en.txt", "historydb11_en.zip");
		app = AppRun.startApp().get();
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String message() {
		// Fails with an exception unless an AlertDialog is on top.
		return shadowOf((AlertDialog) AppRun.dialog()).getMessage().toString();
	}

	@Test
	public void exitAsksFirstAndYesEndsTheApp() throws Exception {
		MainMenuTest.menu(app, R.id.mainmenuexit);
		assertEquals("Quit the app?", message());
		// No keeps the app running, so it must not be finishing.
		AppRun.click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(app.isFinishing());
		MainMenuTest.menu(app, R.id.mainmenuexit);
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
		// After one No and one Yes, the stored exit count reads 2.
		assertEquals("2", ChronicaPreferences.getPreferenceValue("exitcounts"));
	}

	@Test
	public void everyTwelfthExitAsksForARating() throws Exception {
		// Setting the counter to 12 makes the next confirmed exit ask for a rating.
		ChronicaPreferences.setPreferenceValue("exitcounts", "12");
		MainMenuTest.menu(app, R.id.mainmenuexit);
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Do you like the app? Then please rate it.", message());
		AppRun.click(AlertDialog.BUTTON_NEGATIVE);
		// Refusing the rating stores 1 under dontaskforrating.
		assertEquals("1", ChronicaPreferences.getPreferenceValue("dontaskforrating"));
	}

	@Test
	public void yesToTheRatingOpensTheStorePageOfTheFullTimeline() throws Exception {
		ChronicaPreferences.setPreferenceValue("exitcounts", "12");
		MainMenuTest.menu(app, R.id.mainmenuexit);
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		// The first Yes confirms the exit; the second accepts the rating prompt and starts a view
		// of the store page.
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=ixmetec.chronicbrowser_wg_en",
				shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void infoOffersTheWorldAtlasAsAnExpansion() throws Exception {
		MainMenuTest.menu(app, R.id.mainmenuinfo);
		// The info page is loaded as data rather than from a URL, so its HTML is read from the
		// WebView shadow's last load.
		String page = shadowOf((WebView) AppRun.top().findViewById(R.id.webviewinfo)).getLastLoadData().data;
		assertTrue(page, page.contains(
				"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">World atlas as an expansion of the timeline</a>"));
	}
}
