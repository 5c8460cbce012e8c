/*
 * Starts the full-timeline app on a fresh device against a local content server that serves v1,
 * and checks two kinds of start. With nothing installed, the licence check stops the download.
 * With content already installed, the events load. The device method starts a new server before
 * each test and stopServer shuts it down after, so no test shares a server.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import contentserver.ContentServer;

/**
 * The full timeline (mvn test -P full): its content comes only behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Category(FullBuild.class)
public class FullVersionTest {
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

	@Test
	public void theLicenceCheckRefusesTheDownload() throws Exception {
		AppRun.startApp();
		String message = shadowOf((AlertDialog) AppRun.dialog()).getMessage().toString();
		// The message is also the assertion text, so a failing run shows which dialog appeared.
		assertTrue(message, message.startsWith("This app is not licensed on this device."));
	}

	@Test
	public void contentAlreadyOnTheDeviceIsLoaded() throws Exception {
		AppRun.installContent("voll", "fullversions_en.txt", "historydb11_en.zip");
		AppRun.startApp();
		// Loading counts as finished once events exist and no dialog is open; waitFor returns
		// false if that does not happen within 30, and the assert then fails.
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
		// 29 is the number of events in the installed sample content.
		assertEquals(29, HistoryData.getEventSize());
	}
}
