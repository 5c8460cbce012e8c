/*
 * Each test starts on a landscape screen with 2048 MB free and the demo content installed, and no
 * content server is reachable. A card is selected in the gallery by its wikiid, and the bookmark
 * list is opened from the main menu through MainMenuTest.menu. Row 0 of the list sets a bookmark
 * at the current place, and the bookmarks follow it from row 1 on. A row's click is followed by
 * AppRun.follow, so an activity the list starts comes on top, or a finished list goes and the one
 * below gets its result.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookmarks of the demo timeline: set from the main menu or the text viewer, listed, opened,
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class BookmarkTest {
	private ChronicBrowser app;

	/**
	 * freshDevice has to come before the start, so the app's first look at storage sees the 2048
	 * MB and no roots or texts from an earlier test.
	 */
	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		app = AppRun.startWithContent();
	}

	private void select(String wikiid) throws InterruptedException {
		// setSelection alone moves the gallery; settle then runs the main looper for 2 s, so the
		// selection's handlers and any background work finish before the menu reads the date.
		app.historygallery.setSelection(HistoryData.getEventIndex(wikiid));
		AppRun.settle();
	}

	/** The bookmark list from the main menu. */
	private ListView openList() throws InterruptedException {
		MainMenuTest.menu(app, R.id.mainmenubookmark);
		// The menu leaves the bookmark list as the activity on top, so its list view is taken from
		// there.
		return ((ListActivity) AppRun.top()).getListView();
	}

	static String row(ListView list, int position) {
		// The adapter holds each row's text as a String, such as "Timeline at 2.9.1666" for a
		// timeline bookmark or the wikiid for a text bookmark.
		return (String) list.getAdapter().getItem(position);
	}

	static void click(ListView list, int position) throws InterruptedException {
		// getChildAt counts visible rows, so it matches the position only while the list shows its
		// first row at the top, as these short lists do.
		list.performItemClick(list.getChildAt(position), position, position);
		AppRun.follow();
	}

	@Test
	public void aTimelineBookmarkIsSetListedAndJumpedTo() throws Exception {
		select("Great Fire of London");
		click(openList(), 0);
		assertEquals("Bookmark set", ShadowToast.getTextOfLatestToast());
		select("Boston Tea Party");
		ListView list = openList();
		assertEquals("Timeline at 2.9.1666", row(list, 1));
		// With one bookmark set, it is row 1; its click closes the list and brings the timeline
		// back to the bookmarked date.
		click(list, 1);
		assertTrue(AppRun.top() instanceof ChronicBrowser);
		assertEquals(new HistoryDate(1666, 9, 2), ActualDate.value());
	}

	@Test
	public void aTextBookmarkOpensItsTextAgain() throws Exception {
		AppRun.openText(app, "Declaration of Independence");
		AppRun.top().findViewById(R.id.text_bookmark).performClick();
		AppRun.follow();
		click(((ListActivity) AppRun.top()).getListView(), 0);
		// Only the down event of Back is sent here, and the test expects it alone to leave the
		// list and bring the timeline activity back on top.
		AppRun.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.follow();
		assertEquals(app, AppRun.top());
		select("Boston Tea Party");
		ListView list = openList();
		assertEquals("Declaration of Independence", row(list, 1));
		click(list, 1);
		TextViewerActivity viewer = (TextViewerActivity) AppRun.top();
		assertEquals("Declaration of Independence", viewer.getIntent().getStringExtra("wikiid"));
	}

	@Test
	public void aLongPressOffersToDeleteOrToKeepABookmark() throws Exception {
		select("Great Fire of London");
		click(openList(), 0);
		select("Boston Tea Party");
		click(openList(), 0);
		ListView list = openList();
		// Three rows: the row that sets a bookmark, plus the two bookmarks just set.
		assertEquals(3, list.getCount());
		chooseFromContextMenu(list, 1, "cancel");
		assertEquals(3, list.getCount());
		chooseFromContextMenu(list, 1, "delete");
		list = ((ListActivity) AppRun.top()).getListView();
		assertEquals(2, list.getCount());
		// Deleting row 1 removed the Great Fire of London bookmark, so the Boston Tea Party one
		// moved up to row 1.
		assertEquals("Timeline at 16.12.1773", row(list, 1));
		// Back leaves the list and the timeline where it is
		AppRun.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.follow();
		assertTrue(AppRun.top() instanceof ChronicBrowser);
		assertEquals(new HistoryDate(1773, 12, 16), ActualDate.value());
	}

	/** The row's menu, as a long press opens it; the entry with that title is chosen. */
	private static void chooseFromContextMenu(ListView list, int position, String entry) throws InterruptedException {
		// Draws the list first, as the screen would, so its rows are drawn before the long press
		// looks at them.
		AppRun.frame(list);
		list.getChildAt(position).showContextMenu();
		AppRun.run(200);
		// The row's menu shows as an AlertDialog whose list holds the entries' titles.
		ListView menu = ((AlertDialog) AppRun.dialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			// There is no break, so every entry with that title gets the click.
			if (menu.getAdapter().getItem(i).toString().equals(entry))
				menu.performItemClick(null, i, i);
		}
		// Gives the choice 200 ms on the main looper before the caller reads the list again.
		AppRun.run(200);
	}
}
