/*
 * Robolectric tests of the text viewer of the map app type, in the maps build category. Each test
 * installs the test content on a fresh device without a content server, starts the app and waits
 * until events are loaded and no dialog shows. The tests check that show on map opens the world
 * map at the event's date, how back moves between map and text, and that the debug button toggles
 * between the raw and the rendered text.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The text viewer of the map app type from the test server folder (mvn test -P maps): show on
 * map, and the debug toggle of the test app types.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
@Category(MapsBuild.class)
public class TextViewerMapTest {
	private ChronicBrowser app;

	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		// With no server, the app works only from the content installed in the next line.
		AppRun.noServer();
		AppRun.installContent("test", "fullversionsmaps_en.txt", "historydb11_maps_en.zip");
		app = AppRun.startApp().get();
		// Waits up to 30 seconds for loaded events and for no start dialog, so the tests begin on
		// a bare timeline.
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
	}

	/**
	 * Reads the viewer's web view as text through AppRun.page.
	 */
	private static String page(TextViewerActivity viewer) {
		return AppRun.page((WebView) viewer.findViewById(R.id.mywebview));
	}

	@Test
	public void showOnMapOpensTheMapAtTheEventAndBackReturnsToTheText() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "Declaration of Independence");
		// Steps to the second section so that back from the map can show it returned to the text
		// where it was, not to the first section.
		viewer.findViewById(R.id.nachher).performClick();
		AppRun.settle();
		// The map button must be visible on this content before it is clicked.
		View map = viewer.findViewById(R.id.text_worldmap);
		assertEquals(View.VISIBLE, map.getVisibility());
		map.performClick();
		AppRun.follow();
		assertEquals(ViewType.WORLDMAP, app.viewMode);
		// Declaration of Independence lies on 4 July 1776, so the map opens at that date.
		assertEquals(new HistoryDate(1776, 7, 4), ActualDate.value());
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.follow();
		// The reopened viewer is a new top activity and shows the second section again.
		assertTrue(page((TextViewerActivity) AppRun.top()).contains("Drafting A committee of five"));
	}

	@Test
	public void backOnTheMapReopensTheTextAndBackThereReturnsToTheMap() throws Exception {
		AppRun.openText(app, "Declaration of Independence").findViewById(R.id.text_worldmap).performClick();
		AppRun.follow();
		// The first back goes from the map to the text, and the second back from the text returns
		// to the map without ending the app.
		AppRun.back(app);
		AppRun.back(AppRun.top());
		assertFalse(app.isFinishing());
		assertEquals(ViewType.WORLDMAP, app.viewMode);
	}

	@Test
	public void theDebugToggleShowsTheRawTextAndTheTextAgain() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "Declaration of Independence");
		LinearLayout buttons = viewer.findViewById(R.id.textviewerbuttonlayout);
		// The debug toggle is the last child of the button bar and is labelled "{}".
		Button debug = (Button) buttons.getChildAt(buttons.getChildCount() - 1);
		assertEquals("{}", debug.getText().toString());
		debug.performClick();
		AppRun.settle();
		// The raw text is loaded wrapped in <code>, and its wiki links stay as [[...]].
		assertTrue(shadowOf((WebView) viewer.findViewById(R.id.mywebview)).getLastLoadDataWithBaseURL().data
				.startsWith("<code><p>On 4 July 1776 the Second"));
		assertTrue(page(viewer).contains("since the [[Boston Tea Party]] at the latest."));
		// A second click renders the text again, with the link in chronica: form.
		debug.performClick();
		AppRun.settle();
		assertTrue(page(viewer).contains("since the [link chronica:Boston Tea Party]Boston Tea Party at the latest."));
	}
}
