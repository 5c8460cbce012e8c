package ixmetec.chronicbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;
import ixmetec.chronicbrowser.timeline.DisplayedObject;
import ixmetec.library.Layouts;

/**
 * Starts the app the way its launcher does, with Robolectric as the host (README, "Start"):
 * builds ChronicBrowser, lets the main looper and the background work run, then does the steps
 * it is given, printing what is on the screen and in the dialog on top and writing screenshots to
 * target/ after each.
 * System properties: lang (device language, default en), qualifiers (screen, default a
 * landscape phone), freespace (MB, default 2048), serve (a release of the sample content to serve
 * on a free port: v1, v2), contentserver.url (another content server), steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int shot = 0;
	private ContentServer server;
	/** The toast printed last. */
	private Toast toast;

	@Test
	public void start() throws Exception {
		String lang = System.getProperty("lang", "en");
		Locale.setDefault(new Locale(lang));
		RuntimeEnvironment.setQualifiers(lang + "-" + System.getProperty("qualifiers", "w820dp-h480dp-land"));
		AppRun.freshDevice(freespace());
		if (System.getProperty("serve") != null)
			server = AppRun.serve(System.getProperty("serve"));

		Intent[] outside = new Intent[1];
		boolean running = ran(AppRun.exitStatus(() -> {
			AppRun.startApp();
			outside[0] = AppRun.follow();
		}), null, outside);
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty() || !running)
				continue;
			System.out.println("== step " + step);
			Activity before = AppRun.top();
			running = ran(AppRun.exitStatus(() -> {
				step(AppRun.top(), step);
				outside[0] = AppRun.follow();
			}), before, outside);
		}
		if (server != null) {
			System.out.println("== content server requests");
			for (String request : server.getRequests())
				System.out.println("  " + request);
			server.stop();
		}
	}

	private static int freespace() {
		return Integer.parseInt(System.getProperty("freespace", "2048"));
	}

	/**
	 * Prints the screen after the start or a step; false when the app has ended its process and
	 * left no screen of its own that the system starts anew (the error screen goes on).
	 */
	private boolean ran(int exitStatus, Activity before, Intent[] outside) throws Exception {
		boolean goesOn = exitStatus < 0 || (before != null && AppRun.top() != before);
		if (exitStatus >= 0) {
			System.out.println("(the app has ended, exit status " + exitStatus + ")");
			if (outside[0] == null)
				outside[0] = shadowOf(AppRun.top()).getNextStartedActivity();
			// the windows of the ended process go; its new screen stays
			if (goesOn)
				ShadowDialog.reset();
		}
		show(AppRun.top(), outside[0]);
		outside[0] = null;
		return goesOn;
	}

	/**
	 * button:<text> (a button on top), select:<view id>:<position> (a spinner on top),
	 * tap:<x>:<y>, press:<x>:<y> (a long press), swipe:<x1>:<y1>:<x2>:<y2>:<ms>,
	 * pinch:<x>:<y>:<from distance>:<to distance> (on the screen), click:<view id>, type:<text>
	 * (into the text field on top, then Enter), link:<url> (a link of the web page on top),
	 * menu:<title> (an entry of the menu on top), key:back, key:search, rotate (the other
	 * orientation), lowmemory, wait:<seconds>, restart (the app ends and starts again on the same
	 * device), serve:<release> (the content server serves another release), start:<activity>[:<name>=<value>...]
	 * (the host starts an activity of the app on top, with string extras), push:<file>:<path on the
	 * device> (a file onto the device, below the app's storage folder unless the path begins with /;
	 * <zip>!<entry> on either side is a file in a zip), crash (an uncaught exception on a background
	 * thread).
	 * A step that names what is not there says so.
	 */
	private void step(Activity activity, String step) throws Exception {
		String[] parts = step.split(":");
		if (parts[0].equals("button")) {
			List<String> buttons = new ArrayList<>();
			Button button = findButton(screen(activity), parts[1], buttons);
			if (button == null)
				notThere("button " + parts[1], "buttons", buttons);
			else
				button.performClick();
		} else if (parts[0].equals("select") || parts[0].equals("click")) {
			int id = activity.getResources().getIdentifier(parts[1], "id", activity.getPackageName());
			View view = id == 0 ? null : screen(activity).findViewById(id);
			if (view == null || (parts[0].equals("select") && !(view instanceof AdapterView)))
				notThere("view " + parts[1], "views", ids(screen(activity), new ArrayList<>()));
			else if (parts[0].equals("select"))
				((AdapterView<?>) view).setSelection(Integer.parseInt(parts[2]));
			else
				view.performClick();
		} else if (parts[0].equals("tap") || parts[0].equals("press") || parts[0].equals("swipe")
				|| parts[0].equals("pinch")) {
			float[] numbers = new float[parts.length - 1];
			for (int i = 1; i < parts.length; i++)
				numbers[i - 1] = Float.parseFloat(parts[i]);
			touch(activity, parts[0], numbers);
		} else if (parts[0].equals("type")) {
			EditText field = find(screen(activity), EditText.class);
			field.setText(step.substring(5));
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		} else if (parts[0].equals("link")) {
			WebView page = find(screen(activity), WebView.class);
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, step.substring(5));
		} else if (parts[0].equals("menu")) {
			List<String> entries = menu();
			int position = entries.indexOf(step.substring(5));
			if (position < 0)
				notThere("menu entry " + step.substring(5), "entries", entries);
			else
				menuList().performItemClick(null, position, position);
		} else if (parts[0].equals("key")) {
			int code = parts[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_SEARCH;
			Dialog dialog = AppRun.dialog();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				if (dialog != null)
					dialog.dispatchKeyEvent(new KeyEvent(action, code));
				else
					activity.dispatchKeyEvent(new KeyEvent(action, code));
			}
		} else if (parts[0].equals("rotate")) {
			AppRun.rotate();
		} else if (parts[0].equals("lowmemory")) {
			activity.onLowMemory();
		} else if (parts[0].equals("wait")) {
			AppRun.waitFor(() -> false, Integer.parseInt(parts[1]));
		} else if (parts[0].equals("restart")) {
			AppRun.endApp();
			AppRun.freshDevice(freespace());
			AppRun.startApp();
		} else if (parts[0].equals("serve")) {
			if (server == null)
				server = AppRun.serve(parts[1]);
			else
				server.setRoot(new File(AppRun.sampleContent(), parts[1]));
		} else if (parts[0].equals("start")) {
			Intent intent = null;
			List<String> screens = new ArrayList<>();
			for (ActivityInfo screen : activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_ACTIVITIES).activities) {
				screens.add(screen.name.substring(screen.name.lastIndexOf('.') + 1));
				if (screen.name.endsWith("." + parts[1]))
					intent = new Intent().setClassName(activity, screen.name);
			}
			if (intent == null) {
				notThere("activity " + parts[1], "activities", screens);
				return;
			}
			for (int i = 2; i < parts.length; i++)
				intent.putExtra(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
			activity.startActivityForResult(intent, 1);
		} else if (parts[0].equals("push")) {
			push(parts[1], parts[2].startsWith("/") ? new File(parts[2]) : new File(activity.getExternalFilesDir(null), parts[2]));
		} else if (parts[0].equals("crash")) {
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("the launcher's crash step");
			});
			thread.start();
			thread.join();
		}
		AppRun.settle();
	}

	private static void notThere(String what, String which, List<String> there) {
		System.out.println("(no " + what + " here; " + which + ": " + there + ")");
	}

	/**
	 * Copies a file onto the device, as adb does; a file in a zip on either side is written
	 * <zip>!<entry>. The sample content is there to push from.
	 */
	private static void push(String from, File to) throws IOException {
		AppRun.sampleContent();
		String[] source = from.split("!");
		String[] target = to.getPath().split("!");
		new File(target[0]).getParentFile().mkdirs();
		ZipFile zip = source.length > 1 ? new ZipFile(source[0]) : null;
		InputStream in = zip != null ? zip.getInputStream(zip.getEntry(source[1])) : new FileInputStream(source[0]);
		OutputStream out = new FileOutputStream(target[0]);
		if (target.length > 1) {
			out = new ZipOutputStream(out);
			((ZipOutputStream) out).putNextEntry(new ZipEntry(target[1]));
		}
		in.transferTo(out);
		out.close();
		in.close();
		if (zip != null)
			zip.close();
		System.out.println("(pushed " + from + " to " + to + ")");
	}

	/**
	 * A touch reaches the dialog on top where it lies in the dialog's window or the dialog keeps
	 * every touch (it is touch modal); else the activity's window.
	 */
	private static void touch(Activity activity, String gesture, float[] n) {
		View view = activity.getWindow().getDecorView();
		float dx = 0, dy = 0;
		Dialog dialog = AppRun.dialog();
		if (dialog != null) {
			WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
			View decor = dialog.getWindow().getDecorView();
			boolean inside = n[0] >= window.x && n[0] < window.x + decor.getWidth() && n[1] >= window.y
					&& n[1] < window.y + decor.getHeight();
			if (inside || (window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) {
				view = decor;
				dx = window.x;
				dy = window.y;
			}
		}
		if (gesture.equals("tap"))
			AppRun.tap(view, n[0] - dx, n[1] - dy);
		else if (gesture.equals("press"))
			AppRun.longPress(view, n[0] - dx, n[1] - dy);
		else if (gesture.equals("swipe"))
			AppRun.drag(view, n[0] - dx, n[1] - dy, n[2] - dx, n[3] - dy, (int) n[4]);
		else
			AppRun.pinch(view, n[0] - dx, n[1] - dy, n[2], n[3]);
	}

	/** The dialog on top, else the activity's window. */
	private static View screen(Activity activity) {
		Dialog dialog = AppRun.dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	/** The first visible view of the type in the tree. */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown())
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The visible button with that text; the texts of all go into the list. */
	private static Button findButton(View view, String text, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof Button) {
			texts.add(((Button) view).getText().toString());
			if (((Button) view).getText().toString().equals(text))
				return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = findButton(((ViewGroup) view).getChildAt(i), text, texts);
				if (button != null)
					return button;
			}
		}
		return null;
	}

	/** The ids of the visible views of the tree. */
	private static List<String> ids(View view, List<String> ids) {
		if (view.getVisibility() != View.VISIBLE)
			return ids;
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			ids.add(view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				ids(((ViewGroup) view).getChildAt(i), ids);
		}
		return ids;
	}

	/** The list of the menu on top: a popup's (a long press's menu) or a list dialog's. */
	private static ListView menuList() {
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(AppRun.top().getWindowManager())).getViews();
		View top = windows.isEmpty() ? null : windows.get(windows.size() - 1);
		return top == null || top == AppRun.top().getWindow().getDecorView() ? null : find(top, ListView.class);
	}

	private static List<String> menu() {
		List<String> entries = new ArrayList<>();
		ListView list = menuList();
		for (int i = 0; list != null && i < list.getCount(); i++)
			entries.add(String.valueOf(list.getAdapter().getItem(i)));
		return entries;
	}

	private void show(Activity activity, Intent outside) throws Exception {
		shot++;
		System.out.println("== screen " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (the app has ended)" : ""));
		printTexts(activity.getWindow().getDecorView(), "  ");
		AppRun.fitToScreen(activity.getWindow().getDecorView());
		screenshot(activity.getWindow().getDecorView(), new File(System.getProperty("build.dir", "target"), "screen" + shot + ".png"));
		Dialog dialog = AppRun.dialog();
		if (dialog != null) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView(), "  ");
			if (dialog instanceof AlertDialog) {
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
						AlertDialog.BUTTON_NEGATIVE }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE)
						System.out.println("  [" + button.getText() + "]");
				}
			}
			screenshot(dialog.getWindow().getDecorView(), new File(System.getProperty("build.dir", "target"), "dialog" + shot + ".png"));
		}
		if (!menu().isEmpty())
			System.out.println("== menu\n  " + String.join("\n  ", menu()));
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("== toast\n  " + ShadowToast.getTextOfLatestToast());
		}
		if (outside != null)
			System.out.println("== intent to another app: " + outside.getAction() + " " + outside.getData() + " "
					+ outside.getExtras());
		if (activity instanceof ChronicBrowser && ((ChronicBrowser) activity).timeline != null
				&& ((ChronicBrowser) activity).timeline.isShown())
			printTimeline((ChronicBrowser) activity);
	}

	/**
	 * Where on the screen the timeline's buttons and what it drew last are, for taps.
	 */
	private static void printTimeline(ChronicBrowser app) {
		TimelineNew timeline = app.timeline;
		int top = timeline.getTop();
		System.out.println("== timeline " + ActualDate.value().getDateLabelShort() + ", "
				+ (int) timeline.layouts.getfTimelineYearrange() + " years, year bar 0 to "
				+ (top + Layouts.getYearBarHeighinPixel()) + ", buttons: next " + at(timeline.buttonTimelineNext, top)
				+ " previous " + at(timeline.buttonTimelinePrevious, top) + " search " + at(timeline.buttonTimelineSearch, top)
				+ " book " + at(timeline.buttonTimelineBook, top) + " calendar " + at(timeline.buttonTimelineCalendar, top)
				+ " options " + at(timeline.buttonOptions, top) + " map " + at(timeline.buttonTimelineMap, top));
		if (timeline.alDisplayedObject != null) {
			for (DisplayedObject object : timeline.alDisplayedObject)
				System.out.println("  " + object.getTimelineObjectType() + " " + object.getsWikiID() + " at "
						+ object.getX1() + "," + (object.getY1() + top));
		}
	}

	private static String at(TimeLineButton button, int top) {
		return button == null ? "-" : button.iX + "," + (button.iY + top);
	}

	static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WebView)
			System.out.println(indent + "[page] " + AppRun.page((WebView) view));
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText() + (view instanceof Button ? " (button)" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	static void screenshot(View view, File file) throws Exception {
		if (view.getWidth() == 0 || view.getHeight() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(screenshot " + file + ")");
	}
}
