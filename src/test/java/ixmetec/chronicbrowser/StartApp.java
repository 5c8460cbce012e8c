package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import contentserver.ContentServer;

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

	@Test
	public void start() throws Exception {
		String lang = System.getProperty("lang", "en");
		Locale.setDefault(new Locale(lang));
		RuntimeEnvironment.setQualifiers(lang + "-" + System.getProperty("qualifiers", "w820dp-h480dp-land"));
		AppRun.freshDevice(Integer.parseInt(System.getProperty("freespace", "2048")));
		ContentServer server = null;
		if (System.getProperty("serve") != null)
			server = AppRun.serve(System.getProperty("serve"));

		Activity activity = AppRun.startApp().get();
		show(activity);
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty())
				continue;
			System.out.println("== step " + step);
			step(activity, step);
			show(activity);
		}
		if (server != null) {
			System.out.println("== content server requests");
			for (String request : server.getRequests())
				System.out.println("  " + request);
			server.stop();
		}
	}

	/**
	 * button:<text> (a button of the dialog on top), select:<view id>:<position> (a spinner of
	 * the dialog on top), tap:<x>:<y> (on the screen), key:back, wait:<seconds>.
	 */
	private void step(Activity activity, String step) throws Exception {
		String[] parts = step.split(":");
		if (parts[0].equals("button")) {
			Button button = findButton(AppRun.dialog().getWindow().getDecorView(), parts[1]);
			button.performClick();
		} else if (parts[0].equals("select")) {
			View dialogView = AppRun.dialog().getWindow().getDecorView();
			int id = activity.getResources().getIdentifier(parts[1], "id", activity.getPackageName());
			((AdapterView<?>) dialogView.findViewById(id)).setSelection(Integer.parseInt(parts[2]));
		} else if (parts[0].equals("tap")) {
			float x = Float.parseFloat(parts[1]);
			float y = Float.parseFloat(parts[2]);
			long now = SystemClock.uptimeMillis();
			View root = activity.getWindow().getDecorView();
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		} else if (parts[0].equals("key") && parts[1].equals("back")) {
			Dialog dialog = AppRun.dialog();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			if (dialog != null)
				dialog.dispatchKeyEvent(down);
			else
				activity.dispatchKeyEvent(down);
		} else if (parts[0].equals("wait")) {
			AppRun.waitFor(() -> false, Integer.parseInt(parts[1]));
		}
		AppRun.settle();
	}

	private static Button findButton(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = findButton(((ViewGroup) view).getChildAt(i), text);
				if (button != null)
					return button;
			}
		}
		return null;
	}

	private void show(Activity activity) throws Exception {
		shot++;
		System.out.println("== screen" + (activity.isFinishing() ? " (the app has ended)" : ""));
		printTexts(activity.getWindow().getDecorView(), "  ");
		screenshot(activity.getWindow().getDecorView(), new File("target/screen" + shot + ".png"));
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
			screenshot(dialog.getWindow().getDecorView(), new File("target/dialog" + shot + ".png"));
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("== toast\n  " + ShadowToast.getTextOfLatestToast());
	}

	static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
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
