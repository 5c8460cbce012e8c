/*
 * Robolectric tests of the search screen of the demo timeline on the sample content. Before each
 * test, a fresh device starts the app, taps the timeline's search button and keeps the list of the
 * SearchActivity on top. The search helper types a query and reads the rows as strings, and pick
 * clicks a row. The tests check which rows words and years find, the masked rows and the dialog a
 * pick of one opens, the row pictures by pixel colour, and that back leaves the date alone.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The search of the demo timeline, opened with its button, on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class SearchTest {
	private ChronicBrowser app;
	/**
	 * Taken once in start and reused by every search and pick, since only the query text changes
	 * between calls.
	 */
	private ListView list;

	@Before
	public void start() throws Exception {
		// 2048 is the free space in MB, the same default StartApp passes to freshDevice.
		AppRun.freshDevice(2048);
		app = AppRun.startWithContent();
		AppRun.frame(app.timeline);
		// The tap goes to the search button's own iX, iY, read after the timeline was framed.
		AppRun.tap(app.timeline, app.timeline.buttonTimelineSearch.iX, app.timeline.buttonTimelineSearch.iY);
		AppRun.follow();
		list = ((SearchActivity) AppRun.top()).getListView();
	}

	/**
	 * Sets the query, settles so the filter runs, then copies each adapter item's toString in list
	 * order; the List's toString gives "[a, b]", and "[]" for no rows.
	 */
	private List<String> search(String text) throws InterruptedException {
		((EditText) AppRun.top().findViewById(R.id.searchtext)).setText(text);
		AppRun.settle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		return rows;
	}

	private void pick(int position) throws InterruptedException {
		// No row view is passed; the id is the position itself.
		list.performItemClick(null, position, position);
		AppRun.follow();
	}

	@Test
	public void aWordFindsEventsAndPhasesAndAPickLandsOnItInTheTimeline() throws Exception {
		// The lower-case query matches capitalised titles, and the rows come in the adapter's
		// order.
		assertEquals("[Glorious Revolution, American Revolution, French Revolution]", search("revolution").toString());
		// Position 1 is "American Revolution" in the list above, so the app returns to the top and
		// its toast names 1774 and that phase.
		pick(1);
		assertEquals(app, AppRun.top());
		assertEquals("Date set to 1774 (Phase American Revolution)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aYearFindsTheEventsOfThatYearAndTwoLettersNothing() throws Exception {
		assertEquals("[Storming of the Bastille]", search("1789").toString());
		// 44 BC, which the demo masks
		assertEquals("[????????????? ?? ?????? ??????]", search("44").toString());
		// Two letters find nothing, although "Storming of the Bastille" contains "of".
		assertEquals("[]", search("of").toString());
	}

	@Test
	public void outsideTheDemoRangeTitlesAreMaskedAndAPickAsksToBuy() throws Exception {
		assertEquals("[?????? ?? ????????]", search("waterloo").toString());
		// The only row is masked, so the pick opens a dialog instead of a jump.
		pick(0);
		assertEquals("Timeline", ((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void theRowsShowThePictureOfTheEventOrPhaseElseOfItsCategory() throws Exception {
		// Fills the adapter so that getView below has rows to build.
		search("revolution");
		// Glorious Revolution has no picture of its own: the category Revolution's
		assertColour(0xD35400, 0);
		// American Revolution: the picture Declaration_of_Independence.jpa in the folder de/
		assertColour(0xC5B358, 1);
	}

	/**
	 * Builds the row view afresh (no convert view) and reads the icon bitmap's pixel at 35,35. It
	 * compares the blue, green and red bytes (shifts 0, 8, 16), each within 8; for 0xD35400 these
	 * are 0x00, 0x54 and 0xD3. Alpha is not checked, and a failure message shows the pixel in hex.
	 */
	private void assertColour(int rgb, int position) {
		ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.icon);
		int pixel = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(35, 35);
		for (int shift = 0; shift <= 16; shift += 8)
			assertEquals(Integer.toHexString(pixel), (rgb >> shift) & 0xFF, (pixel >> shift) & 0xFF, 8);
	}

	@Test
	public void backReturnsWithoutAJump() throws Exception {
		// Taken before the search, so any jump caused by back would show as a changed date.
		HistoryDate before = ActualDate.value();
		search("revolution");
		AppRun.top().onBackPressed();
		AppRun.follow();
		assertEquals(app, AppRun.top());
		assertEquals(before, ActualDate.value());
	}
}
