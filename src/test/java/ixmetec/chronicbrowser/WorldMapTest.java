/*
 * Installs the full maps content for the device's language, with no server, then starts the app
 * and tests the WorldMap view. The tests cover opening the map from the timeline, loading shapes
 * into the LRU cache in the background, and the colours drawn at given places. They also cover
 * drags, pinches, taps on countries and events, the next, previous and date selector buttons,
 * options, bookmarks, rotation and restarts. A place goes from longitude and latitude through
 * ChronicaMap.getcoords into map units, then through MapManager's translation and scale into view
 * pixels, so each check reads MapManager's current state. drawLoaded draws again until no loading
 * task is left, and tests call it after each change of date so colours come from a complete frame.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ixmetec.chronicbrowser.timeline.DisplayedObject;

/**
 * The world map of the map app type (mvn test -P maps) on the sample content's map: opening it,
 * what it draws for the date, and what the user's touches and the other screens do to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
@Category(MapsBuild.class)
public class WorldMapTest {
	/** Colours of the sample map (stubs/content/world.sql) and of the sea. */
	static final int SEA = Color.rgb(184, 230, 250) & 0xFFFFFF, LAND = 0xEFE6C8, KINGDOM_OF_FRANCE = 0x4664C8,
			FRENCH_EMPIRE = 0x3250B4, KINGDOM_OF_ENGLAND = 0xBE4646;

	private ChronicBrowser app;
	private WorldMap map;
	/**
	 * The MapManager singleton is the state the app uses, read here for scale, translation, centre
	 * and the actual event.
	 */
	private final MapManager mapmanager = MapManager.getInstance();

	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		startMapsApp();
	}

	/**
	 * The maps content of the device's language on the device, as a download leaves it, and the
	 * app started on it.
	 */
	private void startMapsApp() throws Exception {
		String sLang = RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0)
				.getLanguage();
		// German content files have no suffix, others carry "_" and the language; "en" gives
		// fullversionsmaps_en.txt and historydb11_maps_en.zip.
		String sSuffix = sLang.equals("de") ? "" : "_" + sLang;
		AppRun.noServer();
		AppRun.installContent("test", "fullversionsmaps" + sSuffix + ".txt", "historydb11_maps" + sSuffix + ".zip");
		startApp();
	}

	private void startApp() throws Exception {
		app = AppRun.startApp().get();
		// Startup counts as done once events are loaded and no dialog is open, with a limit of 30.
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
		map = app.getWorldmap();
	}

	private void assertCentre(float lon, float lat) {
		PointF point = onScreen(lon, lat);
		// The place must lie within 3 px of the view's middle on both axes.
		assertEquals(map.getWidth() / 2f, point.x, 3);
		assertEquals(map.getHeight() / 2f, point.y, 3);
	}

	private void openMap() throws Exception {
		// The map button is tapped on the timeline view, as the map opens from there.
		AppRun.tap(app.timeline, app.timeline.buttonTimelineMap.iX, app.timeline.buttonTimelineMap.iY);
		AppRun.settle();
		drawLoaded();
	}

	/**
	 * Draws the map as the screen does after each invalidate, until a frame has all it shows and
	 * starts no more background loading; the last frame.
	 */
	static Bitmap drawLoaded(WorldMap map) throws InterruptedException {
		Bitmap frame;
		boolean bLoading;
		do {
			// Each pass draws a new frame at the view's size into an ARGB bitmap.
			frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
			map.draw(new Canvas(frame));
			// Whether this draw started a loading task is noted before waiting for that task to
			// end.
			bLoading = map.bLoadMapObjectsTaskrunning;
			assertTrue(AppRun.waitFor(() -> !map.bLoadMapObjectsTaskrunning, 10));
		} while (bLoading);
		return frame;
	}

	private Bitmap drawLoaded() throws InterruptedException {
		return drawLoaded(map);
	}

	/** Where a place (or a point in map units) is on the map view. */
	static PointF onScreen(float lon, float lat) {
		// getcoords turns longitude and latitude into map units.
		return toScreen(ChronicaMap.getcoords(lon, lat));
	}

	static PointF toScreen(PointF mapPoint) {
		MapManager mapmanager = MapManager.getInstance();
		// Each axis is (map + translation) × scale; map x 100 with translation −40 and scale 2
		// gives 120 px.
		return new PointF((mapPoint.x + mapmanager.getItranslatex()) * mapmanager.getScalex(),
				(mapPoint.y + mapmanager.getItranslatey()) * mapmanager.getScaley());
	}

	/** The middle of the event's box as last drawn. */
	static PointF boxOf(String wikiid) {
		LabelPosition box = HistoryData.getEvent(wikiid).getLabelposition();
		// The box's centre in map units is converted like any other map point.
		return toScreen(new PointF(box.getfXKastenMitte(), box.getfYKastenMitte()));
	}

	static int colourAt(Bitmap frame, float lon, float lat) {
		PointF point = onScreen(lon, lat);
		// The pixel is read at the truncated coordinates, and its alpha byte is masked off.
		return frame.getPixel((int) point.x, (int) point.y) & 0xFFFFFF;
	}

	/** The colour of a country's fill (drawn with alpha 195) over the land. */
	static int countryOverLand(int fill) {
		int colour = 0;
		for (int shift = 0; shift <= 16; shift += 8)
			colour |= ((((fill >> shift) & 0xFF) * 195 + ((LAND >> shift) & 0xFF) * 60) / 255) << shift;
		return colour;
	}

	static void assertColour(int expected, int actual) {
		// Each of the three channels may differ by at most 3, which absorbs rounding in the
		// drawing.
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
					Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) <= 3);
	}

	private void tap(PointF point) {
		AppRun.tap(map, point.x, point.y);
	}

	private void tap(TimeLineButton button) {
		AppRun.tap(map, button.iX, button.iY);
	}

	private String quickTextTitle() {
		// Null when no dialog is open, otherwise the dialog's title text.
		return AppRun.dialog() == null ? null
				: ((TextView) AppRun.dialog().findViewById(R.id.title)).getText().toString();
	}

	/** The map at an event, as "show on map" puts it there. */
	private void showEvent(String wikiid) throws Exception {
		map.setMapforEvent(HistoryData.getEvent(wikiid));
		drawLoaded();
	}

	@Test
	public void theTimelinesMapButtonOpensTheMapAtTheEventOfTheDate() throws Exception {
		openMap();
		assertTrue(map.isShown());
		assertFalse(app.timeline.isShown());
		// the start date's event, George I in London, lies in the middle
		assertCentre(-0.139f, 51.504f);
	}

	@Test
	public void theMapLoadsItsContentAtTheStartAndItsShapesInTheBackground() throws Exception {
		// The sample content has 2 themes, 8 world objects and 4 map sites, all loaded before the
		// map opens.
		assertEquals(2, mapmanager.alThemes.size());
		assertEquals(8, mapmanager.alWorldObjects.size());
		assertEquals(4, mapmanager.alMapSites.size());
		// The button is tapped without openMap, so the first frame can be checked before loading
		// ends.
		AppRun.tap(app.timeline, app.timeline.buttonTimelineMap.iX, app.timeline.buttonTimelineMap.iY);
		AppRun.frame(map);
		// the first frame finds no shape in the cache and has the world loaded
		assertTrue(map.bLoadMapObjectsTaskrunning);
		// The island shape is missing from the cache before the load and present after it.
		assertNull(LRUCacheManager.getInstance().lrucache.get("inseln_grossbritannien"));
		drawLoaded();
		assertNotNull(LRUCacheManager.getInstance().lrucache.get("inseln_grossbritannien"));
		// The first theme's objects are loaded along with the country and river shapes.
		assertNotNull(ChronicaMap.getThemeObjects(mapmanager.alThemes.get(0)));
		assertNotNull(LRUCacheManager.getInstance().lrucache.get("france_koenigreich"));
		assertNotNull(LRUCacheManager.getInstance().lrucache.get("rivers_seine"));
	}

	@Test
	public void drawsTheWorldAndTheCountriesOfTheDate() throws Exception {
		openMap();
		showEvent("Palace of Versailles");
		Bitmap frame = drawLoaded();
		// Each point is read as longitude, latitude: the sea west of France, two points of plain
		// land in Germany, and France itself.
		assertColour(SEA, colourAt(frame, -6f, 49f));
		assertColour(LAND, colourAt(frame, 9f, 51.5f));
		assertColour(LAND, colourAt(frame, 7f, 50.5f));
		assertColour(countryOverLand(KINGDOM_OF_FRANCE), colourAt(frame, -1f, 47f));
		// Great Britain is made in 1707: England before
		assertColour(countryOverLand(KINGDOM_OF_ENGLAND), colourAt(frame, -1.5f, 51.3f));

		showEvent("Coronation of Napoleon");
		frame = drawLoaded();
		// the empire reaches the Rhine
		assertColour(countryOverLand(FRENCH_EMPIRE), colourAt(frame, 7f, 50.5f));
		assertColour(countryOverLand(FRENCH_EMPIRE), colourAt(frame, -1f, 47f));
		assertColour(LAND, colourAt(frame, 9f, 51.5f));
	}

	@Test
	public void aDragMovesTheMapWithTheFinger() throws Exception {
		openMap();
		PointF paris = onScreen(2.352f, 48.857f);
		// The finger moves from (500, 300) to (300, 200), so Paris must shift 200 px left and 100
		// px up, give or take 3.
		AppRun.drag(map, 500, 300, 300, 200, 500);
		PointF moved = onScreen(2.352f, 48.857f);
		assertEquals(paris.x - 200, moved.x, 3);
		assertEquals(paris.y - 100, moved.y, 3);
	}

	@Test
	public void pinchingZoomsAroundTheMiddle() throws Exception {
		openMap();
		int iXCenter = mapmanager.getiXCenter(), iYCenter = mapmanager.getiYCenter();
		AppRun.pinch(map, 410, 240, 200, 400);
		// The pinch must raise the scale above 4.2 while keeping the x and y scales equal and the
		// centre within 2 map units.
		assertTrue(mapmanager.getScalex() > 2.8f * 1.5f);
		assertEquals(mapmanager.getScalex(), mapmanager.getScaley(), 0);
		assertEquals(iXCenter, mapmanager.getiXCenter(), 2);
		assertEquals(iYCenter, mapmanager.getiYCenter(), 2);
	}

	@Test
	public void aTapOnACountryShowsItsNameAndTextAndASecondOpensItsArticle() throws Exception {
		openMap();
		// France from London: its name lies off the screen
		tap(onScreen(0.5f, 48.6f));
		assertTrue(AppRun.waitFor(() -> "Kingdom of France".equals(quickTextTitle()), 10));
		tap(onScreen(0.5f, 48.6f));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
		// The second tap opens the article under the wiki id "France", which differs from the
		// shown title.
		assertEquals("France", started.getStringExtra("wikiid"));
	}

	@Test
	public void aTapOnAnEventShowsItsQuickTextAndASecondOpensItsText() throws Exception {
		openMap();
		showEvent("Storming of the Bastille");
		// near the edge of the event's picture
		LabelPosition box = HistoryData.getEvent("Storming of the Bastille").getLabelposition();
		PointF point = boxOf("Storming of the Bastille");
		// The point moves right of the box centre by 0.8 of the box width in pixels; a box 50
		// units wide at scale 2 puts it 80 px away.
		point.offset(box.getfKastenWidth() * 0.8f * mapmanager.getScalex(), 0);
		tap(point);
		assertTrue(AppRun.waitFor(() -> "Storming of the Bastille".equals(quickTextTitle()), 10));
		tap(point);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Storming of the Bastille", started.getStringExtra("wikiid"));
	}

	@Test
	public void aTapOnTheSeaClosesTheQuickText() throws Exception {
		openMap();
		showEvent("Palace of Versailles");
		tap(onScreen(-1f, 47f));
		assertTrue(AppRun.waitFor(() -> quickTextTitle() != null, 10));
		// The tap on the sea at −6°, 49° leaves no quick text open.
		tap(onScreen(-6f, 49f));
		assertNull(quickTextTitle());
	}

	@Test
	public void nextAndPreviousGoFromEventToEventAndStopAtAChangeOfTheMap() throws Exception {
		openMap();
		showEvent("Storming of the Bastille");
		tap(map.buttonMapNext);
		// the republic begins before the next event
		assertEquals(new HistoryDate(1792, 9, 21), ActualDate.value());
		assertEquals("Execution of Louis XVI", mapmanager.getActualEvent().getsWikiid());
		tap(map.buttonMapPrevious);
		assertEquals("Storming of the Bastille", mapmanager.getActualEvent().getsWikiid());
		assertEquals(new HistoryDate(1789, 7, 14), ActualDate.value());
		// holding next runs through the events until the finger leaves
		long now = SystemClock.uptimeMillis();
		// A raw down event on the next button is held without an up, so the stepping goes on.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.buttonMapNext.iX,
				map.buttonMapNext.iY, 0));
		// Stepping must pass 1793 within a limit of 10 before the finger is lifted.
		assertTrue(AppRun.waitFor(() -> ActualDate.getYear() > 1793, 10));
		map.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				map.buttonMapNext.iX, map.buttonMapNext.iY, 0));
		AppRun.settle();
		// After the steps end, the map is centred on whichever event was reached.
		assertCentre(mapmanager.getActualEvent().getFlong(), mapmanager.getActualEvent().getFlat());
	}

	@Test
	public void beforeTheYear1000NextCrossesALongGapInCenturies() throws Exception {
		openMap();
		showEvent("Battle of Soissons");
		tap(map.buttonMapNext);
		// The first next moves the date 100 years, from 486 to 586, and keeps Soissons as the
		// event.
		assertEquals(586, ActualDate.getYear());
		assertEquals("Battle of Soissons", mapmanager.getActualEvent().getsWikiid());
		// Four more steps take the date through 686, 786 and 886 to 986.
		for (int i = 0; i < 4; i++)
			tap(map.buttonMapNext);
		// 986 lies nearer to 1485 than to 486
		assertEquals(986, ActualDate.getYear());
		assertEquals("Battle of Bosworth Field", mapmanager.getActualEvent().getsWikiid());
	}

	@Test
	public void theCalendarButtonOpensTheDateSelectorThatStepsTheDate() throws Exception {
		openMap();
		tap(map.buttonMapCalendar);
		assertTrue(map.yearandselector.isDateSelectionMode());
		AppRun.frame(map);
		tap(map.yearandselector.buttonSelectDateCenturyplus);
		// The map opens at 1714, so one century forward gives 1814, with the event whose wiki id
		// is "1815".
		assertEquals(1814, ActualDate.getYear());
		assertEquals("1815", mapmanager.getActualEvent().getsWikiid());
		AppRun.frame(map);
		tap(map.yearandselector.buttonSelectDateDecademinus);
		// A decade back from 1814 gives 1804 and the coronation's event.
		assertEquals(1804, ActualDate.getYear());
		assertEquals("Coronation of Napoleon", mapmanager.getActualEvent().getsWikiid());
		// a tap beside the selector's buttons closes it
		tap(onScreen(-6f, 49f));
		assertFalse(map.yearandselector.isDateSelectionMode());
	}

	@Test
	public void theDateSelectorStepsBackFromTheLastEvent() throws Exception {
		openMap();
		showEvent("Battle of Waterloo");
		tap(map.buttonMapCalendar);
		AppRun.frame(map);
		tap(map.yearandselector.buttonSelectDateDecademinus);
		// From Waterloo's 1815 a decade back gives 1805 and Trafalgar.
		assertEquals(1805, ActualDate.getYear());
		assertEquals("Battle of Trafalgar", mapmanager.getActualEvent().getsWikiid());
	}

	@Test
	public void aTapOnTheYearBarMovesToThatTime() throws Exception {
		openMap();
		// The tap at a tenth of the width on the year bar moves the date before the opening year,
		// 1714.
		AppRun.tap(map, map.getWidth() / 10, ixmetec.library.Layouts.getYearBarHeighinPixel() / 2);
		assertTrue(ActualDate.getYear() < 1714);
		// The actual event's year may differ from the date by at most 30.
		assertEquals(ActualDate.getYear(), mapmanager.getActualEvent().getYear(), 30);
	}

	@Test
	public void theTimelineButtonGoesBackToTheTimelineAtTheDateOfTheMap() throws Exception {
		openMap();
		showEvent("Declaration of Independence");
		tap(map.buttonMapTimeline);
		assertTrue(app.timeline.isShown());
		assertFalse(map.isShown());
		// The timeline's gallery shows the event the map was at.
		assertEquals(HistoryData.getEventIndex("Declaration of Independence"),
				app.historygallery.getSelectedItemPosition());
	}

	@Test
	public void theSearchButtonOpensTheSearch() throws Exception {
		openMap();
		tap(map.buttonMapSearch);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMapOptionsChangeWhatTheMapShowsAndRedrawIt() throws Exception {
		openMap();
		showEvent("Palace of Versailles");
		tap(map.buttonOptions);
		CheckBox countries = AppRun.dialog().findViewById(R.id.mapoptcountries);
		assertTrue(countries.isChecked());
		countries.setChecked(false);
		// The invalidated flag is cleared first, so the check after OK shows that OK itself redrew
		// the map.
		shadowOf(map).clearWasInvalidated();
		AppRun.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(map).wasInvalidated());
		// With countries off, France at −1°, 47° is drawn as plain land.
		assertColour(LAND, colourAt(drawLoaded(), -1f, 47f));
	}

	@Test
	public void aBookmarkOfTheMapBringsBackItsPlaceScaleAndDate() throws Exception {
		openMap();
		showEvent("Declaration of Independence");
		mapmanager.setScalex(4f);
		mapmanager.setScaley(4f);
		// The map is set to scale 4 and centred on 1500, 1850 before the bookmark is taken.
		mapmanager.centerTo(1500, 1850);
		app.bookmark();
		AppRun.follow();
		Intent extras = AppRun.top().getIntent();
		assertEquals("worldmap", extras.getStringExtra("type"));
		// All bookmark values travel as string extras: centre, scale, and year and month of the
		// event's date.
		assertEquals("1500", extras.getStringExtra("posX"));
		assertEquals("1850", extras.getStringExtra("posY"));
		assertEquals("4.0", extras.getStringExtra("scalemap"));
		assertEquals("1776", extras.getStringExtra("year"));
		assertEquals("7", extras.getStringExtra("month"));
		// the first row keeps the map as a bookmark
		shadowOf(((BookmarkActivity) AppRun.top()).getListView()).performItemClick(0);
		AppRun.follow();

		// A second bookmark is taken from the timeline at a different event.
		tap(map.buttonMapTimeline);
		app.historygallery.setSelection(HistoryData.getEventIndex("Great Fire of London"));
		AppRun.settle();
		app.bookmark();
		AppRun.follow();
		// Row 1 is clicked and must bring back the map bookmark: map shown, scale 4, centre 1500,
		// 1850, July 1776 and its event.
		shadowOf(((BookmarkActivity) AppRun.top()).getListView()).performItemClick(1);
		AppRun.follow();
		assertTrue(map.isShown());
		assertEquals(4f, mapmanager.getScalex(), 0);
		assertEquals(1500, mapmanager.getiXCenter());
		assertEquals(1850, mapmanager.getiYCenter());
		assertEquals(1776, ActualDate.getYear());
		assertEquals(7, ActualDate.getMonth());
		assertEquals("Declaration of Independence", mapmanager.getActualEvent().getsWikiid());
	}

	@Test
	public void aTurnedDeviceLaysTheMapOutAnew() throws Exception {
		openMap();
		AppRun.rotate();
		drawLoaded();
		// After the turn, MapManager's screen size matches the view's new portrait size.
		assertEquals(map.getWidth(), mapmanager.getiScreenWidth());
		assertEquals(map.getHeight(), mapmanager.getiScreenHeight());
		assertTrue(map.getWidth() < map.getHeight());
		// The buttons are laid out anew, so next lies within the narrower width and the calendar
		// still opens.
		assertTrue(map.buttonMapNext.iX < map.getWidth());
		tap(map.buttonMapCalendar);
		assertTrue(map.yearandselector.isDateSelectionMode());
	}

	@Test
	public void theNextStartShowsTheMapWhereItWasLeft() throws Exception {
		openMap();
		// A drag and a pinch move the map away from its opening place and scale before these are
		// stored.
		AppRun.drag(map, 500, 300, 300, 200, 500);
		AppRun.pinch(map, 410, 240, 200, 400);
		int iXCenter = mapmanager.getiXCenter(), iYCenter = mapmanager.getiYCenter();
		float fScale = mapmanager.getScalex();
		AppRun.endApp();
		startApp();
		assertTrue(map.isShown());
		assertEquals(fScale, mapmanager.getScalex(), 0);
		// After the restart the map is the shown screen, with the same scale and a centre within 1
		// unit.
		assertEquals(iXCenter, mapmanager.getiXCenter(), 1);
		assertEquals(iYCenter, mapmanager.getiYCenter(), 1);
	}

	@Test
	public void theGalleryAndTheTextsShowOnMapMoveTheMapToTheEvent() throws Exception {
		// the gallery's event while the timeline shows
		app.historygallery.setSelection(HistoryData.getEventIndex("Boston Tea Party"));
		AppRun.settle();
		openMap();
		// The map opens centred on Boston.
		assertCentre(-71.052f, 42.353f);

		// the text of an event opened on the timeline, and its "show on map"
		tap(map.buttonMapTimeline);
		AppRun.frame(app.timeline);
		DisplayedObject bastille = null;
		for (DisplayedObject object : app.timeline.alDisplayedObject) {
			if (object.getsWikiID().equals("Storming of the Bastille"))
				bastille = object;
		}
		AppRun.tap(app.timeline, bastille.getX1(), bastille.getY1());
		// Two taps on the event open its text viewer, whose map button is then clicked.
		AppRun.tap(app.timeline, bastille.getX1(), bastille.getY1());
		AppRun.follow();
		AppRun.top().findViewById(R.id.text_worldmap).performClick();
		AppRun.follow();
		assertTrue(map.isShown());
		drawLoaded();
		// The map is centred on the Bastille's place.
		assertCentre(2.369f, 48.853f);
	}

	@Test
	public void backClosesTheDateSelectorOfTheMap() throws Exception {
		openMap();
		tap(map.buttonMapCalendar);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(map.yearandselector.isDateSelectionMode());
		// Back closes only the selector and opens no dialog in its place.
		assertNull(AppRun.dialog());
	}

	@Test
	@Config(qualifiers = "de-w820dp-h480dp-land")
	public void theMapOfTheGermanContentHasGermanNames() throws Exception {
		openMap();
		showEvent("Palace of Versailles");
		tap(onScreen(-1f, 47f));
		assertTrue(AppRun.waitFor(() -> "Königreich Frankreich".equals(quickTextTitle()), 10));
	}
}
