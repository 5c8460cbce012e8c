/*
 * Each test starts on a fresh device with 2048 MB free and serves content with ContentServer,
 * either a built sample release or a temporary copy the test changes. The app finds the server
 * through the contentserver.url property. The offer is the dialog on top that has the download
 * start button. download clicks that button and waits up to 30 s until events are loaded and no
 * dialog is left. Some tests end the app and start it again, and some stop the server or start it
 * again, to check updates, lost connections and content that cannot be used.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;

/**
 * Getting the content from the content server (demo timeline, the default build): the offer,
 * the download and what can go wrong on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {
	/**
	 * The running test's server, stopped after the test; a test that starts a new one replaces it
	 * here.
	 */
	private ContentServer server;

	@Before
	public void device() {
		AppRun.freshDevice(2048);
	}

	@After
	public void stopServer() {
		// @After runs even when a test fails before it starts a server, hence the null check.
		if (server != null)
			server.stop();
	}

	private static Dialog offer() {
		// When no dialog shows, this is null and the next line throws a NullPointerException
		// instead of the assertion's message.
		Dialog dialog = AppRun.dialog();
		assertNotNull("no download offer", dialog.findViewById(R.id.button_download_start));
		return dialog;
	}

	private static String question(Dialog offer) {
		return ((TextView) offer.findViewById(R.id.textview_download_main_text)).getText().toString();
	}

	private static boolean loaded() {
		// The same condition startWithContent waits for: events are in, and the offer and progress
		// dialogs are gone.
		return HistoryData.getEventSize() > 0 && AppRun.dialog() == null;
	}

	private static void download() throws InterruptedException {
		offer().findViewById(R.id.button_download_start).performClick();
		assertTrue("content not loaded", AppRun.waitFor(ContentDownloadTest::loaded, 30));
	}

	@Test
	public void firstStartDownloadsTheContentAndShowsTheTimeline() throws Exception {
		server = AppRun.serve("v1");
		ChronicBrowser app = AppRun.startApp().get();
		assertTrue(question(offer()).startsWith("The content"));
		download();
		// The demo content of release v1 holds 29 events.
		assertEquals(29, HistoryData.getEventSize());
		assertEquals(View.VISIBLE, app.timeline.getVisibility());
		AppProperties appprop = AppProperties.getInstance();
		// Pictures from images_en.zip land in subfolders of the images path, here st/.
		assertTrue(new File(appprop.getsImagesPath() + "st/Storming_of_the_Bastille.jpa").exists());
		assertTrue(new File(appprop.getsHistoryBrowserPath() + appprop.getsVersionenFile()).exists());
		// The server records each request as its path and its HTTP status.
		assertTrue(server.getRequests().contains("/android/history_browser/demo/historydb11_en.zip 200"));
	}

	@Test
	public void cancelOnTheOfferEndsTheApp() throws Exception {
		server = AppRun.serve("v1");
		AppRun.startApp();
		View cancel = offer().findViewById(R.id.button_download_cancel);
		// exitStatus catches System.exit: cancel on the offer ends the process with status 0, and
		// the test keeps running.
		assertEquals(0, AppRun.exitStatus(cancel::performClick));
	}

	@Test
	public void anUpdateOfTheContentBringsItsNewEventsAndPictures() throws Exception {
		server = AppRun.serve("v1");
		AppRun.startApp();
		download();
		AppRun.endApp();
		// The server stays on the same port and url and only serves release v2, so the next start
		// asks the same address and finds an update.
		server.setRoot(new File(AppRun.sampleContent(), "v2"));
		AppRun.startApp();
		assertTrue(question(offer()).startsWith("New content"));
		download();
		assertNotNull(HistoryData.getEvent("Treaty of Paris (1763)"));
		assertTrue(new File(AppProperties.getInstance().getsImagesPath() + "tr/Treaty_of_Paris_1763.jpa").exists());
	}

	@Test
	public void withoutEnoughSpaceTheOfferHasNoDownloadButton() throws Exception {
		server = AppRun.serve("v1");
		// Only 1 MB free, registered before the start so the offer sees it.
		AppRun.freshDevice(1);
		AppRun.startApp();
		assertEquals(View.INVISIBLE, offer().findViewById(R.id.button_download_start).getVisibility());
	}

	@Test
	public void aDownloadGoesOnWhenTheLostServerComesBack() throws Exception {
		server = AppRun.serve("v1");
		AppRun.startApp();
		// The port is kept so the server can start again at the same url the app already uses.
		int port = server.getPort();
		server.stop();
		offer().findViewById(R.id.button_download_start).performClick();
		// The progress dialog must report the interruption within 10 s.
		assertTrue(AppRun.waitFor(() -> progressText().startsWith("The download was interrupted"), 10));
		server = ContentServer.start(port, new File(AppRun.sampleContent(), "v1"));
		// The download goes on by itself, with no second click, once the server answers again.
		assertTrue(AppRun.waitFor(ContentDownloadTest::loaded, 30));
	}

	/**
	 * Serves a copy of the demo content of v1 and gives back the folder of its files, for the
	 * test to spoil one.
	 */
	private File serveACopy() throws IOException {
		// A temporary root that holds only the demo folder of v1, so a spoiled file never touches
		// the shared sample content.
		File root = Files.createTempDirectory("content").toFile();
		File folder = new File(root, "android/history_browser/demo");
		folder.mkdirs();
		for (File file : new File(AppRun.sampleContent(), "v1/android/history_browser/demo").listFiles())
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		server = ContentServer.start(0, root);
		System.setProperty("contentserver.url", server.getUrl());
		return folder;
	}

	private static void downloadUntilTheUpdateError() throws InterruptedException {
		AppRun.startApp();
		offer().findViewById(R.id.button_download_start).performClick();
		// Waits up to 30 s for an AlertDialog whose message starts with "Update Error.".
		assertTrue(AppRun.waitFor(() -> AppRun.dialog() instanceof AlertDialog
				&& shadowOf((AlertDialog) AppRun.dialog()).getMessage().toString().startsWith("Update Error."), 30));
	}

	@Test
	public void aBrokenDatabaseZipShowsTheUpdateError() throws Exception {
		// the zip as far as a lost connection let it come
		File zip = new File(serveACopy(), "historydb11_en.zip");
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// Keeps only the first half of the zip's bytes.
		Files.write(zip.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
		downloadUntilTheUpdateError();
	}

	@Test
	public void aPictureThatCannotBeWrittenShowsTheUpdateError() throws Exception {
		// images_en.zip in the copy is replaced by a zip with this one entry.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(serveACopy(), "images_en.zip")))) {
			// a picture in a folder inside a folder, which the unpacking does not make
			zip.putNextEntry(new ZipEntry("st/more/Storming_of_the_Bastille.jpa"));
			zip.write(new byte[100]);
		}
		downloadUntilTheUpdateError();
	}

	@Test
	public void contentForANewerAppAsksForTheNewerApp() throws Exception {
		File root = Files.createTempDirectory("content").toFile();
		File folder = new File(root, "android/history_browser/demo");
		folder.mkdirs();
		// Only the versions file is served, with its appversion line, and no database or pictures.
		Files.write(new File(folder, "demoversions_en.txt").toPath(),
				"historydb11_en.zip;2;1;1\ndemoversions_en.txt;2;1;1\nappversion;2\n".getBytes(StandardCharsets.UTF_8));
		server = ContentServer.start(0, root);
		System.setProperty("contentserver.url", server.getUrl());
		AppRun.startApp();
		assertEquals("This content needs a newer version of the app.",
				shadowOf((AlertDialog) AppRun.dialog()).getMessage().toString());
	}

	private static String progressText() {
		// Returns "" when no dialog shows or the dialog has no such text view, so waitFor can poll
		// before the progress dialog appears.
		Dialog dialog = AppRun.dialog();
		View text = dialog == null ? null : dialog.findViewById(R.id.TextView02);
		return text == null ? "" : ((TextView) text).getText().toString();
	}
}
