/*
 * Drives the picture gallery of the demo timeline on a landscape 820 by 480 dp screen with native
 * graphics. Each test first installs the sample content on a fresh device. The select and click
 * helpers find an item's position through HistoryData by its wiki id and let the app settle after
 * each step, and card builds an item view straight from the gallery adapter. The tests check the
 * date the timeline moves to, which dialog or screen a click opens, what the cards show, and how
 * large pictures are decoded.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The picture gallery above the timeline of the demo timeline, on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class GalleryTest {
	private ChronicBrowser app;
	private HistoryGallery gallery;

	@Before
	public void start() throws Exception {
		AppRun.freshDevice(2048);
		app = AppRun.startWithContent();
		// This is the app's own gallery, so a selection made here also moves the app's timeline.
		gallery = app.historygallery;
	}

	private void select(String wikiid) throws InterruptedException {
		// Gallery positions are event indexes in HistoryData, so both must keep the same order.
		gallery.setSelection(HistoryData.getEventIndex(wikiid));
		AppRun.settle();
	}

	private void click(String wikiid) throws InterruptedException {
		int position = HistoryData.getEventIndex(wikiid);
		// No view is passed, and the position also serves as the row id.
		gallery.performItemClick(null, position, position);
		AppRun.settle();
	}

	private static String quickTextTitle() {
		// Reads the title of the dialog on top; it fails with an exception when no dialog is open.
		return ((TextView) AppRun.dialog().findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void selectingACardMovesTheTimelineToItsDate() throws Exception {
		select("Great Fire of London");
		// The timeline's current date becomes the full date of the selected card's event.
		assertEquals(new HistoryDate(1666, 9, 2), ActualDate.value());
	}

	@Test
	public void aClickOnANeighbourShowsItsTextAndOnTheSelectedCardTheArticle() throws Exception {
		select("Boston Tea Party");
		// A click on a card that is not selected opens a dialog with that event's short text.
		click("Declaration of Independence");
		assertEquals("Declaration of Independence", quickTextTitle());
		AppRun.dialog().dismiss();
		select("Declaration of Independence");
		// The same click on the card that is already selected starts the text viewer instead.
		click("Declaration of Independence");
		assertEquals(TextViewerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClickOnAnOverviewCardShowsTheOverviewOfItsMonth() throws Exception {
		select("Storming of the Bastille");
		click("July 1789");
		// The overview dialog appears later, so the test waits up to 10 for its title.
		assertTrue(AppRun.waitFor(() -> AppRun.dialog() != null && quickTextTitle().equals("1789"), 10));
	}

	@Test
	public void theCardsShowOverviewsPicturesAndInTheDemoAQuestionMark() throws Exception {
		// On an overview card the label is child 2; on an event card the title is child 1; on the
		// Battle of Waterloo card child 0 holds a question mark.
		assertEquals("Overview", text(card("1648"), 2));
		assertEquals("Great Fire of London", text(card("Great Fire of London"), 1));
		assertEquals("?", text(card("Battle of Waterloo"), 0));
		select("Battle of Waterloo");
		click("Battle of Waterloo");
		// A click on that card opens a dialog whose neutral button reads Timeline.
		assertEquals("Timeline", ((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void jumpingToAPhaseShowsTheMiddleOfIt() throws Exception {
		// Jumping to a phase sets the date to the phase's middle year, reports it in a toast, and
		// moves the gallery selection to an event.
		app.jumptotimelinewithwikiid("Reign of Louis XIV");
		AppRun.settle();
		assertEquals("Date set to 1679 (Phase Reign of Louis XIV)", ShadowToast.getTextOfLatestToast());
		assertEquals("Palace of Versailles", HistoryData.getEvent(gallery.getSelectedItemPosition()).getsWikiid());
	}

	@Test
	public void aLargePictureAfterASmallOneIsDecodedDownToTheCard() throws Exception {
		Bitmap large = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
		// A 1600 by 1600 JPEG replaces this card's picture file in the gr folder under the images
		// path.
		try (FileOutputStream out = new FileOutputStream(AppProperties.getInstance().getsImagesPath() + "gr/Great_Fire_of_London.jpa")) {
			large.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Building this card first decodes its smaller picture, so the large picture is decoded
		// after it.
		card("Execution of Charles I");
		ImageView picture = (ImageView) card("Great Fire of London").getChildAt(0);
		int size = ((ImageAdapterSCard) gallery.getAdapter()).iImageSize;
		// The decoded bitmap must be narrower than twice the card's image size, far below 1600.
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() < 2 * size);
	}

	private ViewGroup card(String wikiid) {
		// Each call builds a new card view, because no view is passed for reuse.
		return (ViewGroup) gallery.getAdapter().getView(HistoryData.getEventIndex(wikiid), null, gallery);
	}

	private static String text(ViewGroup card, int child) {
		View view = card.getChildAt(child);
		return ((TextView) view).getText().toString();
	}
}
