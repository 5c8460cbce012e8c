package ixmetec.chronicbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
			content = new File(System.getProperty("build.dir", "target"), "content");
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
	 * storage roots and the texts the last start found are forgotten, and the zoom is back at its
	 * first level.
	 */
	static void freshDevice(int freeMB) {
		ShadowStatFs.registerStats("/", freeMB * 256 * 2, freeMB * 256, freeMB * 256);
		AppProperties.getInstance().setAlPathes(new ArrayList<String>());
		AppProperties.getInstance().alAccessHistory.clear();
		ZoomHandler.getInstance().setZoom(1);
	}

	/**
	 * Puts the first release of the sample content of a server folder (demo, voll, test) on the
	 * device, as a download leaves it.
	 */
	static void installContent(String folder, String versionFile, String databaseZip) throws IOException {
		File served = new File(sampleContent(), "v1/android/history_browser/" + folder);
		File historybrowser = new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0],
				"historybrowser");
		unzip(new File(served, databaseZip), new File(historybrowser, "db"));
		unzip(new File(served, "images_en.zip"), new File(historybrowser, "images"));
		Files.copy(new File(served, versionFile).toPath(), new File(historybrowser, versionFile).toPath());
	}

	private static void unzip(File zip, File folder) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
			File file = new File(folder, entry.getName());
			file.getParentFile().mkdirs();
			if (!entry.isDirectory())
				Files.copy(in, file.toPath());
		}
		in.close();
	}

	/**
	 * Starts the app on the demo timeline's content (the default build), with no content server
	 * to ask for updates.
	 */
	static ChronicBrowser startWithContent() throws Exception {
		noServer();
		installContent("demo", "demoversions_en.txt", "historydb11_en.zip");
		ChronicBrowser app = startApp().get();
		waitFor(() -> HistoryData.getEventSize() > 0 && dialog() == null, 30);
		return app;
	}

	/** A click on the card of the gallery, once it is selected: the article. */
	static TextViewerActivity openText(ChronicBrowser app, String wikiid) throws Exception {
		int position = HistoryData.getEventIndex(wikiid);
		app.historygallery.setSelection(position);
		settle();
		app.historygallery.performItemClick(null, position, position);
		settle();
		follow();
		return (TextViewerActivity) top();
	}

	private static ActivityController<ChronicBrowser> running;
	/** The app's activities as the system stacks them: the last one is on top. */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final List<Intent> startIntents = new ArrayList<>();

	static ActivityController<ChronicBrowser> startApp() throws InterruptedException {
		running = Robolectric.buildActivity(ChronicBrowser.class).setup();
		stack.clear();
		startIntents.clear();
		stack.add(running);
		startIntents.add(null);
		settle();
		return running;
	}

	/** The activity on top. */
	static Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Does the system's part after the app acted: an activity of the app that the one on top
	 * started comes on top; one that finished goes, and the one below gets its result. Other
	 * intents (mail, store, web) are returned, as nothing here handles them.
	 */
	static Intent follow() throws InterruptedException {
		Intent outside = null;
		for (boolean changed = true; changed;) {
			changed = false;
			Activity top = top();
			Intent started = shadowOf(top).getNextStartedActivity();
			if (started != null && started.getComponent() != null
					&& started.getComponent().getPackageName().equals(top.getPackageName())) {
				Class<? extends Activity> type;
				try {
					type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				stack.add(Robolectric.buildActivity(type, started).setup());
				startIntents.add(started);
				changed = true;
			} else if (started != null) {
				outside = started;
			} else if (top.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
				Intent request = startIntents.remove(startIntents.size() - 1);
				shadowOf(top()).receiveResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				finished.pause().stop().destroy();
				changed = true;
			}
			settle();
		}
		return outside;
	}

	/**
	 * The user turns the device: the screen's width and height swap.
	 */
	static void rotate() throws InterruptedException {
		Configuration configuration = running.get().getResources().getConfiguration();
		boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers("w" + configuration.screenHeightDp + "dp-h" + configuration.screenWidthDp
				+ "dp-" + (landscape ? "port" : "land"));
		// The activity handles the turn itself (configChanges in the manifest), so the system hands
		// it the new configuration and lays the window out again. Robolectric's own
		// configurationChange would restart the activity for a window change a device handles.
		running.get().onConfigurationChanged(running.get().getResources().getConfiguration());
		settle();
		fitToScreen(running.get().getWindow().getDecorView());
	}

	/**
	 * Lays the activity's window out over the whole screen, as the window manager does after a
	 * turn (Robolectric keeps the window's first size).
	 */
	static void fitToScreen(View window) {
		DisplayMetrics screen = new DisplayMetrics();
		running.get().getWindowManager().getDefaultDisplay().getMetrics(screen);
		window.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, screen.widthPixels, screen.heightPixels);
	}

	/**
	 * The user leaves the app and its process ends: the next start is a new process on the same
	 * device, with what the app saved.
	 */
	static void endApp() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isFinishing())
				stack.get(i).pause().stop();
			stack.get(i).destroy();
		}
		HistoryData.clearEvents();
		freshDevice(2048);
	}

	/** What the host does: a step that may end the app's process. */
	interface Action {
		void run() throws Exception;
	}

	/**
	 * Does the action and returns the status the app ended its process with (System.exit, on any
	 * thread), or -1; the host keeps running.
	 */
	static int exitStatus(Action action) throws Exception {
		SecurityManager host = System.getSecurityManager();
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int exit) {
				status[0] = exit;
				throw new SecurityException("exit " + exit);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// the app's process ends here
			if (status[0] < 0)
				throw e;
		} finally {
			System.setSecurityManager(host);
		}
		return status[0];
	}

	/**
	 * Runs the main looper for 2 s, so background work can hand it what it has done.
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
			run(50);
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		run(50);
		return condition.getAsBoolean();
	}

	/**
	 * Lets the milliseconds pass on the main looper, task by task. Animations such as the
	 * gallery's post themselves again at once; Robolectric's idle() would run them forever in a
	 * time that stands still.
	 */
	static void run(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			if (looper.isIdle()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			} else {
				looper.runOneTask();
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			}
		}
	}

	/**
	 * Draws the view as the screen would, so that what it draws for its hit tests is there.
	 */
	static void frame(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(1000);
	}

	static void longPress(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		run(1000);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
		run(1000);
	}

	/**
	 * A finger moving in steps from one point to the other within the milliseconds given: fast
	 * enough it is a fling.
	 */
	static void drag(View view, float x1, float y1, float x2, float y2, int millis) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis * i / 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x2, y2, 0));
		run(1500);
	}

	/**
	 * Two fingers around the point moving from one distance to the other.
	 */
	static void pinch(View view, float x, float y, float fromDistance, float toDistance) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		properties[0].id = 0;
		properties[1].id = 1;
		for (int i = 0; i <= 10; i++) {
			float half = (fromDistance + (toDistance - fromDistance) * i / 10) / 2;
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = x - half;
			coords[0].y = y;
			coords[1].x = x + half;
			coords[1].y = y;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			if (i == 0)
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, properties,
						coords, 0, 0, 1, 1, 0, 0, 0, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, 2, properties, coords, 0, 0,
					1, 1, 0, 0, 0, 0));
		}
		run(500);
	}

	/**
	 * What a web view shows, as text: Robolectric draws no web pages.
	 */
	static String page(WebView webView) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
		ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
		String html = data != null ? data.data
				: loaded != null ? loaded.data : String.valueOf(shadowOf(webView).getLastLoadedUrl());
		return html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<img[^>]*src=\"([^\"]*)\"[^>]*>", "[picture $1]")
				.replaceAll("<a [^>]*href=\"([^\"]*)\"[^>]*>", "[link $1]").replaceAll("<[^>]+>", " ")
				.replaceAll("\\s+", " ").trim();
	}

	/** The dialog on top, or null. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The Back key, down and up, on the activity; then the system's part (follow). */
	static void back(Activity activity) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		follow();
	}

	static void click(int whichButton) {
		((AlertDialog) dialog()).getButton(whichButton).performClick();
		run(100);
	}
}
