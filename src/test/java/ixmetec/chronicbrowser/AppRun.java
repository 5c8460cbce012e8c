package ixmetec.chronicbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import contentserver.SampleContent;

/**
 * The host's part in tests and runs: the sample content and its server, the device's free space,
 * starting the app, and letting the main looper and the background work run.
 */
final class AppRun {
	private static File content;

	private AppRun() {
	}

	/**
	 * The sample content of stubs/content, built once per run into target/content.
	 */
	static synchronized File sampleContent() {
		if (content == null) {
			content = new File("target/content");
			SampleContent.build(new File("stubs/content"), content);
		}
		return content;
	}

	/**
	 * Serves a release of the sample content (v1, v2) on a free port, and points the app at it.
	 */
	static ContentServer serve(String release) throws IOException {
		ContentServer server = ContentServer.start(0, new File(sampleContent(), release));
		System.setProperty("contentserver.url", server.getUrl());
		return server;
	}

	/** A content server that cannot be reached: a closed port. */
	static void noServer() {
		System.setProperty("contentserver.url", "http://127.0.0.1:9/android/history_browser/");
	}

	/**
	 * A fresh device with that much free storage, on which the app starts as a new process: the
	 * storage roots the last start found are forgotten.
	 */
	static void freshDevice(int freeMB) {
		ShadowStatFs.registerStats("/", freeMB * 256 * 2, freeMB * 256, freeMB * 256);
		AppProperties.getInstance().setAlPathes(new ArrayList<String>());
	}

	static ActivityController<ChronicBrowser> startApp() throws InterruptedException {
		ActivityController<ChronicBrowser> controller = Robolectric.buildActivity(ChronicBrowser.class).setup();
		settle();
		return controller;
	}

	/**
	 * Runs the main looper until the background work has nothing more to hand it (10 s at most).
	 */
	static void settle() throws InterruptedException {
		waitFor(() -> false, 2);
	}

	/**
	 * Runs the main looper until the condition holds; false after the seconds have passed.
	 */
	static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The dialog on top, or null. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static void click(int whichButton) {
		((AlertDialog) dialog()).getButton(whichButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
