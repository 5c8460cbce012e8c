/*
 * Starts the map app type from content installed without a server and waits for the events. It
 * then taps the timeline's map button at its stored x and y, and checks that the options entry now
 * opens the map options dialog.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main menu over the world map of the map app type (mvn test -P maps).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
@Category(MapsBuild.class)
public class MainMenuMapTest {

	@Test
	public void overTheMapTheOptionsAreTheMapOptions() throws Exception {
		AppRun.freshDevice(2048);
		AppRun.noServer();
		AppRun.installContent("test", "fullversionsmaps_en.txt", "historydb11_maps_en.zip");
		ChronicBrowser app = AppRun.startApp().get();
		assertTrue(AppRun.waitFor(() -> HistoryData.getEventSize() > 0 && AppRun.dialog() == null, 30));
		// A frame is drawn first so that the map button has its position before the tap.
		AppRun.frame(app.timeline);
		AppRun.tap(app.timeline, app.timeline.buttonTimelineMap.iX, app.timeline.buttonTimelineMap.iY);
		AppRun.settle();
		assertTrue(app.getWorldmap().isShown());
		MainMenuTest.menu(app, R.id.mainmenuoptions);
		// Finding the countries control shows that the map options opened.
		assertNotNull(AppRun.dialog().findViewById(R.id.mapoptcountries));
	}
}
