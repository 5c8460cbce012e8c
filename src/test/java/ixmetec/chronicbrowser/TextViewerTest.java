/*
 * Robolectric tests of the text viewer and of the quick text popup of the demo timeline on the
 * sample content. Each test starts on a fresh device with the timeline framed, then reaches a text
 * through a double tap, AppRun.openText, a link or a click on the popup. Helpers read the viewer's
 * page as text, read the section buttons' labels (empty when a button is disabled), follow links
 * through the web view client and find the popup as the showing dialog that has a close button.
 * The tests cover sections, link targets and toasts, back history, find in page, bookmarks, text
 * size and the popup's buttons and closing.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.timeline.DisplayedObject;
import ixmetec.library.Layouts;

/**
 * The text viewer and the quick text popup of the demo timeline, on the sample content's texts
 * and overviews.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class TextViewerTest {
	private ChronicBrowser app;

	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		app = AppRun.startWithContent();
		AppRun.frame(app.timeline);
	}

	/**
	 * Searches the objects of the last frame for the wiki id and taps 10 px right of and below
	 * their x1,y1 corner. It throws when the id is not drawn, so a test fails with the name rather
	 * than tapping empty space.
	 */
	private void tapOnTimeline(String wikiid) {
		for (DisplayedObject object : app.timeline.alDisplayedObject) {
			if (object.getsWikiID().equals(wikiid)) {
				AppRun.tap(app.timeline, object.getX1() + 10, object.getY1() + 10);
				return;
			}
		}
		throw new AssertionError(wikiid + " is not drawn");
	}

	private static WebView web(TextViewerActivity viewer) {
		return viewer.findViewById(R.id.mywebview);
	}

	private static String page(TextViewerActivity viewer) {
		return AppRun.page(web(viewer));
	}

	/**
	 * A disabled button means there is no neighbouring section, and it returns "" so tests can
	 * assert the first and the last section.
	 */
	private static String label(TextViewerActivity viewer, int button) {
		Button view = viewer.findViewById(button);
		return view.isEnabled() ? view.getText().toString() : "";
	}

	/**
	 * Settles so that the section load triggered by the click has run before the page is read.
	 */
	private static void click(TextViewerActivity viewer, int view) throws InterruptedException {
		viewer.findViewById(view).performClick();
		AppRun.settle();
	}

	/** The user follows a link of the page. */
	private static boolean link(TextViewerActivity viewer, String url) throws InterruptedException {
		// The return value says whether the client handled the URL itself; settling lets a text or
		// toast it triggers appear.
		boolean handled = shadowOf(web(viewer)).getWebViewClient().shouldOverrideUrlLoading(web(viewer), url);
		AppRun.settle();
		return handled;
	}

	/** The quick text popup, while it shows. */
	private static Dialog popup() {
		// Only a dialog that is still showing and holds a close button counts; null otherwise,
		// which lets waitFor poll for the popup.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.closebutton) != null)
				return dialog;
		}
		return null;
	}

	private static String popupTitle() {
		// Only valid while popup() returns a dialog, so callers wait for it first.
		return ((TextView) popup().findViewById(R.id.title)).getText().toString();
	}

	private static String popupPage() {
		return AppRun.page(popup().findViewById(R.id.mywebview));
	}

	@Test
	public void aDoubleTapOnAnEventShowsItsTextWithItsPictureAndTheFirstSection() throws Exception {
		tapOnTimeline("Declaration of Independence");
		// A second tap on the same event makes a double tap, which opens the viewer instead of the
		// popup.
		tapOnTimeline("Declaration of Independence");
		AppRun.follow();
		TextViewerActivity viewer = (TextViewerActivity) AppRun.top();
		assertTrue(page(viewer).startsWith("[picture de/Declaration_of_Independence.jpa] On 4 July 1776 the Second"));
		assertTrue(page(viewer).endsWith("since the [link chronica:Boston Tea Party]Boston Tea Party at the latest."));
		// The text opens at its first section, so "previous" is disabled and "next" names the
		// second section.
		assertEquals("", label(viewer, R.id.vorher));
		assertEquals("Drafting", label(viewer, R.id.nachher));
	}

	@Test
	public void previousAndNextStepThroughTheSections() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "Storming of the Bastille");
		// Trace through the sections: two nexts lead from the first section to the third, whose
		// neighbours are Background and Aftermath. A third next reaches Aftermath, the last
		// section, so next is disabled. Two backs return to Background, whose previous is
		// Introduction, and one more returns to the first section.
		click(viewer, R.id.nachher);
		click(viewer, R.id.nachher);
		assertTrue(page(viewer).contains("The National Assembly On 17 June the Third Estate"));
		assertEquals("Background", label(viewer, R.id.vorher));
		assertEquals("Aftermath", label(viewer, R.id.nachher));
		click(viewer, R.id.nachher);
		assertEquals("", label(viewer, R.id.nachher));
		click(viewer, R.id.vorher);
		click(viewer, R.id.vorher);
		assertEquals("Introduction", label(viewer, R.id.vorher));
		click(viewer, R.id.vorher);
		assertEquals("", label(viewer, R.id.vorher));
		assertTrue(page(viewer).contains("The Storming of the Bastille took place in Paris"));
	}

	@Test
	public void theSelectedOverviewCardOpensTheOverviewOfItsMonth() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "July 1789");
		assertTrue(page(viewer).startsWith("July 1789 : the king gathers troops around Paris"));
		assertTrue(page(viewer).contains("([link chronica:Storming of the Bastille]Storming of the Bastille [picture "
				+ "st/Storming_of_the_Bastille.jpa])"));
		// An overview has no section buttons in its layout, so the view is absent and not merely
		// disabled.
		assertNull(viewer.findViewById(R.id.vorher));
	}

	@Test
	public void aChronicaLinkOpensItsTextOrOverviewAndOneOutsideTheDemoAToast() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "Storming of the Bastille");
		assertTrue(link(viewer, "chronica:July%201789"));
		assertTrue(page(viewer).startsWith("July 1789 : the king gathers troops"));
		assertTrue(link(viewer, "chronica:Declaration%20of%20Independence"));
		assertTrue(page(viewer).contains("On 4 July 1776 the Second Continental Congress"));
		// Both links below point outside the demo: each is handled but only shows a toast, so the
		// count is 2 and the page stays on the Declaration.
		assertTrue(link(viewer, "chronica:Battle%20of%20Waterloo"));
		assertTrue(link(viewer, "chronica:Nowhere"));
		assertEquals("No Data in this version.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(page(viewer).contains("On 4 July 1776 the Second Continental Congress"));
		assertTrue(link(viewer, "quellverweis:1"));
		// A web link is handled and loaded into the same web view.
		assertTrue(link(viewer, "https://en.wikipedia.org/wiki/Bastille"));
		assertEquals("https://en.wikipedia.org/wiki/Bastille", shadowOf(web(viewer)).getLastLoadedUrl());
	}

	@Test
	public void backReturnsToTheSectionReadBeforeALinkAndThenLeaves() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "Declaration of Independence");
		// Read the second section before the link, so that back must restore that section and not
		// the first.
		click(viewer, R.id.nachher);
		link(viewer, "chronica:Boston%20Tea%20Party");
		// A chronica link to an event without a text still opens a page, with this notice.
		assertEquals("No text is available for this entry.", page(viewer));
		AppRun.back(viewer);
		assertFalse(viewer.isFinishing());
		assertTrue(page(viewer).contains("Drafting A committee of five"));
		AppRun.back(viewer);
		// With the link history used up, back ends the viewer.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void backFromALinkOfTheOverviewShowsTheOverviewAgain() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "July 1789");
		link(viewer, "chronica:Storming%20of%20the%20Bastille");
		assertTrue(page(viewer).contains("The Storming of the Bastille took place"));
		AppRun.back(viewer);
		assertTrue(page(viewer).startsWith("July 1789 : the king gathers troops"));
	}

	@Test
	public void anOverviewReachedByALinkIsTheCurrentPageForBack() throws Exception {
		// Declaration, then the overview by a link, then Bastille from it: back stops at the
		// overview. The second half repeats this with a text in place of the overview.
		TextViewerActivity viewer = AppRun.openText(app, "Declaration of Independence");
		link(viewer, "chronica:July%201789");
		link(viewer, "chronica:Storming%20of%20the%20Bastille");
		AppRun.back(viewer);
		assertTrue(page(viewer).startsWith("July 1789 : the king gathers troops"));
		link(viewer, "chronica:Storming%20of%20the%20Bastille");
		link(viewer, "chronica:Boston%20Tea%20Party");
		AppRun.back(viewer);
		assertTrue(page(viewer).contains("The Storming of the Bastille took place"));
	}

	@Test
	public void findInPageSearchesTheTextAndCloses() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "Storming of the Bastille");
		click(viewer, R.id.text_search);
		// The find bar's children are Next at 0 and the search box at 2.
		LinearLayout bar = viewer.findViewById(R.id.layoutId);
		assertEquals("Next", ((Button) bar.getChildAt(0)).getText().toString());
		EditText box = (EditText) bar.getChildAt(2);
		assertEquals("Search term", box.getHint().toString());
		box.setText("Paris");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		bar.getChildAt(0).performClick();
		// Clicking the second child empties the bar; the menu item Menu.FIRST fills it again with
		// its 3 children.
		bar.getChildAt(1).performClick();
		assertEquals(0, bar.getChildCount());
		shadowOf(viewer).clickMenuItem(Menu.FIRST);
		assertEquals(3, bar.getChildCount());
	}

	@Test
	public void aBookmarkOfTheTextReopensItsSectionWhereItWasRead() throws Exception {
		TextViewerActivity viewer = AppRun.openText(app, "Storming of the Bastille");
		// Reports a finished page load to the web view's client before scrolling.
		shadowOf(web(viewer)).performSuccessfulPageLoadClientCallbacks();
		click(viewer, R.id.nachher);
		// The bookmark stores section 1 and scroll 120 as strings, together with the text's date.
		web(viewer).setScrollY(120);
		click(viewer, R.id.text_bookmark);
		Intent started = shadowOf(viewer).peekNextStartedActivity();
		assertEquals("1", started.getStringExtra("section"));
		assertEquals("120", started.getStringExtra("position"));
		assertEquals("14.7.1789", started.getStringExtra("date"));
		AppRun.follow();
		// Picks the first bookmark row to return to the viewer, which then goes back to the first
		// section before the second bookmark.
		shadowOf(((ListActivity) AppRun.top()).getListView()).performItemClick(0);
		AppRun.follow();
		click(viewer, R.id.vorher);
		click(viewer, R.id.text_bookmark);
		AppRun.follow();
		ListActivity bookmarks = (ListActivity) AppRun.top();
		// Row 1 of the list is the bookmark of section 1 saved first; picking it must restore that
		// section and its scroll of 120.
		assertEquals("Storming of the Bastille", bookmarks.getListAdapter().getItem(1));
		shadowOf(bookmarks.getListView()).performItemClick(1);
		AppRun.follow();
		assertTrue(page(viewer).contains("Background The kingdom was deep in debt."));
		assertEquals(120, web(viewer).getScrollY());
	}

	@Test
	public void theTextSizeOfTheOptionsSizesTextAndPictures() throws Exception {
		// Opens the options dialog with a tap on its timeline button; text size position 4 is
		// applied with OK.
		AppRun.tap(app.timeline, app.timeline.buttonOptions.iX, app.timeline.buttonOptions.iY);
		((Spinner) AppRun.dialog().findViewById(R.id.spinnertextsize)).setSelection(4);
		AppRun.dialog().findViewById(R.id.optionsokbutton).performClick();
		TextViewerActivity viewer = AppRun.openText(app, "Storming of the Bastille");
		assertEquals(WebSettings.TextSize.LARGEST, web(viewer).getSettings().getTextSize());
		click(viewer, R.id.nachher);
		// Pictures are sized by the same text size index. The exact img markup, with two spaces
		// before src, is what the page holds.
		int size = Layouts.getTextImageSizeFromTextSize(4);
		assertTrue(shadowOf(web(viewer)).getLastLoadDataWithBaseURL().data.contains(
				"<img width=\"" + size + "\" height=\"" + size + "\"  src=\"ve/Versailles.jpa\""));
	}

	@Test
	public void aTapOnAnEventShowsItsTextInThePopup() throws Exception {
		tapOnTimeline("Declaration of Independence");
		// A single tap opens the popup, unlike the double tap; it can take up to 10 seconds to
		// show.
		assertTrue(AppRun.waitFor(() -> popup() != null, 10));
		assertEquals("Declaration of Independence", popupTitle());
		assertTrue(popupPage().startsWith("[picture de/Declaration_of_Independence.jpa] On 4 July 1776 the Second"));
	}

	@Test
	public void aNeighbouringOverviewCardShowsItsSummaryInThePopup() throws Exception {
		// Selects the Bastille card first, so that July 1789 is a neighbour of the selected card
		// rather than the selected one.
		app.historygallery.setSelection(HistoryData.getEventIndex("Storming of the Bastille"));
		AppRun.settle();
		int position = HistoryData.getEventIndex("July 1789");
		app.historygallery.performItemClick(null, position, position);
		assertTrue(AppRun.waitFor(() -> popup() != null, 10));
		assertEquals("1789", popupTitle());
		assertTrue(popupPage().startsWith("July 1789 : the king gathers troops around Paris"));
	}

	@Test
	public void thePopupsButtonsStepThroughTheSections() throws Exception {
		tapOnTimeline("Declaration of Independence");
		assertTrue(AppRun.waitFor(() -> popup() != null, 10));
		Button previous = popup().findViewById(R.id.previous);
		Button next = popup().findViewById(R.id.next);
		// At the first section the previous button is hidden, not just disabled.
		assertFalse(previous.isShown());
		next.performClick();
		AppRun.settle();
		next.performClick();
		AppRun.settle();
		assertTrue(popupPage().contains("Signing Most delegates signed the fair copy"));
		assertEquals("Drafting", previous.getText().toString());
		assertEquals("Consequences", next.getText().toString());
		previous.performClick();
		AppRun.settle();
		assertTrue(popupPage().contains("Drafting A committee of five"));
	}

	@Test
	public void aClickOnThePopupOpensTheTextViewerAtItsSectionOrOverview() throws Exception {
		tapOnTimeline("Declaration of Independence");
		assertTrue(AppRun.waitFor(() -> popup() != null, 10));
		popup().findViewById(R.id.next).performClick();
		AppRun.settle();
		// The viewer opens at the section the popup shows, here the second section after one next.
		popup().findViewById(R.id.mywebview).performClick();
		AppRun.follow();
		TextViewerActivity viewer = (TextViewerActivity) AppRun.top();
		assertTrue(page(viewer).contains("Drafting A committee of five"));
		viewer.finish();
		AppRun.follow();
		// The second half does the same for an overview card's popup, which must open the overview
		// itself.
		app.historygallery.setSelection(HistoryData.getEventIndex("Storming of the Bastille"));
		AppRun.settle();
		int position = HistoryData.getEventIndex("July 1789");
		app.historygallery.performItemClick(null, position, position);
		assertTrue(AppRun.waitFor(() -> popup() != null && popupTitle().equals("1789"), 10));
		popup().findViewById(R.id.mywebview).performClick();
		AppRun.follow();
		assertTrue(page((TextViewerActivity) AppRun.top()).startsWith("July 1789 : the king gathers troops"));
	}

	@Test
	public void thePopupClosesWithItsButtonAndHidesOnATapBesideIt() throws Exception {
		tapOnTimeline("Declaration of Independence");
		assertTrue(AppRun.waitFor(() -> popup() != null, 10));
		popup().findViewById(R.id.closebutton).performClick();
		// The close button hides the popup at once, with no settle needed.
		assertNull(popup());
		tapOnTimeline("Reign of Louis XIV");
		assertTrue(AppRun.waitFor(() -> popup() != null, 10));
		assertEquals("Reign of Louis XIV", popupTitle());
		// A tap on the timeline outside the popup's window hides it.
		AppRun.tap(app.timeline, 725, 272);
		assertNull(popup());
	}

	@Test
	public void thePopupClosedWhileItsNextSectionLoadsStaysClosed() throws Exception {
		tapOnTimeline("Declaration of Independence");
		assertTrue(AppRun.waitFor(() -> popup() != null, 10));
		// Close comes before the settle, so the section load started by next finishes after
		// closing and must not show the popup again.
		popup().findViewById(R.id.next).performClick();
		popup().findViewById(R.id.closebutton).performClick();
		AppRun.settle();
		assertNull(popup());
	}

	@Test
	public void aLinkWithItsOwnLabelToAnEventOfTheAppLinksToItsText() throws Exception {
		// A [[target|label]] link becomes an anchor to chronica: plus the unencoded target, with
		// the label as its text.
		String html = HtmlManipulator.generatePictures("Paris saw [[Storming of the Bastille|the storming]].",
				AppProperties.getInstance().getsImagesPath(), 40);
		assertTrue(html.contains("<a href=\"chronica:Storming of the Bastille\">the storming</a>"));
	}
}
