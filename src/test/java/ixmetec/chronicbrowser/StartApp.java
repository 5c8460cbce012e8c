package ixmetec.chronicbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Starts the app the way its launcher does, with Robolectric as the host (README, "Start"):
 * builds ChronicBrowser, lets the main looper and the background work run, prints what is on
 * the screen and in the latest dialog, and writes screenshots to target/.
 * System properties: lang (device language, default en), qualifiers (screen, default a
 * landscape phone), contentserver.url (the content server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String lang = System.getProperty("lang", "en");
		Locale.setDefault(new Locale(lang));
		RuntimeEnvironment.setQualifiers(lang + "-" + System.getProperty("qualifiers", "w820dp-h480dp-land"));

		Activity activity = Robolectric.buildActivity(ChronicBrowser.class).setup().get();
		settle();

		System.out.println("== screen");
		printTexts(activity.getWindow().getDecorView(), "  ");
		screenshot(activity.getWindow().getDecorView(), new File("target/screen.png"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView(), "  ");
			if (dialog instanceof AlertDialog) {
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
						AlertDialog.BUTTON_NEGATIVE }) {
					if (((AlertDialog) dialog).getButton(which) != null
							&& ((AlertDialog) dialog).getButton(which).getVisibility() == View.VISIBLE)
						System.out.println("  [" + ((AlertDialog) dialog).getButton(which).getText() + "]");
				}
			}
			screenshot(dialog.getWindow().getDecorView(), new File("target/dialog.png"));
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("== toast\n  " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs the main looper until the background threads have nothing more to hand it.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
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
