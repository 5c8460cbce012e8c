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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
		assertTrue(message, message.startsWith("This app is not licensed on this device."));
	}

	@Test
	public void contentAlreadyOnTheDeviceIsLoaded() throws Exception {
		File served = new File(AppRun.sampleContent(), "v1/android/history_browser/voll");
		File historybrowser = new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0],
				"historybrowser");
		unzip(new File(served, "historydb11_en.zip"), new File(historybrowser, "db"));
		unzip(new File(served, "images_en.zip"), new File(historybrowser, "images"));
		Files.copy(new File(served, "fullversions_en.txt").toPath(), new File(historybrowser, "fullversions_en.txt").toPath());
		AppRun.startApp();
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
		assertEquals(29, HistoryData.getEventSize());
	}

	private static void unzip(File zip, File folder) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
			File file = new File(folder, entry.getName());
			file.getParentFile().mkdirs();
			if (!entry.isDirectory())
				copy(in, file);
		}
		in.close();
	}

	private static void copy(InputStream in, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) > 0;)
			out.write(buffer, 0, read);
		out.close();
	}
}
