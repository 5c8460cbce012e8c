/*
 * Starts the app with the sample content on a landscape 820x480 dp Robolectric device with native
 * graphics. The tests then drive the timeline view with taps, drags, pinches and key presses
 * through AppRun. They check the drawn objects, the gallery's selected item, the shared ActualDate
 * and the screens or dialogs that open. Every test begins in start, which prepares a fresh device,
 * launches with content and draws one frame before any lookup or tap. drawn finds an object by
 * wiki id in the last drawn list and fails when it is absent.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ixmetec.chronicbrowser.timeline.DisplayedObject;
import ixmetec.library.Layouts;
import ixmetec.chronicbrowser.timeline.TimelineObjectType;

/**
 * The timeline screen of the demo timeline, on the sample content: what it draws and what the
 * user's touches do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class TimelineTest {
	private ChronicBrowser app;
	private TimelineNew timeline;

	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		app = AppRun.startWithContent();
		timeline = app.timeline;
		// One frame is drawn before each test, as drawn and the button taps read what a frame has
		// laid out.
		AppRun.frame(timeline);
	}

	private DisplayedObject drawn(String wikiid) {
		for (DisplayedObject object : timeline.alDisplayedObject) {
			if (object.getsWikiID().equals(wikiid))
				return object;
		}
		// A missing object fails the test here, with its id in the message, rather than as a null
		// later on.
		throw new AssertionError(wikiid + " is not drawn");
	}

	private void tap(TimeLineButton button) {
		AppRun.tap(timeline, button.iX, button.iY);
	}

	private int selected() {
		return app.historygallery.getSelectedItemPosition();
	}

	@Test
	public void drawsThePhasesAndEventsAroundTheDate() {
		// The sample content starts at 1707, so about 200 years around it are on screen.
		assertEquals(1707, ActualDate.getYear());
		assertEquals(TimelineObjectType.PHASE, drawn("Stuart period").getTimelineObjectType());
		assertEquals(TimelineObjectType.EVENT, drawn("Acts of Union 1707").getTimelineObjectType());
		// nothing of Roman Britain lies in the 200 years shown
		for (DisplayedObject object : timeline.alDisplayedObject)
			assertNotEquals("Roman Britain", object.getsWikiID());
	}

	@Test
	public void aTapOnAnEventShowsItsTextAndASecondOpensTheTextViewer() throws Exception {
		DisplayedObject event = drawn("Declaration of Independence");
		// The tap hits the object's top-left corner, X1 and Y1, as last drawn.
		AppRun.tap(timeline, event.getX1(), event.getY1());
		// The quick text is a dialog whose title view must show the event's name; the wait gives
		// up after a limit of 10.
		assertTrue(AppRun.waitFor(() -> AppRun.dialog() != null && "Declaration of Independence".equals(
				((TextView) AppRun.dialog().findViewById(R.id.title)).getText().toString()), 10));
		// A second tap at the same point starts TextViewerActivity and passes the wiki id as the
		// "wikiid" extra.
		AppRun.tap(timeline, event.getX1(), event.getY1());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Declaration of Independence", started.getStringExtra("wikiid"));
	}

	@Test
	public void outsideTheDemoRangeASecondTapAsksToBuy() throws Exception {
		// 1810 lies past the demo's years; settle and a new frame make Trafalgar part of the drawn
		// list.
		app.historygallery.setTonearestDate(new HistoryDate(1810));
		AppRun.settle();
		AppRun.frame(timeline);
		DisplayedObject event = drawn("Battle of Trafalgar");
		AppRun.tap(timeline, event.getX1(), event.getY1());
		AppRun.tap(timeline, event.getX1(), event.getY1());
		Dialog dialog = AppRun.dialog();
		assertTrue(dialog instanceof AlertDialog);
		// Instead of the text viewer, an AlertDialog opens whose neutral button reads "Timeline".
		assertEquals("Timeline", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void nextAndPreviousMoveThroughTheEvents() {
		int before = selected();
		tap(timeline.buttonTimelineNext);
		AppRun.frame(timeline);
		assertEquals(before + 1, selected());
		tap(timeline.buttonTimelinePrevious);
		assertEquals(before, selected());
	}

	@Test
	public void aHorizontalDragPagesTheGalleryAndAVerticalFlingDoesNot() {
		int before = selected();
		// The drag goes 200 px to the right and 5 px down over 400, which selects an earlier
		// gallery item.
		AppRun.drag(timeline, 300, 300, 500, 305, 400);
		assertTrue(selected() < before);
		int dragged = selected();
		// This drag goes 10 px across and 200 px up in 60, a vertical fling that must leave the
		// selection alone.
		AppRun.drag(timeline, 400, 300, 410, 100, 60);
		assertEquals(dragged, selected());
	}

	@Test
	public void aLongPressOnNextPagesTheGallery() {
		int before = selected();
		AppRun.longPress(timeline, timeline.buttonTimelineNext.iX, timeline.buttonTimelineNext.iY);
		assertEquals(before + 1, selected());
	}

	@Test
	public void pinchingOutShowsFewerYears() {
		float before = timeline.layouts.getfTimelineYearrange();
		// Pinching out narrows the shown year range.
		AppRun.pinch(timeline, 400, 200, 100, 500);
		assertTrue(timeline.layouts.getfTimelineYearrange() < before);
	}

	@Test
	public void aTapOnTheYearBarMovesToThatTime() {
		// a tap near the left end of the bar: about 40 % of the years shown before the date
		float range = timeline.layouts.getfTimelineYearrange();
		// The tap is at a tenth of the view's width and half the year bar's height.
		AppRun.tap(timeline, timeline.getWidth() / 10, Layouts.getYearBarHeighinPixel() / 2);
		// With 200 years shown, the new year must lie below 1657.
		assertTrue(ActualDate.getYear() < 1707 - range / 4);
		// The gallery moves along with the date to an event of the same year.
		assertEquals(ActualDate.getYear(), HistoryData.getEvent(selected()).getYear());
	}

	@Test
	public void theDateSelectorStepsStopsAtTheLastYearAndClosesWithBack() {
		tap(timeline.buttonTimelineCalendar);
		assertTrue(timeline.yearandselector.isDateSelectionMode());
		AppRun.frame(timeline);
		tap(timeline.yearandselector.buttonSelectDateYearplus);
		// The year-plus step moves 1707 to 1708.
		assertEquals(1708, ActualDate.getYear());
		// a step is offered only while it stays within the app's years
		for (int i = 0; i < 3; i++) {
			AppRun.frame(timeline);
			tap(timeline.yearandselector.buttonSelectDateCenturyplus);
		}
		// Three century steps take 1708 to 2008.
		assertEquals(2008, ActualDate.getYear());
		AppRun.frame(timeline);
		// A fourth century step would reach 2108, so its button is disabled.
		assertFalse(timeline.yearandselector.buttonSelectDateCenturyplus.isEnabled());
		// Back is sent to the activity and ends the date selection mode.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(timeline.yearandselector.isDateSelectionMode());
	}

	@Test
	public void theOptionsAndSearchButtonsOpenTheirScreens() {
		tap(timeline.buttonOptions);
		// The options dialog is recognised by its OK button's id.
		assertTrue(AppRun.dialog().findViewById(R.id.optionsokbutton) != null);
		AppRun.dialog().dismiss();
		tap(timeline.buttonTimelineSearch);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theNextStartShowsTheDateTheAppWasLeftAt() throws Exception {
		// settle lets the new selection take effect before the app is ended and started again.
		app.historygallery.setSelection(HistoryData.getEventIndex("Great Fire of London"));
		AppRun.settle();
		AppRun.endApp();
		AppRun.startApp();
		// The restart counts as done once events are loaded and no dialog is open, with a limit of
		// 30.
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
		// 2 September 1666 is the date of the event selected before the end.
		assertEquals(new HistoryDate(1666, 9, 2), ActualDate.value());
	}

	@Test
	public void aTurnedScreenGetsItsNewSizes() throws Exception {
		AppRun.rotate();
		// After the turn, the time table takes the screen's height less the gallery's height.
		assertEquals(app.getResources().getDisplayMetrics().heightPixels - MainActivityHelperClass.getiGalleryHeight(),
				timeline.layouts.getiTimeTableHeight());
		// On low memory the timeline's map of scaled bitmaps is emptied.
		app.onLowMemory();
		assertTrue(timeline.getHmScaledBitmaps().isEmpty());
	}
}
