package ixmetec.chronicbrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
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
		WorldMapTest.assertColour(WorldMapTest.countryOverLand(0xCCCCCC), WorldMapTest.colourAt(frame, 0f, 48.5f));
		PointF box = WorldMapTest.boxOf("Battle of Waterloo");
		AppRun.tap(map, box.x, box.y);
		AppRun.tap(map, box.x, box.y);
		assertNotNull(AppRun.dialog());
	}
}
