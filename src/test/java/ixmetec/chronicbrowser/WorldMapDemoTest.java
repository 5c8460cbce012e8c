/*
 * Runs the map demo build on the demo maps content, with no server. It starts the app and waits
 * until events are loaded and no dialog is open. The tests check that the map is the first screen
 * shown, and that a date past the demo years greys the countries and keeps an event's text from
 * opening. They also check that CreateDemoCache takes a database zip built in the content folder.
 * Drawing, colour and position come from WorldMapTest's static helpers.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world map of the map demo (mvn test -P mapdemo), which starts on the map and shows only
 * the years 1600 to 1800.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
@Category(MapDemoBuild.class)
public class WorldMapDemoTest {
	private ChronicBrowser app;
	private WorldMap map;

	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		AppRun.noServer();
		AppRun.installContent("demo", "demoversionsmaps_en.txt", "historydb11_maps_en.zip");
		app = AppRun.startApp().get();
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
		map = app.getWorldmap();
	}

	@Test
	public void theDemoStartsOnTheMap() throws Exception {
		assertTrue(map.isShown());
		assertFalse(app.timeline.isShown());
	}

	@Test
	public void outsideTheDemoYearsTheCountriesAreGreyAndTheEventsCannotBeOpened() throws Exception {
		map.setMapforEvent(HistoryData.getEvent("Storming of the Bastille"));
		Bitmap frame = WorldMapTest.drawLoaded(map);
		WorldMapTest.assertColour(WorldMapTest.countryOverLand(WorldMapTest.KINGDOM_OF_FRANCE),
				WorldMapTest.colourAt(frame, -1f, 47f));
		map.setMapforEvent(HistoryData.getEvent("Battle of Waterloo"));
		frame = WorldMapTest.drawLoaded(map);
		// At 1815 the country at 0°, 48.5° is drawn with a grey fill, 0xCCCCCC, over the land.
		WorldMapTest.assertColour(WorldMapTest.countryOverLand(0xCCCCCC), WorldMapTest.colourAt(frame, 0f, 48.5f));
		PointF box = WorldMapTest.boxOf("Battle of Waterloo");
		AppRun.tap(map, box.x, box.y);
		AppRun.tap(map, box.x, box.y);
		// The second tap on the event's box opens a dialog rather than the text viewer.
		assertNotNull(AppRun.dialog());
	}

	@Test
	public void theDemoCacheBuilderTakesADatabaseWithoutMapPositions() throws Exception {
		String folder = AppProperties.getInstance().getsHistoryBrowserPath();
		// The database is copied out of the plain demo zip into a new zip in the app's folder,
		// under the entry name "historydb11_en_nocache.db".
		ZipFile plain = new ZipFile(new File(AppRun.sampleContent(), "v1/android/history_browser/demo/historydb11_en.zip"));
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "demodb_for_create_cache.zip")));
		zip.putNextEntry(new ZipEntry("historydb11_en_nocache.db"));
		plain.getInputStream(plain.getEntry("historydb11_en.db")).transferTo(zip);
		zip.close();
		plain.close();
		// The activity is built with the extra "language" = "en"; the finished zip must exist once
		// setup returns.
		Robolectric.buildActivity(CreateDemoCache.class, new Intent().putExtra("language", "en")).setup();
		assertTrue(new File(folder, "demodb_for_create_cache_finished.zip").exists());
	}
}
