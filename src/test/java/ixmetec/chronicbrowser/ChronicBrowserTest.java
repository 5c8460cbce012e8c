/*
 * These tests build the activity with Robolectric themselves and idle the main looper, instead of
 * using AppRun.startApp. With no content on the device and the server address pointing at a closed
 * port, the first start shows an alert. Its neutral button finishes the activity, and its text
 * follows the device language.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app from its start, as its users run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChronicBrowserTest {

	@Before
	public void noContentServer() {
		// 2048 MB free and a closed port: every start here has no content and no way to get any.
		AppRun.freshDevice(2048);
		AppRun.noServer();
	}

	private static AlertDialog firstStart() throws InterruptedException {
		ChronicBrowser activity = Robolectric.buildActivity(ChronicBrowser.class).setup().get();
		// idle runs every task already queued on the main looper, so the alert is showing before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The app has to finish once the alert is confirmed; the dialog is returned so the tests
		// can check its message.
		assertTrue(activity.isFinishing());
		return dialog;
	}

	@Test
	public void firstStartWithoutServerAsksToGoOnlineAndOkEndsTheApp() throws Exception {
		assertEquals("On the first start the content is downloaded from the internet. Please connect the "
				+ "device to the internet and start the app again.",
				shadowOf(firstStart()).getMessage().toString());
	}

	@Test
	public void lowMemoryBeforeTheTimelineIsBuiltKeepsTheAppRunning() throws Exception {
		ChronicBrowser activity = Robolectric.buildActivity(ChronicBrowser.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Low memory comes while the first-start alert is still up, and the test expects the alert
		// to stay.
		activity.onLowMemory();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "de")
	public void firstStartSpeaksTheDeviceLanguage() throws Exception {
		assertTrue(shadowOf(firstStart()).getMessage().toString().startsWith("Beim ersten Start"));
	}
}
