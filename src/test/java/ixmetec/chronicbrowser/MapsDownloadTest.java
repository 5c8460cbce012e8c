/*
 * Drives the download dialog of the map app type against a local content server, with a fresh
 * device and a new server for each test. One test picks another content language in the dialog and
 * looks for the English zip in the server's request log. The other test holds a transfer after
 * 4096 bytes, goes back, ends and restarts the app, then checks that the download resumes with a
 * Range request. loaded treats loading as finished when events exist and no dialog is open.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * The download dialog of the app types that offer the content language and the resume
 * (mvn test -P maps).
 */
@RunWith(RobolectricTestRunner.class)
@Category(MapsBuild.class)
public class MapsDownloadTest {
	private ContentServer server;

	@Before
	public void device() throws Exception {
		AppRun.freshDevice(2048);
		server = AppRun.serve("v1");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static boolean loaded() {
		return HistoryData.getEventSize() > 0 && AppRun.dialog() == null;
	}

	@Test
	@Config(qualifiers = "fr")
	public void anotherContentLanguageCanBeChosen() throws Exception {
		AppRun.startApp();
		Spinner languages = AppRun.dialog().findViewById(R.id.languageSpinner);
		// Under the fr locale the dialog preselects French.
		assertEquals("Français", languages.getSelectedItem());
		// Position 0 is chosen; the request log shows that this loads the English zip.
		languages.setSelection(0);
		AppRun.settle();
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppRun.waitFor(MapsDownloadTest::loaded, 30));
		// Each logged request is the path followed by the status code.
		assertTrue(server.getRequests().contains("/android/history_browser/test/historydb11_maps_en.zip 200"));
		assertNotNull(HistoryData.getEvent("Storming of the Bastille"));
	}

	@Test
	public void anInterruptedDownloadIsResumedWhereItStopped() throws Exception {
		AppRun.startApp();
		// The server stops the next transfer after 4096 bytes until released, leaving part of the
		// file on the device.
		server.holdNextTransferAfter(4096);
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppRun.waitFor(server::isHolding, 10));
		// Back is sent to the download dialog, and the positive button of the dialog that follows
		// is pressed.
		AppRun.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.settle();
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		// The held transfer is released only after the cancel steps.
		server.releaseTransfer();
		AppRun.settle();

		AppRun.endApp();
		AppRun.startApp();
		// After the restart, the neutral button continues the download.
		AppRun.click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(AppRun.waitFor(MapsDownloadTest::loaded, 30));
		// the download goes on from the bytes that are on the device
		assertTrue(server.getRequests().toString(), server.getRequests().contains(
				"/android/history_browser/test/historydb11_maps_en.zip Range: bytes=4096- 206"));
	}
}
