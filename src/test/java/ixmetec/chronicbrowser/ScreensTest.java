/*
 * Starts screens directly, as the system would, on the demo's sample content: the error screen
 * after an uncaught exception, the options screen, the year and date pickers, the language dialog,
 * the demo cache builder and the content validator. Each test begins on a fresh device with
 * content, and deviceLanguage clears any simulated device language afterwards. Results are read
 * back from preferences, from the app's date, from files in the app folder, and from the WebView
 * of the error screen, which also renders the validator's report.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ixmetec.chronicbrowser.datepicker.datepicker.DateChangable;
import ixmetec.chronicbrowser.datepicker.datepicker.DatePickerDialog;
import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.languageDialog.LanguageDialog;
import ixmetec.library.ChronicaPreferences;

/**
 * The error screen, and the screens no route of the app reaches, started as the host would start
 * them, on the sample content of the demo timeline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class ScreensTest {

	/**
	 * Shared start for every test: a fresh device with sample content loaded; it returns the main
	 * screen.
	 */
	private static ChronicBrowser start() throws Exception {
		AppRun.freshDevice(2048);
		return AppRun.startWithContent();
	}

	@After
	public void deviceLanguage() {
		// Clears a simulated device language a test may have set, so later tests see the real
		// locale.
		LanguageHelper.setSimulatedDeviceLanguage(null);
	}

	@Test
	public void anUncaughtExceptionShowsTheErrorScreenWhichReportsAndEnds() throws Exception {
		start();
		// The block throws on a separate thread and joins it, so the app's handling of uncaught
		// exceptions runs inside exitStatus; the status it reports is 0.
		int status = AppRun.exitStatus(() -> {
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("broken on purpose");
			});
			thread.start();
			thread.join();
		});
		assertEquals(0, status);
		// Handling the exception started the error screen, and follow puts it on top.
		AppRun.follow();
		ErrorActivity error = (ErrorActivity) AppRun.top();
		String page = shadowOf((WebView) error.findViewById(R.id.ErrorWebView)).getLastLoadData().data;
		assertTrue(page, page.startsWith("<b>Sorry, an error occurred."));
		assertTrue(page, page.contains("java.lang.IllegalStateException: broken on purpose"));
		// Sending the report starts a mail and ends with status 2; Exit also ends with status 2.
		assertEquals(2, AppRun.exitStatus(() -> error.findViewById(R.id.senderror).performClick()));
		Intent mail = shadowOf(error).getNextStartedActivity();
		assertEquals("errors@reports.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body carries the exception message.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("broken on purpose"));
		assertEquals(2, AppRun.exitStatus(() -> error.findViewById(R.id.exiterror).performClick()));
	}

	@Test
	public void optionsActivitySavesTheSettingsAndTheTimelineReadsThem() throws Exception {
		ChronicBrowser app = start();
		// the text colour is offered where the file nightreading is
		new File(AppProperties.getInstance().getsHistoryBrowserPath() + "nightreading").createNewFile();
		app.startActivityForResult(new Intent(app, OptionsActivity.class), 1);
		AppRun.follow();
		Activity options = AppRun.top();
		// The text colour spinner is visible once that file exists.
		assertEquals(View.VISIBLE, options.findViewById(R.id.spinnertextcolors).getVisibility());
		((Spinner) options.findViewById(R.id.spinnertextcolors)).setSelection(1);
		((Spinner) options.findViewById(R.id.spinnerphasesize)).setSelection(4);
		AppRun.settle();
		options.findViewById(R.id.optionsokbutton).performClick();
		AppRun.follow();
		assertEquals(app, AppRun.top());
		// Colour position 1 is stored as grayblack; the phase size is stored as its position
		// number.
		assertEquals("grayblack", ChronicaPreferences.getPreferenceValue("textcolor"));
		assertEquals("4", ChronicaPreferences.getPreferenceValue("phasesize"));
		// Back on the timeline, night reading mode is on.
		assertTrue(app.timeline.layouts.isBnightreadingmode());
	}

	@Test
	public void optionsActivityInSpanishSavesTheChosenTextColour() throws Exception {
		ChronicBrowser app = start();
		new File(AppProperties.getInstance().getsHistoryBrowserPath() + "nightreading").createNewFile();
		// With the app language set to Spanish the stored colour is still grayblack, not a
		// translated label.
		AppProperties.getInstance().setAppLanguage("es");
		app.startActivityForResult(new Intent(app, OptionsActivity.class), 1);
		AppRun.follow();
		Activity options = AppRun.top();
		((Spinner) options.findViewById(R.id.spinnertextcolors)).setSelection(1);
		AppRun.settle();
		options.findViewById(R.id.optionsokbutton).performClick();
		assertEquals("grayblack", ChronicaPreferences.getPreferenceValue("textcolor"));
	}

	@Test
	public void theYearPickerHandsTheChosenYearToTheTimeline() throws Exception {
		ChronicBrowser app = start();
		// The year is passed as a string extra.
		app.startActivityForResult(new Intent(app, YearPickerActivity.class).putExtra("year", "1650"), 1);
		AppRun.follow();
		YearPickerActivity yearPicker = (YearPickerActivity) AppRun.top();
		View screen = yearPicker.getWindow().getDecorView();
		// The decor view is sized to the screen and drawn, which loads the event pictures into
		// hmbitmaps.
		AppRun.fitToScreen(screen);
		AppRun.frame(screen);
		// it draws the pictures of the events of 1649 and 1666, the first from 1650 on
		assertTrue(yearPicker.hmbitmaps.containsKey("Execution of Charles I"));
		assertTrue(yearPicker.hmbitmaps.containsKey("Great Fire of London"));
		// its ok button
		AppRun.tap(screen, yearPicker.tlbok.iX, yearPicker.tlbok.iY);
		AppRun.follow();
		assertEquals(app, AppRun.top());
		// The timeline receives the full date, 30 January 1649.
		assertEquals(new HistoryDate(1649, 1, 30), ActualDate.value());
	}

	/** A screen that shows the date picker and takes its date. */
	public static class DateHost extends Activity implements DateChangable {
		/**
		 * The last date the picker handed over; it is null until the first setDate.
		 */
		HistoryDate date;

		@Override
		public void setDate(HistoryDate historyDate) {
			date = historyDate;
		}
	}

	@Test
	public void theDatePickerTellsItsHostTheDateOnTheWheels() throws Exception {
		start();
		// A plain host screen built through Robolectric, outside the app's screens.
		DateHost host = Robolectric.buildActivity(DateHost.class).setup().get();
		DatePickerDialog dialog = new DatePickerDialog(host, AppProperties.getInstance());
		dialog.show();
		AppRun.settle();
		// Showing the dialog hands its start date, in year 1707, to the host at once.
		assertEquals(1707, host.date.getYear());
		// the century wheel a step down: a tap below its middle
		View century = dialog.findViewById(R.id.date_century);
		// A point 5 pixels above the bottom edge lies below the wheel's middle.
		AppRun.tap(century, century.getWidth() / 2, century.getHeight() - 5);
		// the wheel turns while it is drawn
		for (int i = 0; i < 30; i++) {
			AppRun.frame(dialog.getWindow().getDecorView());
			AppRun.run(20);
		}
		// One century down: 1707 - 100 = 1607.
		assertEquals(1607, host.date.getYear());
	}

	@Test
	public void theLanguageDialogLoadsTheAppInTheChosenLanguage() throws Exception {
		ChronicBrowser app = start();
		LanguageDialog languages = new LanguageDialog(app, app, AppProperties.getInstance());
		languages.showDialog();
		Spinner language = AppRun.dialog().findViewById(R.id.languageSpinner);
		assertEquals("English", language.getSelectedItem());
		// Position 0 is German, as the language stored afterwards shows.
		language.setSelection(0);
		AppRun.dialog().findViewById(R.id.languageOk).performClick();
		AppRun.settle();
		assertEquals("de", AppProperties.getInstance().getsAppLanguage());
		// the German content is not on the device, and the content server cannot be reached
		String message = shadowOf((AlertDialog) AppRun.dialog()).getMessage().toString();
		// With no German content and no server, the first-start message appears in German.
		assertTrue(message, message.startsWith("Beim ersten Start werden die Inhalte aus dem Internet geladen."));
	}

	@Test
	public void createDemoCacheZipsTheDatabaseWithItsCaches() throws Exception {
		start();
		String folder = AppProperties.getInstance().getsHistoryBrowserPath();
		// the database without caches, as the content is made
		File database = new File(folder, "historydb11_en_nocache.db");
		Files.copy(new File(AppProperties.getInstance().getsDatabasePath() + "historydb11_en.db").toPath(), database.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("drop table eventphasecache");
		db.close();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "demodb_for_create_cache.zip")));
		zip.putNextEntry(new ZipEntry(database.getName()));
		Files.copy(database.toPath(), zip);
		zip.close();
		// After this, only the zip remains in the folder.
		database.delete();

		// The build runs during setup, so the finished zip is checked as soon as setup returns.
		Robolectric.buildActivity(CreateDemoCache.class,
				new Intent().putExtra("language", "en")).setup();

		File finished = new File(folder, "demodb_for_create_cache_finished.zip");
		ZipFile result = new ZipFile(finished);
		File cached = new File(folder, "cached.db");
		// In the finished zip the database has the plain content name, without the nocache suffix.
		Files.copy(result.getInputStream(result.getEntry("historydb11_en.db")), cached.toPath());
		result.close();
		db = SQLiteDatabase.openDatabase(cached.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from eventphasecache", null);
		c.moveToFirst();
		// A count above zero shows that the cache table was filled.
		assertTrue(c.getInt(0) > 0);
		c.close();
		db.close();
		// The input zip is removed once the finished one is written.
		assertFalse(new File(folder, "demodb_for_create_cache.zip").exists());
	}

	@Test
	public void theValidatorListsTheEventsWithoutPicture() throws Exception {
		start();
		// it checks the content of the full map version
		ZipFile content = new ZipFile(new File(AppRun.sampleContent(), "v1/android/history_browser/voll/historydb11_maps_en.zip"));
		Files.copy(content.getInputStream(content.getEntry("historydb11_maps_en.db")),
				new File(AppProperties.getInstance().getsDatabasePath(), "historydb11_maps_en.db").toPath());
		content.close();
		ValidateActivity validator = Robolectric.buildActivity(ValidateActivity.class).setup().get();
		// The validator reports by starting a screen, and the test waits up to 10 for it.
		assertTrue(AppRun.waitFor(() -> shadowOf(validator).peekNextStartedActivity() != null, 10));
		Intent report = shadowOf(validator).getNextStartedActivity();
		// The report intent is handed to a real ErrorActivity so that the page gets rendered.
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, report).setup().get();
		String page = shadowOf((WebView) error.findViewById(R.id.ErrorWebView)).getLastLoadData().data;
		// Edict of Fontainebleau, which has no picture, is listed; Storming of the Bastille, which
		// has one, is not.
		assertTrue(page, page.contains("<br>Edict of Fontainebleau;;Reign of Louis XIV<br>"));
		assertFalse(page, page.contains("Storming of the Bastille"));
	}
}
