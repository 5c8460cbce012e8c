/*
 * Draws a scrollable, zoomable history timeline as an Android View and turns touches on it into
 * selection, paging and navigation commands. Each onDraw fills the background, lays phases out as
 * horizontal bars by display row and events as thumbnails, puts phase titles on top, then draws
 * the year bar, date labels for the selected object and the buttons. Every drawn phase and event
 * is also recorded in alDisplayedObject, and taps are hit-tested against that list from the last
 * draw. The visible window is centred on the shared ActualDate and spans layouts' year range at
 * 365 days per year, mapped linearly onto the screen width. Drags, flings, pinches and taps change
 * ActualDate, the vertical offset fTimelineYPosition or the zoom level, or are passed to the
 * hosting activity as named interact commands; settimelinebuttons and setTimelineProperties must
 * run, and yearandselector must be assigned, before the first draw or touch.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.helpers.ViewHelper;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TimelineOptionDialog;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.DisplayedObject;
import ixmetec.chronicbrowser.timeline.TimelineObjectType;
import ixmetec.library.ChronicaPreferences;
import ixmetec.library.Layouts;

public class TimelineNew extends View implements GestureDetector.OnGestureListener
{


	/**
	 * Shared properties singleton, read here for the year limits, app type, image extension, maps
	 * flag and debug flag.
	 */
	static AppProperties appprop = AppProperties.getInstance();

	/**
	 * Shared zoom state; each zoom method copies its bar width and visible year range into
	 * layouts, which the drawing code reads.
	 */
	ZoomHandler zoomhandler = ZoomHandler.getInstance();

	HBFunctions hbfunctions = new HBFunctions();

	/**
	 * Created by settimelinebuttons; onDraw, onDown, onLongPress and the tap handlers use them
	 * without null checks, so that method has to run first.
	 */
	TimeLineButton buttonTimelineNext, buttonTimelinePrevious, buttonTimelineSearch, buttonTimelineBook,
			buttonTimelineCalendar, buttonOptions, buttonTimelineMap, buttonTEST;
	public Bitmap bm_next, bm_previous;
	Bitmap bm_search, bm_book, bm_calendar, bm_options, bm_world, bm_zoomin, bm_zoomout;
	/**
	 * Assigned from outside this class; the draw, touch, fling and tap paths all ask it whether
	 * date selection mode is on, which turns off paging, scrolling and object selection.
	 */
	public YearAndSelector yearandselector;

	/**
	 * Rebuilt from scratch at the start of every onDraw: each drawn phase adds its bar rectangle
	 * and each drawn event its centre point. getActiveDisplayedObject hit-tests against whatever
	 * the last draw left here.
	 */
	ArrayList<DisplayedObject> alDisplayedObject;
	

	
	
	/**
	 * Object picked by the latest tap; it is drawn highlighted, gets date labels and is used by
	 * the book button. Cleared by drags of more than 30 px.
	 */
	DisplayedObject activeObject = null;
	/**
	 * Object picked by the tap before; a tap that hits an object with the same wiki id counts as a
	 * second tap and opens it.
	 */
	DisplayedObject lastselectedObject = null;
	/**
	 * Vertical scroll offset in pixels, added to every row's y position: 0 shows the top row and
	 * scrolling down makes it negative. Volatile because the scroll threads write it while the UI
	 * thread draws.
	 */
	volatile float fTimelineYPosition = 0;
	
	OptionHandler optionHandler;
	YearBar yearbar;
	
	Paint paint4event = new Paint(), paint4phase = new Paint(), paintstatus = new Paint();
	/**
	 * Highest display row among the phases drawn in the last onDraw; onTouchEvent and
	 * timelinescrolldown derive the lowest allowed scroll offset from it.
	 */
	int maxbalken = 0;
	/**
	 * Opacity in percent, exposed as getiAlpha/setiAlpha; onDraw divides it by 100 and passes that
	 * factor to every drawing method.
	 */
	int iPercentVisible = 100;
	boolean timescalapressed = false;
	/**
	 * Raw screen coordinates of the last down or move event; onTouchEvent measures each move from
	 * them and then replaces them.
	 */
	float startX = 0, startY = 0;
	/**
	 * Number of equal gaps between the leftmost and rightmost bottom button positions in
	 * settimelinebuttons.
	 */
	public static final int ANZAHL_BUTTON_ABSTAENDE = 4;
	boolean bscrolldown = false, bscrollup = false;

	/**
	 * Set while a scroll thread runs, so a second scroll request is ignored until the first ends;
	 * volatile because the worker thread clears it.
	 */
	volatile boolean bscrollingupdown = false;
	/**
	 * Per-move drag deltas from onTouchEvent, and the fling's vertical velocity divided by 50,
	 * which becomes the step count for animated scrolling.
	 */
	float scrollByX = 0, scrollByY = 0, flingByY = 0;
	Layouts layouts;
	/**
	 * Returned by getEventBitmap_experiment in place of an event image when the file is missing or
	 * cannot be decoded.
	 */
	Bitmap bmna = null;

	/**
	 * Scaled event thumbnails keyed by image file name. A null value records a failed load so it
	 * is not retried every frame. Entries are recycled once their event leaves the view, and the
	 * map is cleared on zoom because thumbnail size follows bar width.
	 */
	private Map<String, Bitmap> hmScaledBitmaps = new HashMap<String, Bitmap>();
	private GestureDetector gestureDetector;
	
	private int timescaladatemarker = -1;

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Accumulated pinch scale, clamped to 1..9 by ScaleListener; its integer part is the zoom
	 * level.
	 */
	private float mScaleFactor = 1.f;

	Context context;

	
	
	/**
	 * The hosting context, cast once; the constructor requires it to implement both
	 * InteractActivity and QuickTextViewerInterface.
	 */
	private InteractActivity interactivity;


	private QuickTextViewerInterface quickTextViewerInterface;


	/**
	 * Empties the thumbnail cache so the next draw decodes and scales event images again.
	 */
	public void clearBitmapCache()
	{
		hmScaledBitmaps.clear();
	}

	public float getfTimelineYPosition()
	{
		return fTimelineYPosition;
	}

	public void setfTimelineYPosition(float scrollByY)
	{
		this.fTimelineYPosition = scrollByY;
	}

	public Map<String, Bitmap> getHmScaledBitmaps()
	{
		return hmScaledBitmaps;
	}

	public void setHmScaledBitmaps(Map<String, Bitmap> hmScaledBitmaps)
	{
		this.hmScaledBitmaps = hmScaledBitmaps;
	}

	public int getMaxbalken()
	{
		return maxbalken;
	}

	public void setMaxbalken(int maxbalken)
	{
		this.maxbalken = maxbalken;
	}

	public boolean isBscrollingupdown()
	{
		return bscrollingupdown;
	}

	public void setBscrollingupdown(boolean bscrollingupdown)
	{
		this.bscrollingupdown = bscrollingupdown;
	}

	public boolean isTimescalapressed()
	{
		return timescalapressed;
	}

	public void setTimescalapressed(boolean timescalapressed)
	{
		this.timescalapressed = timescalapressed;
	}

	public int getiAlpha()
	{
		return iPercentVisible;
	}

	/**
	 * Takes a percentage, not an 8-bit alpha: 50 makes onDraw draw everything with factor 0.5.
	 */
	public void setiAlpha(int iAlpha)
	{
		this.iPercentVisible = iAlpha;
	}

	/**
	 * Jumps to a zoom level, copies the resulting bar width and year range into layouts and drops
	 * cached thumbnails, which were scaled to the old bar width. Pinch zoom calls this only when
	 * the level changes.
	 */
	public void setZoom(int iZoomstufe)
	{
		zoomhandler.setZoom(iZoomstufe);
		layouts.setfBalkenbreite(zoomhandler.getbalkenbreite());
		layouts.setfTimelineYearrange(zoomhandler.getfTimelineYearRange());
		hmScaledBitmaps.clear();
		invalidate();
	}

	/**
	 * Steps the zoom one level in; clearing the cache after invalidate still takes effect, since
	 * invalidate only schedules the redraw on the UI thread.
	 */
	public void zoomin()
	{
		zoomhandler.zoomIn();
		layouts.setfBalkenbreite(zoomhandler.getbalkenbreite());
		layouts.setfTimelineYearrange(zoomhandler.getfTimelineYearRange());
		invalidate();
		hmScaledBitmaps.clear();
	}

	/**
	 * Same as zoomin, one level out.
	 */
	public void zoomout()
	{
		zoomhandler.zoomOut();
		layouts.setfBalkenbreite(zoomhandler.getbalkenbreite());
		layouts.setfTimelineYearrange(zoomhandler.getfTimelineYearRange());
		invalidate();
		hmScaledBitmaps.clear();
	}


	/**
	 * Builds the detectors and the year bar. The context must also be an InteractActivity and
	 * QuickTextViewerInterface and its application a ChronicaApplication, or the casts throw
	 * ClassCastException. Buttons and the year selector are not created here.
	 */
	public TimelineNew(Context context, OptionHandler optionHandler)
	{

		super(context);
		this.context = context;
		interactivity = (InteractActivity) context;
		quickTextViewerInterface = (QuickTextViewerInterface) context;
		this.optionHandler = optionHandler;
		// Routes down, tap, long press and fling callbacks to this view's own OnGestureListener
		// methods.
		gestureDetector = new GestureDetector(this);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		layouts = Layouts.getInstance();
		yearbar = new YearBar(AppProperties.getInstance().getRealWorldActualYear());
		chronicaApplication = (ChronicaApplication) context.getApplicationContext();
		
 
		paintstatus.setAlpha(255);
		paintstatus.setAntiAlias(false);
		
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Records the raw start point for drag deltas and lets ViewHelper mark the button under the
	 * finger as pressed. Returning true makes the gesture detector go on to report taps, long
	 * presses and flings for this touch.
	 */
	public boolean onDown(MotionEvent paramMotionEvent)
	{
		Log.v("DEBUG ERROR onDraw Timeline", "onDown ....");
		startX = paramMotionEvent.getRawX();
		startY = paramMotionEvent.getRawY();
		ViewHelper.checkActivateButtons((int) paramMotionEvent.getX(), (int) paramMotionEvent.getY(),
				new TimeLineButton[] { buttonTimelinePrevious, buttonTimelineSearch, buttonTimelineMap,
						buttonTimelineBook, buttonTimelineCalendar, buttonOptions, buttonTimelineNext, buttonTEST });
		invalidate();
		return true;
	}

	/**
	 * A long press on next or previous pages the gallery at once (a 10 ms animation).
	 */
	@Override
	public void onLongPress(MotionEvent paramMotionEvent)
	{

		int x = (int) paramMotionEvent.getX();
		int y = (int) paramMotionEvent.getY();

		if (buttonTimelineNext.istouched(x, y))
		{
			buttonTimelineNext.release();
			List<Object> noparms = new ArrayList<Object>();
			noparms.add(10);
			((InteractActivity) context).interact("galleryright", noparms);

		}
		if (buttonTimelinePrevious.istouched(x, y))
		{
			buttonTimelinePrevious.release();
			List<Object> noparms = new ArrayList<Object>();

			noparms.add(10);
			((InteractActivity) context).interact("galleryleft", noparms);
		}

		if (buttonTimelineSearch.istouched(x, y))
		{
			buttonTimelineSearch.release();
			((InteractActivity) context).interact("showsearchdialog", null);
		}

		// On a long press the options button only loses its pressed look; the dialog opens from a
		// tap in checkButtons.
		if (buttonOptions.istouched(x, y))
		{
			buttonOptions.release();
			invalidate();

		}

		if (buttonTimelineMap.istouched(x, y))
		{
			buttonTimelineMap.release();
			List<Object> parms = new ArrayList<Object>();
			// Asks the activity to switch to the world map view; a tap reaches the same view
			// through switchView.
			parms.add(("WorldMap"));
			((InteractActivity) context).interact("switchViewMode", parms);
		}
	}

	
	/**
	 * Maps an x position on the year bar to a date by linear interpolation between the first and
	 * last visible day ids. If nowdate lies within half the range of the real-world current year,
	 * the window is pinned to end at that year times 365; otherwise it is centred on nowdate.
	 * Example: range 100, width 1000, centred on day 365000, x 250: start 346750, end 383250,
	 * result 346750 + 36500 * 250 / 1000 = 355875.
	 */
	public HistoryDate getClickedYearinYearBar(HistoryDate nowdate, float yearrange, float iScreenWidth, int realpos)
	{
		int ishownstartdate = 0, ishownenddate = 0;
		int nowdaynumber = nowdate.getDayId();

		HistoryDate.getHistoryDateFromDayId(nowdaynumber);

		if (nowdate.getYear() > AppProperties.getInstance().getRealWorldActualYear() - yearrange / 2)
		{
			ishownenddate = AppProperties.getInstance().getRealWorldActualYear() * 365;
			ishownstartdate = (AppProperties.getInstance().getRealWorldActualYear() - (int) yearrange) * 365;
			}
		else
		{
			ishownstartdate = nowdaynumber - (int) ((yearrange * 365.0) / 2.0);
			ishownenddate = nowdaynumber + (int) ((yearrange * 365.0) / 2.0);
			}

		int daynumber = (int) ((float) (ishownenddate - ishownstartdate) * realpos / iScreenWidth + ishownstartdate);

		return HistoryDate.getHistoryDateFromDayId(daynumber);
	}

	/**
	 * Handles taps in priority order: year bar, then buttons, then timeline objects. A first tap
	 * on an object shows its quick text; another tap on the same wiki id opens the text viewer if
	 * the object is clickable, or the purchase alert if not. A tap on empty space hides the quick
	 * text. Always consumes the tap.
	 */
	public boolean onSingleTapUp(MotionEvent paramMotionEvent)
	{
		// Clears the pressed look that onDown gave a button before any handler runs.
		deactivatealltimelinebuttons();

		int x = (int) paramMotionEvent.getX();
		int y = (int) paramMotionEvent.getY();
		
		if (yearBarPressed(x, y, Layouts.getYearBarHeighinPixel(), Layouts.getiScreenWidth(), layouts.getfTimelineYearrange())) {
			hideQuickTextViewer();
			return true;
		}

		if (checkButtons(x, y)) {
			hideQuickTextViewer();
			return true;
		}

		// In date selection mode objects cannot be picked and the remembered selection stays as it
		// was.
		if (!yearandselector.isDateSelectionMode())
		{
			// getActiveDisplayedObject also stores its result in activeObject; it tests against
			// the rectangles and points from the last draw.
			activeObject = getActiveDisplayedObject(x, y);
			if (activeObject == null)
			{
				hideQuickTextViewer();
			}
			else
			{
				if (lastselectedObject != null)
				{
					if (activeObject != null)
					{
						if (activeObject.getsWikiID().equals(lastselectedObject.getsWikiID()))
						{
							if (activeObject.isBclickable())
							{
								doubleClicked(activeObject);
							}
							else {
								List<Object> parms = new ArrayList<Object>();
								// The single Boolean true is handed on to the purchase alert
								// command.
								parms.add(new Boolean(true));
								((InteractActivity) context).interact("showPurchaseAlertBox", parms);

							}
						} else
						{
							if (activeObject != null)
							{

								showQuickViewer(activeObject.getiEventPhase(), paramMotionEvent);

							}

							invalidate();
						}
					}
				} else
				{
					if (activeObject != null)
					{
						showQuickViewer(activeObject.getiEventPhase(), paramMotionEvent);

					}
				}

			}

			// Storing the hit, or null after an empty tap, is what lets the next tap on the same
			// object count as a second tap.
			lastselectedObject = activeObject;
		}
 
		 
		Log.v("DEBUG_DATE", "ActualDate check 1" + ActualDate.value().toString());
		return true;
	}


	/**
	 * The quick text viewer appears only when the option handler has it switched on; hiding is
	 * unconditional.
	 */
	private void showQuickViewer(IEventPhase eventPhase, MotionEvent paramMotionEvent)
	{
		if(OptionHandler.isShowQuicktext())
		quickTextViewerInterface.showWikiQuickText( eventPhase, paramMotionEvent, ViewType.TIMELINE);
	}

	private void hideQuickTextViewer(){
		quickTextViewerInterface.hideQuickTextViewer();
	}
	
	/**
	 * A tap in the year bar moves ActualDate to the tapped date, asks the activity to go to the
	 * nearest year and redraws.
	 */
	private boolean yearBarPressed(int x, int y, float iYearBarHeighinPixel, float iScreenWidth, float yearrange) {
		if (isYearBarPressed(y, iYearBarHeighinPixel)) {

			HistoryDate histdate = ActualDate.value();
			
			HistoryDate historyDate = getClickedYearinYearBar(histdate, yearrange, iScreenWidth, x);
			
			ActualDate.setDate(historyDate);

			setToNearestYear(historyDate);

			invalidate();


			return true;

		}
		return false;
	}

 
	/**
	 * Returns true when a button consumed the tap. In date selection mode only the selector and
	 * the calendar button react; otherwise the first touched button in the order below wins, and
	 * paging taps pass 500 to the gallery.
	 */
	private boolean checkButtons(int x, int y) {
		if (yearandselector.isDateSelectionMode())
		{
			if (handleDateSelection(x, y)) {
				return true;
			}

		} else
		{


			if (buttonTimelinePrevious.istouched(x, y))
			{
				buttonTimelinePrevious.release();
				((InteractActivity) context).galleryLeft(500);
				return true;
			}
			if (buttonTimelineNext.istouched(x, y))
			{
				buttonTimelineNext.release();
				((InteractActivity) context).galleryRight(500);
				 return true;
			}

			if (buttonTimelineSearch.istouched(x, y)) {
				buttonTimelineSearch.release();
				((InteractActivity) context).interact("showsearchdialog", null);
				 return true;
				
			}

			if (buttonOptions.istouched(x, y))
			{
				buttonOptions.release();
				ChronicBrowser cc = (ChronicBrowser) context;
				TimelineOptionDialog oDialog = new TimelineOptionDialog(cc, optionHandler);
				oDialog.showDialog();
				return true;
			}

			if (buttonTimelineBook.istouched(x, y))
			{
				buttonTimelineBook.release();

				openBook(activeObject, lastselectedObject);
				 return true;
				
			}

			if (buttonTimelineMap.istouched(x, y)) {

				((InteractActivity) context).switchView(ViewType.WORLDMAP);

				return true;
			}

			// Only reached outside date selection mode, so this always switches the mode on. It
			// returns false, but onSingleTapUp then sees the mode and skips object hit testing.
			if (buttonTimelineCalendar.istouched(x, y))
			{
				yearandselector.setDateSelectionMode(!yearandselector.isDateSelectionMode());
				invalidate();

			}
		}
		return false;

	}

	/**
	 * Applies one step from the selector. Month steps change ActualDate directly; year, decade,
	 * century and millennium steps are clamped to appprop's year limits. Any other string means no
	 * step button was hit, which leaves date selection mode. Returns true only when the mode was
	 * left.
	 */
	private boolean handleDateSelection(int x, int y) {
		 
		String sWhattouched = yearandselector.buttontouched(x, y);
		Log.v("DEBUG yearandselector ", "sWhattouched : " + sWhattouched);
		boolean changeDate = false;

		if (sWhattouched.equals("Monthplus")) {
			ActualDate.value().addMonth();
			changeDate = true;
		}else
		if (sWhattouched.equals("Monthminus")) {
			ActualDate.value().minusMonth();
			changeDate = true;
		} else
		if (sWhattouched.equals("Milleniumplus")) {
			ActualDate.value().add1000Year();
			// A step past the upper limit is set back to it, so repeated taps stop at appprop's
			// last year.
			if (ActualDate.getYear() > appprop.getiYearto())
			{
				ActualDate.setYear(appprop.getiYearto());
			}

			changeDate = true;

		} else if (sWhattouched.equals("Centuryplus"))
		{
			ActualDate.value().add100Year();

			if (ActualDate.getYear() > appprop.getiYearto())
			{
				ActualDate.setYear(appprop.getiYearto());
			}

			changeDate = true;


		}
		else if (sWhattouched.equals("Decadeplus")) {
			Log.v("DEBUG_SELECTDATE", ActualDate.value().toString());
			ActualDate.value().add10Year();
			Log.v("DEBUG_SELECTDATE", ActualDate.value().toString());


			if (ActualDate.getYear() > appprop.getiYearto()) {
				ActualDate.setYear(appprop.getiYearto());
			}

			changeDate = true;
		} else if (sWhattouched.equals("Yearplus"))
		{
			ActualDate.value().addYear();

			if (ActualDate.getYear() > appprop.getiYearto())
			{
				ActualDate.setYear(appprop.getiYearto());
			}
			changeDate = true;

		} else if (sWhattouched.equals("Milleniumminus")) {
			ActualDate.value().minus1000Year();
			// Downward steps are held at the first year allowed by appprop in the same way.
			if (ActualDate.getYear() < appprop.getiYearfrom()) {
				ActualDate.setYear(appprop.getiYearfrom());
			}

			changeDate = true;
		} else
		if (sWhattouched.equals("Centuryminus"))
		{
			ActualDate.value().minus100Year();

			if (ActualDate.getYear() < appprop.getiYearfrom())
			{
				ActualDate.setYear(appprop.getiYearfrom());
			}

			changeDate = true;
		}
		else if (sWhattouched.equals("Decademinus"))
		{
			Log.v("DEBUG_SELECTDATE", ActualDate.value().toString());
			ActualDate.value().minus10Year();
			Log.v("DEBUG_SELECTDATE", ActualDate.value().toString());

			if (ActualDate.getYear() < appprop.getiYearfrom())
			{
				ActualDate.setYear(appprop.getiYearfrom());
			}
			changeDate = true;
		}

		else if (sWhattouched.equals("Yearminus"))
		{
			ActualDate.value().minusYear();

			if (ActualDate.getYear() < appprop.getiYearfrom())
			{
				ActualDate.setYear(appprop.getiYearfrom());
			}
			changeDate = true;
		}

		boolean handled;
		// After a step the gallery moves to the entry nearest the new date. Returning false keeps
		// the mode on, and onSingleTapUp still skips object selection because the mode stays set.
		if (changeDate) {
			((ChronicBrowser) context).historygallery.setTonearestDate(ActualDate.value());
			invalidate();
			handled = false;

		} else {
			yearandselector.setDateSelectionMode(false);

			invalidate();
			handled = true;
		}

		// The calendar button closes date selection mode even after a step, overriding the result
		// chosen above.
		if (buttonTimelineCalendar.istouched(x, y)) {
			yearandselector.setDateSelectionMode(false);

			invalidate();
			handled = true;

		}
		return handled;
	}

	
	/**
	 * y is in view coordinates from the top, and the band reaches 3 px below the year bar.
	 * Example: a bar height of 60 accepts y up to 63.
	 */
	private boolean isYearBarPressed(int y, float iYearBarHeighinPixel)
	{
		
		return y <= (iYearBarHeighinPixel + 3);
	}

	/**
	 * Ignored in date selection mode. A fling goes to the gallery only when the horizontal
	 * velocity is larger in size than the vertical one; in every case the vertical velocity
	 * divided by 50 becomes animated scroll steps.
	 */
	@Override
	public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
	{
		Log.v("DEBUG ERROR onDraw Timeline", "onFling ....");
		if (!yearandselector.isDateSelectionMode())
		{
			List<Object> parms; 

			// For vx >= 0 the two conditions together mean |vy| < vx; the else branch checks |vy|
			// < -vx, the same rule for leftward flings. Example: vx 900 with vy -300 passes; vx
			// 900 with vy 1200 does not.
			if ((paramFloat1 >= 0))
			{
				if (paramFloat2 < paramFloat1 && -1f * paramFloat2 < paramFloat1)
				{

					parms = new ArrayList<Object>();
					parms.add(paramMotionEvent1);
					parms.add(paramMotionEvent2);
					parms.add(paramFloat1);
					parms.add(paramFloat2);
					((InteractActivity) context).interact("galleryOnFling", parms);

				}

			} else
			{
				if (paramFloat2 > paramFloat1 && -1f * paramFloat2 > paramFloat1)
				{

					parms = new ArrayList<Object>();
					parms.add(paramMotionEvent1);
					parms.add(paramMotionEvent2);
					parms.add(paramFloat1);
					parms.add(paramFloat2);
					((InteractActivity) context).interact("galleryOnFling", parms);

				}
			}


			// Example: vy -1200 gives -24, so timelinescrolldown moves 24 + 23 + ... + 1 = 300 px.
			// Velocities below 50 in size truncate to zero steps and scroll nothing.
			flingByY = paramFloat2 / 50;

			if (flingByY > 0)
			{
				List<Object> scrollstufen = new ArrayList<Object>();
				scrollstufen.add((int) (flingByY));
				((InteractActivity) context).interact("timelinescrollup", scrollstufen);
			} else {
				List<Object> scrollstufen = new ArrayList<Object>();
				scrollstufen.add((int) (flingByY * -1));
				((InteractActivity) context).interact("timelinescrolldown", scrollstufen);
			}
		}
		return true;
	}

	/**
	 * Handles only ACTION_MOVE itself; every event, moves included, then goes to the scale
	 * detector and finally to the gesture detector, whose result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)

	{
		Log.v("DEBUG ERROR onDraw Timeline", "onTouchEvent ....");
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getRawX();
			float y = event.getRawY();

			scrollByX = x - startX;
			scrollByY = y - startY;
			
			hideQuickTextViewer();

			// A move more than twice as vertical as horizontal is treated as purely vertical, so
			// it cannot also page the gallery.
			if (Math.abs(scrollByY) > 2 * Math.abs(scrollByX)) {
				scrollByX = 0;
			}
			
			if (yearandselector.isDateSelectionMode()) {

			} else {

				// Because startX is reset at every move, the 25 px threshold applies to each move
				// event rather than to the whole drag. Dragging right sends galleryleft and
				// dragging left galleryright, each with 100.
				if (scrollByX > 25 || scrollByX < -25) {

					if (scrollByX > 0) {
						List<Object> params = new ArrayList<Object>();
						params.add(100);
						((InteractActivity) context).interact("galleryleft", params);

					}

					if (scrollByX < 0) {
						List<Object> params = new ArrayList<Object>();
						params.add(100);
						((InteractActivity) context).interact("galleryright", params);
					}

				}
			}


			// Dragging down moves the rows down, but never past offset 0, the top.
			if (scrollByY > 1 && fTimelineYPosition < 0) {
				fTimelineYPosition = (int) (fTimelineYPosition + scrollByY);
				if (fTimelineYPosition > 0) {
					fTimelineYPosition = 0;
				}

			}

			// Dragging up is allowed only when rows up to maxbalken + 1 reach below the table, and
			// it stops at iLastPos. Example: table 800, gap 60, bar 30, maxbalken 30: content
			// reaches 60 + 31 * 30 = 990 > 800, and the limit is 800 - (60 + 35 * 30) = -310.
			if (scrollByY < -1) {
				int iLastPos = (int) (layouts.getiTimeTableHeight() - (layouts.getfAbstandvonZeitskala() + (maxbalken + 5)
						* layouts.getfBalkenbreite()));
				if (layouts.getfAbstandvonZeitskala() + (maxbalken + 1) * layouts.getfBalkenbreite() > layouts.getiTimeTableHeight()) {
					fTimelineYPosition = (int) (fTimelineYPosition + scrollByY);
					if (fTimelineYPosition < iLastPos) {
						fTimelineYPosition = iLastPos;
					}
				}
			}
			startX = x;
			startY = y;


			// A single move of more than 30 px drops the selection, so the next tap on an object
			// counts as a first tap.
			if (scrollByY > 30 || scrollByX > 30 || scrollByY < -30 || scrollByX < -30) {
				activeObject = null;
				lastselectedObject = null;

			}
			invalidate();
		}
		mScaleDetector.onTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Redraws the whole view in layers, so later items cover earlier ones: button states,
	 * background, phase bars, event thumbnails, phase titles, the selected event, year bar, date
	 * labels, selector, buttons and overlays. alDisplayedObject and maxbalken are rebuilt here.
	 */
	@Override
	protected void onDraw(Canvas canvas)

	{
		super.onDraw(canvas);
		Log.v("DEBUG ERROR onDraw Timeline", "wird gezeichnet ....");
		getHeight();
		
		List<Event> events = HistoryData.getEvents();
		float fAlphaforView = (float) iPercentVisible / 100;
		

		// In date selection mode the book, paging, map and search buttons are disabled; calendar
		// and options keep whatever state they had.
		if(yearandselector.isDateSelectionMode())
		{
			buttonTimelineBook.benabled = false;
			buttonTimelineNext.benabled = false;
			buttonTimelinePrevious.benabled = false;
			buttonTimelineMap.benabled = false;
			buttonTimelineSearch.benabled = false;
			
			
		} else
		{
			// The book button is enabled when the gallery's current event, or else the selected
			// object, is clickable. The gallery position indexes HistoryData.getEvents().
			if (events.get(HistoryGallery.getActualPosition()).isBclickable()) {
				buttonTimelineBook.benabled=true;
				
			} else{
				
				
				
				if(activeObject!=null){
					if (activeObject.isBclickable()) {
						buttonTimelineBook.benabled = true;

					}else{
						buttonTimelineBook.benabled = false;
					}
				} else {
					buttonTimelineBook.benabled = false;
				}

			}

			buttonTimelineNext.benabled = true;
			buttonTimelinePrevious.benabled = true;
			buttonTimelineSearch.benabled = true;
			if(appprop.isMapsEnabled()){
				buttonTimelineMap.benabled = true;
			}else{
				buttonTimelineMap.benabled = false;
			}
			buttonTimelineCalendar.benabled = true;
			

		}


		// A fresh list per draw: objects not drawn this time can no longer be hit.
		alDisplayedObject = new ArrayList<DisplayedObject>();
		Paint p = new Paint();

		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		if (appprop.getsAppType().startsWith("WW2")) {
			p.setTypeface(layouts.getTfww2());
		}

		if (layouts.isBnightreadingmode())
		{
			p.setColor(Color.rgb(164, 164, 164));
		} else
		{
			p.setColor(Color.rgb(231, 252, 237));
		}

		canvas.drawPaint(p);


			// Despite its name this is pixels per day. Example: width 1080 and a range of 10 years
			// give 1080 / 3650 ≈ 0.296.
			float daysperpixel = Layouts.getiScreenWidth() / (layouts.getfTimelineYearrange() * 365);

			int nowdaynumber = ActualDate.getDayId();
			// nowdaynumberright is the earliest visible day, drawn at x = 0, and nowdaynumberleft
			// the latest. Example: range 10 with ActualDate at day 730000 shows days 728175 to
			// 731825.
			int nowdaynumberleft = nowdaynumber + (int) ((layouts.getfTimelineYearrange() * 365.0) / 2.0);
			int nowdaynumberright = nowdaynumber - (int) ((layouts.getfTimelineYearrange() * 365.0) / 2.0);

			// For these app types the window may not run past appprop's last year: its later edge
			// is pinned at that year times 365 and the earlier edge moved back by the full range.
			if ((appprop.getDBProperty("demotype").equals("new"))|| (!appprop.getsAppType().startsWith("WGD") && !appprop.getsAppType().startsWith("WGD_TEST")))
				{
				if (nowdaynumberleft > appprop.getiYearto() * 365)
				{
					nowdaynumberleft = appprop.getiYearto() * 365;
					nowdaynumberright = nowdaynumberleft - (int) (layouts.getfTimelineYearrange() * 365);
				}
				}
		p.setTextSize(12);
		maxbalken = 0;


		// The bar width is taken from the zoom handler on every draw, so a zoom change shows here
		// even if layouts was not updated.
		float fbalkenbreite = zoomhandler.getbalkenbreite();
		layouts.setfBalkenbreite(fbalkenbreite);
		Phase phase = null;
		for (int i = 0; i < HistoryData.getPhases().size(); i++)
		{
			Phase phasetemp = HistoryData.getPhases().get(i);
			if(phasetemp.getsPhaseTitle().equals("Mercantilism"))
			{
				System.out.println("Debug ... ");

		}
			long datemin = phasetemp.getDateFrom().getDayId();
			long datemax = phasetemp.getDateTo().getDayId();
			String wikiId = phasetemp.getsWikiID();

			// A phase is visible if it starts inside the window, ends inside it, or spans all of
			// it. Example: with a window of days 100 to 200, a phase from 50 to 150 is visible by
			// its end.
			boolean inside = false;
			if ((datemin >= nowdaynumberright && datemin < nowdaynumberleft)
					|| (datemax > nowdaynumberright && datemax <= nowdaynumberleft)
					|| (datemin <= nowdaynumberright && datemax >= nowdaynumberleft))
				inside = true;

			if (inside )
			{

				String sEventtitlefrom = "";

				if (!sEventtitlefrom.equals("")) {
					sEventtitlefrom.equals(phasetemp.getsGroup());
				}


				int balkenNumber = phasetemp.getiDisplayRow();
				
				// The bar whose wiki id matches the selected phase is drawn highlighted and kept
				// in phase for its date labels later.
				if (activeObject != null)
				{

					String sWikiidactive = activeObject.getsWikiID();

					if (activeObject.getTimelineObjectType() == TimelineObjectType.PHASE && sWikiidactive.equals(wikiId))
					{
						  			drawPhase(canvas, phasetemp,  true, layouts.getfBalkenbreite(), nowdaynumberright,
								nowdaynumberleft, fAlphaforView);
						phase = phasetemp;
					} else {
						
    				drawPhase(canvas, phasetemp, false, layouts.getfBalkenbreite(), nowdaynumberright, nowdaynumberleft,
								fAlphaforView);
					}
				}
				else
				{
					 
		        					drawPhase(canvas, phasetemp, false, layouts.getfBalkenbreite(), nowdaynumberright,
							nowdaynumberleft, fAlphaforView);

				}

				// Only visible phases raise maxbalken, so the scroll limit follows what the
				// current window shows.
				if (balkenNumber > maxbalken) {
					maxbalken = balkenNumber;
				}


				// Each phase is flagged with whether it fell inside this draw's window.
				phasetemp.setbDISPLAY_Displayed(true);
			} else
			{
				phasetemp.setbDISPLAY_Displayed(false);
			}

		}


		// Events are drawn after all bars so thumbnails sit on top; events in row 0 or below are
		// skipped. The selected event is held back in phasebigbar and drawn last.
		List<Event> eventsintimeline = HistoryData.getEventsintimeline();
		Event phasebigbar = null;
		for (int i = 0; i < eventsintimeline.size(); i++)
		{

			Event eventTemp = eventsintimeline.get(i);
			int balkenreihe = eventTemp.getiDisplayRow();
			String wikiId = eventTemp.getsWikiid();
			
				if (balkenreihe > 0)
				{

					if (activeObject != null)
					{

						String sWikiidactive = activeObject.getsWikiID();

						if (activeObject.getTimelineObjectType() == TimelineObjectType.EVENT && sWikiidactive.equals(wikiId))
						{
							phasebigbar = eventTemp;
						} else
						{
							drawEvent(canvas, eventTemp, false, 
									nowdaynumberright, nowdaynumberleft, fAlphaforView);
						}
					}
					else
					{
						drawEvent(canvas, eventTemp, false, 
								nowdaynumberright, nowdaynumberleft, fAlphaforView);

					}

					
				}

			}
		
			// A third pass draws phase titles over the bars and thumbnails, with the same
			// visibility test as the first pass.
			for (int i = 0; i < HistoryData.getPhases().size(); i++)
			{
				Phase phasetemp = HistoryData.getPhases().get(i);
			long datemin = phasetemp.getDateFrom().getDayId();
			long datemax = phasetemp.getDateTo().getDayId();
			phasetemp.getiDisplayRow();
			
			boolean inside = false;
			if ((datemin >= nowdaynumberright && datemin < nowdaynumberleft)
					|| (datemax > nowdaynumberright && datemax <= nowdaynumberleft)
					|| (datemin <= nowdaynumberright && datemax >= nowdaynumberleft))
				inside = true;

			if (inside )
			{
				String wikiId = phasetemp.getsWikiID();

				if (activeObject != null)
				{

					String sWikiidactive = activeObject.getsWikiID();

					if (activeObject.getTimelineObjectType() == TimelineObjectType.PHASE && sWikiidactive.equals(wikiId))
					{

						drawPhaseText(canvas, phasetemp,  true, layouts.getfBalkenbreite(), nowdaynumberright, nowdaynumberleft,
								fAlphaforView);
					} else
					{

						drawPhaseText(canvas, phasetemp,  false, layouts.getfBalkenbreite(), nowdaynumberright, nowdaynumberleft,fAlphaforView);
					}
				}
				else
				{
					drawPhaseText(canvas, phasetemp,  false, layouts.getfBalkenbreite(), nowdaynumberright, nowdaynumberleft, fAlphaforView);

				}

			
			}

		}
		// Drawn after the titles so the enlarged selected event covers everything beneath it.
		if (phasebigbar != null) {
			drawEvent(canvas, phasebigbar, true, nowdaynumberright, nowdaynumberleft, fAlphaforView);

		}
		
		
		
		// Ranges of up to 3 years, or 4 for WW2 app types, ask the year bar for its compact
		// format.
		boolean compactyearformat = false;
		if (!appprop.sAppType.startsWith("WW2")) {
			if (layouts.getfTimelineYearrange() <= 3f) {
				compactyearformat = true;
			}
		}else{
			if (layouts.getfTimelineYearrange() <= 4f) {
				compactyearformat = true;
			}

		}
		
		Log.v("DEBUG_getfTimelineYearrange",""+ layouts.getfTimelineYearrange());

		
		
		// The year bar gets the current size, range and year spacing on every draw, then draws
		// around the year of ActualDate.
		yearbar.setDimension(Layouts.getiScreenWidth(), Layouts.getYearBarHeighinPixel(),
				layouts.getfTimelineYearrange(), layouts.getfJareszahlenabstaende());
		yearbar.setYear(ActualDate.value());
		yearbar.draw( fAlphaforView, compactyearformat, canvas);		

		// A selected event gets a date label centred vertically in the year bar at the event's x
		// position; precision 2 marks the date as approximate.
		if(phasebigbar!=null){
			
			int newPositionx = (int) ((phasebigbar.getEventDate().getDayId() - nowdaynumberright) * (daysperpixel));
			boolean bexact = true;
			if(phasebigbar.getiPrecision()==2)
				bexact = false;
					
			

			HistoryDate hd = phasebigbar.getEventDate();
			int year = hd.getYear();
			int month = hd.getMonth();
			int day = hd.getDay();
			float ypos =  Layouts.getYearBarHeighinPixel() / 2.0f;
			drawYearLabel(year, month, day, newPositionx, ypos, canvas, Layouts.yearLabel, bexact, fAlphaforView);

		}else
		{
			// A selected phase gets a start label above its bar and an end label, each kept 25 px
			// from the screen edge. When the labels would be within 40 px of each other the end
			// label moves to the bar's bottom edge. activeObject is non-null here because phase is
			// only assigned when it matched.
			if (phase != null) {

				int newPositionx = 0;
				int lengthperpixel = (int) (layouts.getfTimelineYearrange() * 365);
				float pixelperday = (float) Layouts.getiScreenWidth() / (float) lengthperpixel;


				HistoryDate hd = phase.getDateTo();

				HistoryDate hdleft = phase.getDateFrom();
				newPositionx = (int) ((hdleft.getDayId() - nowdaynumberright) * (pixelperday));

				if (newPositionx - 25 <= 0) {
					newPositionx = 25;
				}
				int newPositiony = activeObject.getY1() - 10;

				boolean bexact = true;
				// Precision 2 or 3 marks the start as approximate and 2 or 4 the end, matching the
				// faded ends drawPhase draws.
				if (phase.getIprecision() == 2 || phase.getIprecision() == 3)
				{
					bexact = false;
				}

				drawYearLabel(hdleft.getYear(), hdleft.getMonth(), hdleft.getDay(), newPositionx, newPositiony, canvas,
						Layouts.yearLabel, bexact, fAlphaforView);

				bexact = true;
				if (phase.getIprecision() == 2 || phase.getIprecision() == 4)
				{
					bexact = false;
				}

				
				int newPositionxend = (int) ((hd.getDayId() - nowdaynumberright) * (pixelperday));
				if (newPositionxend + 25 >= Layouts.getiScreenWidth()) {
					newPositionxend = Layouts.getiScreenWidth() - 25;
				}
				if (newPositionxend - newPositionx > 40) {
					newPositiony = activeObject.getY1() - 10;

				}else{
					newPositiony = activeObject.getY2();

				}
				
				// An end in year 2050 is labelled with a question mark instead of a date.
				if (hd.getYear() == 2050) {
					drawTextLabel("?", newPositionxend, newPositiony, canvas, Color.rgb(238, 221, 130), bexact,
							fAlphaforView);
				}

				else {
					drawYearLabel(hd.getYear(), hd.getMonth(), hd.getDay(), newPositionxend, newPositiony, canvas,
							Color.rgb(238, 221, 130), bexact, fAlphaforView);
				}

			}
		}

		yearandselector.drawYearAndSelector(canvas, appprop.sAppLanguage, ActualDate.value());


		// Buttons are drawn after the timeline content so bars and labels never cover them.
		buttonTimelineBook.drawButton(canvas, p);
		buttonTimelineNext.drawButton(canvas, p);
		buttonTimelinePrevious.drawButton(canvas, p);
		buttonTimelineMap.drawButton(canvas, p);
		buttonTimelineSearch.drawButton(canvas, p);
		buttonTimelineCalendar.drawButton(canvas, p);
		buttonOptions.drawButton(canvas, p);
		// Reset on every draw.
		timescalapressed = false;

		
		// Debug builds print the selected event's phase, or the selected phase's group, at the top
		// left.
		if (appprop.bdebugversion)
		{

			if (activeObject != null)
			{

				String s = activeObject.getsWikiID();
				String sGroup = "";

				if (activeObject.getTimelineObjectType() == TimelineObjectType.EVENT)
				{

					Event e = getEvent(s);
					if (e != null)
					{
						sGroup = e.getsPhase();
						
						Paint p2 = new Paint();
						p2.setTextSize(10);
						canvas.drawText("Phase : " + sGroup, 10, 100, p2);
					}

				} else if (activeObject.getTimelineObjectType() == TimelineObjectType.PHASE)
				{
					Phase phase2 = getPhase(s);
					sGroup = phase2.getsGroup();
					Paint p2 = new Paint();
					p2.setTextSize(10);
					canvas.drawText("Group : " + sGroup, 10, 100, p2);
				}

			}

		}

		// Demo builds outside their allowed range show a red message at the screen centre.
		if(MainActivityHelperClass.isDemoVersion()){
			if(!MainActivityHelperClass.isInDemoRange()){
				MainActivityHelperClass.demoMessage.draw(canvas, Color.RED, Layouts.getiScreenWidth()/2,Layouts.getiScreenHeight()/2.0f);
			}
		}
		
		 // While the activity reports loading, a translucent Loading caption is drawn over the
		 // timeline.
		 if(interactivity.isLoading()){
			
		
			loadingText(canvas);
			
			}
		
	}
	/**
	 * Draws a red, translucent, centred Loading caption sized by WorldMapHelper.iPixelperCm and
	 * raised by the gallery height above the screen centre.
	 */
	private void loadingText(Canvas canvas){
		
		
		paintstatus.setColor(Color.RED);
		paintstatus.setAlpha(100);
		paintstatus.setTextAlign(Paint.Align.CENTER);
		paintstatus.setTextSize(WorldMapHelper.iPixelperCm*1);
		
		canvas.drawText("Loading" , Layouts.getiScreenWidth()/2, Layouts.getiScreenHeight()/2-(MainActivityHelperClass.getiGalleryHeight()) , paintstatus);
		
										
		
	}
		
 
	 
	/**
	 * Draws one phase bar and registers its hit rectangle. The bar sits in row getiDisplayRow, one
	 * bar width high, and its ends depend on precision: 1 sharp on both sides, 2 fading on both, 3
	 * fading at the start, 4 fading at the end. nowdatestart is the earliest visible day at x = 0,
	 * nowdateend the latest. For fading precisions the hit rectangle spans the whole date range,
	 * faded parts included.
	 */
	public void drawPhase(Canvas paramCanvas, Phase phase, boolean  highlighted,
			float fbalkenbreite, int nowdatestart, int nowdateend, float falpha)
	{

		HistoryDate hdright = phase.getDateTo();
		HistoryDate hdleft = phase.getDateFrom();

		int balkenreihe = phase.getiDisplayRow();
		boolean bclickable = phase.isBclickable();
		int datefrom = hdleft.getDayId();
		int dateto = hdright.getDayId();
		int intervallbreite = (int) (layouts.getfTimelineYearrange() * 365);
		float balken_yoffset = layouts.getfAbstandvonZeitskala() + fTimelineYPosition;
		int iEventPhase = phase.getiColor();
		int precision = phase.getIprecision();
	


		// Example: row 3, bar width 30, gap 60 and scroll offset -40 put the bar from y 110 to
		// 140.
		float ytop = balkenreihe * fbalkenbreite + balken_yoffset;

		int iytop = (int) ytop;
		int iytopBorder = (int) (ytop + fbalkenbreite);

		// only phases overlapping the visible date range and lying inside the time table are drawn
		if (datefrom > nowdateend || dateto < nowdatestart || iytopBorder < 0
				|| iytop > layouts.getiTimeTableHeight())
		{
			return;
		}

		float daysperpixel = Layouts.getiScreenWidth() / (float) intervallbreite;

		paint4phase.setAntiAlias(true);

		if (layouts.isBnightreadingmode())
			paint4phase.setAlpha((int) (190.0 * falpha));
		else
			paint4phase.setAlpha((int) (254.0 * falpha));

		paint4phase.setStyle(Paint.Style.FILL);

		// A highlighted bar is green. A non-clickable one is gray with a slight tint from the last
		// digits of its years and is drawn at a fixed 0.4 opacity. Example: years 1914 to 1918
		// give rgb(137, 133, 139).
		if(highlighted){
			
			iEventPhase = Color.GREEN;
		}else{
		if (!bclickable){


			int iColorright = 5 - hdleft.getYear() % 10;
			int iColorleft = 5 - hdright.getYear() % 10;
			iEventPhase = Color.rgb(Color.red(Color.GRAY) + iColorright, Color.green(Color.GRAY) + iColorleft,
					Color.blue(Color.GRAY) - iColorleft);
			falpha = 0.4f;
			}
		}
		paint4phase.setColor(iEventPhase);


		Rect r = new Rect();
		RectF rF = new RectF();

		int iXLeftCoord;
		int iXRightCoord = paramCanvas.getWidth();
		int iCanvasWidth = paramCanvas.getWidth();


				
				
				
				// Sharp ends are only clipped to the screen; a phase running past the window keeps
				// the canvas width as its right edge.
				if(precision==1){
							if (datefrom > nowdatestart)
							{
								iXLeftCoord = (int) ((datefrom - nowdatestart) * daysperpixel);
							} else
							{
								iXLeftCoord = 0;
							}
		
							if (dateto < nowdateend)
							{
								iXRightCoord = (int) (daysperpixel * (dateto - nowdatestart));
							}
					        DisplayedObject displayedObject = new DisplayedObject(TimelineObjectType.PHASE, 
									iXLeftCoord, iytop, iXRightCoord, iytopBorder, phase);
					        alDisplayedObject.add(displayedObject);
				}else{

		// imprecise borders fade out over a fifth of the timespan, at most half of the visible range
		float faktorarrowfromthetimespan = 0.20f;
		// Example: a 1000-day phase at a 10-year range fades over 200 days at each end; the cap of
		// 1825 days does not apply.
		float fPfeilbreite = (dateto - datefrom) * faktorarrowfromthetimespan;
		float fMaxPfeilbreite = intervallbreite / 2;
		if (fPfeilbreite > fMaxPfeilbreite) {
			fPfeilbreite = fMaxPfeilbreite;
		}
		int iArrowstart = (int) (datefrom + fPfeilbreite);
		int iArrowend = (int) (dateto - fPfeilbreite);

		// Pixel length of each of the 20 fade steps: the fade width in pixels over 20. Example:
		// 200 days at 0.296 px per day give about 2.96 px.
		float fQuadgrößederPfeilbildes = fPfeilbreite * daysperpixel / 20;
		int quadkantenlaenge = 20;

		// Both ends fade: the solid bar runs from start plus fade to end minus fade, and
		// drawboxout draws steps outward from each solid end.
		if (precision == 2) {

			if (iArrowstart > nowdatestart) {
				iXLeftCoord = (int) ((iArrowstart - nowdatestart) * daysperpixel);
			} else {
				iXLeftCoord = 0;
			}

			if (iArrowend < nowdateend) {
				iXRightCoord = (int) ((iArrowend - nowdatestart) * daysperpixel);
			}

			int xstart = datefrom > nowdatestart ? (int) ((datefrom - nowdatestart) * daysperpixel) : 0;
			int xend = dateto < nowdateend ? (int) (daysperpixel * (dateto - nowdatestart)) : iCanvasWidth;

			drawboxout(iXLeftCoord, iytop, iytopBorder, quadkantenlaenge, fQuadgrößederPfeilbildes, false,
					iEventPhase, paramCanvas, falpha);

			drawboxout(iXRightCoord, iytop, iytopBorder, quadkantenlaenge, fQuadgrößederPfeilbildes, true,
					iEventPhase, paramCanvas, falpha);

			DisplayedObject DisplayedObject_to_display = new DisplayedObject(TimelineObjectType.PHASE, xstart, iytop,
					xend, iytopBorder, phase);
			alDisplayedObject.add(DisplayedObject_to_display);

		} else {
			// Only the start fades; the end stays sharp.
			if (precision == 3)
			{
				if (iArrowstart > nowdatestart) {
					iXLeftCoord = (int) ((iArrowstart - nowdatestart) * daysperpixel);
				} else {
					iXLeftCoord = 0;
				}
				if (dateto < nowdateend) {
					iXRightCoord = (int) ((dateto - nowdatestart) * daysperpixel);
				}
				int xstart = datefrom > nowdatestart ? (int) (daysperpixel * (datefrom - nowdatestart)) : 0;

				drawboxout(iXLeftCoord, iytop, iytopBorder, quadkantenlaenge, fQuadgrößederPfeilbildes, false,
						iEventPhase, paramCanvas, falpha);
				DisplayedObject DisplayedObject_to_display = new DisplayedObject(TimelineObjectType.PHASE, xstart, iytop,
						iXRightCoord, iytopBorder, phase);
				alDisplayedObject.add(DisplayedObject_to_display);
			} else {

				// Only the end fades; the start stays sharp.
				if (precision == 4)
				{
					if (datefrom > nowdatestart) {
						iXLeftCoord = (int) ((datefrom - nowdatestart) * daysperpixel);
					} else {
						iXLeftCoord = 0;
					}
					if (iArrowend < nowdateend) {
						iXRightCoord = (int) ((iArrowend - nowdatestart) * daysperpixel);
					}
					int xend = dateto < nowdateend ? (int) (daysperpixel * (dateto - nowdatestart)) : iCanvasWidth;

					drawboxout(iXRightCoord, iytop, iytopBorder, quadkantenlaenge, fQuadgrößederPfeilbildes, true,
							iEventPhase, paramCanvas, falpha);

					DisplayedObject DisplayedObject_to_display = new DisplayedObject(TimelineObjectType.PHASE, iXLeftCoord,
							iytop, xend, iytopBorder, phase);
					alDisplayedObject.add(DisplayedObject_to_display);

				} else {
					iXLeftCoord = 0;
				}
			}
		}

				}

		paint4phase.setStyle(Paint.Style.FILL_AND_STROKE);
		paint4phase.setAlpha((int) (254.0 * falpha));

		// The rounded bar gets square 6 px patches where it meets a screen edge or a fade, so
		// those ends join flush instead of showing a rounded notch. Precision 2 draws a plain
		// rectangle because fades cover both its ends.
		if (precision != 2) {
			rF.set(iXLeftCoord, iytop, iXRightCoord, iytopBorder);
			paramCanvas.drawRoundRect(rF, 6, 6, paint4phase);

			if (iXLeftCoord == 0) {
				r.set(0, iytop, 6, iytopBorder);
				paramCanvas.drawRect(r, paint4phase);
			} else {
				if (precision == 3) {
					r.set(iXLeftCoord, iytop, iXLeftCoord + 6, iytopBorder);
					paramCanvas.drawRect(r, paint4phase);
				}

			}

			if (iXRightCoord == Layouts.getiScreenWidth()) {
				r.set(Layouts.getiScreenWidth() - 6, iytop, Layouts.getiScreenWidth(), iytopBorder);
				paramCanvas.drawRect(r, paint4phase);
			} else {
				if (precision == 4) {
					r.set(iXRightCoord - 6, iytop, iXRightCoord, iytopBorder);
					paramCanvas.drawRect(r, paint4phase);
				}

			}

		} else {

			r.set(iXLeftCoord, iytop, iXRightCoord, iytopBorder);
			paramCanvas.drawRect(r, paint4phase);


		}

	}	
	/**
	 * Draws one event and registers its centre as a hit point, with x2 and y2 set to -1. leftdate
	 * is the earliest visible day at x = 0, rightdate the latest. Clickable events show a cached
	 * thumbnail 1.4 bar widths across, non-clickable ones a gray box with a question mark, and the
	 * highlighted event a freshly decoded image four bar widths across with its title in a yellow
	 * box.
	 */
	public void drawEvent(Canvas canvas, Event event, 
			boolean  highlighted, int leftdate, int rightdate,
			float falpha)
	{

		HistoryDate hd = event.getEventDate();
		
		boolean bclickable = event.isBclickable();
		
		int dayId = hd.getDayId();
		int balkenreihe = event.getiDisplayRow();

		String sImageFileName;
	 

		// Thumbnail names come from the event image with its extension swapped, .jpa to .pna or
		// .jpg to .png, and dashes turned into underscores; non-clickable events all share
		// unknown.pna.
		if (bclickable)
		{
			if(appprop.sImageExtension.equals("jpa")){
				sImageFileName = event.getsImage().replace(".jpa", ".pna");
			}
			else
				sImageFileName = event.getsImage().replace(".jpg", ".png");

			sImageFileName = sImageFileName.replace("-", "_");

		} else
		{
			sImageFileName = "unknown.pna";

		}
		
		
		float balken_yoffset = layouts.getfAbstandvonZeitskala() + fTimelineYPosition;
		// Example: bar width 30 gives a 42 px thumbnail, a 120 px highlighted image and a radius
		// of 21.
		int iSubImgVal = (int) (layouts.getfBalkenbreite() * 1.4);
		int iResizeSubImgVal = (int) (layouts.getfBalkenbreite() * 2) * 2;

		float fbalkenbreite = layouts.getfBalkenbreite();
		float kreisRadius = iSubImgVal / 2;
		// The centre y is the bottom of the event's row minus the radius. Example: row 2, bar 30,
		// offset 60: 90 + 60 - 21 = 129.
		float circle_ystart = (balkenreihe + 1) * fbalkenbreite + balken_yoffset - kreisRadius;

		// Events exactly on either window edge count as off screen; vertically the large image
		// size serves as margin.
		if (dayId <= leftdate || dayId >= rightdate || circle_ystart + iResizeSubImgVal<0 || circle_ystart - iResizeSubImgVal>layouts.getiTimeTableHeight()) {
			// event not visible: free its cached bitmap
			if (hmScaledBitmaps.containsKey(sImageFileName)) {
				Bitmap bm = null;
				bm = hmScaledBitmaps.get(sImageFileName);
				if (bm != null) {
					bm.recycle();
				}
				hmScaledBitmaps.remove(sImageFileName);
			}
			return;
		}

		String sEventtitle = event.getsEventTitle();
		String sWikiID = event.getsWikiid();

		// Linear day-to-pixel mapping, truncated to whole pixels.
		float fcircle_xstart = (int) (canvas.getWidth() / (layouts.getfTimelineYearrange() * 365) * (dayId - leftdate));

		paint4event.setAntiAlias(true);
		paint4event.setColor(Color.rgb(110, 44, 70));
		paint4event.setAlpha((int) (220 * falpha));
		paint4event.setAntiAlias(true);
		paint4event.setStyle(Paint.Style.FILL_AND_STROKE);

		if (highlighted)
		{
			if (!event.isBclickable()) {
				sEventtitle = "?";
			}

			// The highlighted image is decoded on every draw and not cached, and it is registered
			// for hits only if it loaded.
			Bitmap img = getEventBitmap_experiment(sImageFileName, iResizeSubImgVal, false);
			Bitmap bmresize = null;
			if (img != null) {
				bmresize = Bitmap.createScaledBitmap(img, iResizeSubImgVal, iResizeSubImgVal, true);
			}

			float fImageHalf = iResizeSubImgVal / 2;
			float imgx = fcircle_xstart - fImageHalf;
			float imgy = circle_ystart - fImageHalf;

			paint4event.setColor(Color.YELLOW);
			// Title size follows the bar width: width times the phase text scale, plus 1.
			int iTextsize = (int) (fbalkenbreite * layouts.getfTextscalePhase() + 1f);
			paint4event.setTextSize(iTextsize);
			paint4event.setTextAlign(Paint.Align.CENTER);
			paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
			float imageTitleLength = paint4event.measureText(sEventtitle);
			paint4event.setStyle(Paint.Style.FILL_AND_STROKE);

			if (appprop.getsAppType().startsWith("WW2")) {
				paint4event.setTypeface(Typeface.create(layouts.getTfww2(), Typeface.BOLD));
			}

			float fTitlehalf = imageTitleLength / 2;

			// the title goes above the image in the lower half, below it in the upper half
			if (layouts.getiTimeTableHeight() / 2 < circle_ystart) {
				RectF iBackground = new RectF((int) (fcircle_xstart - fTitlehalf) - 10, imgy - 40,
						(int) (fTitlehalf + fcircle_xstart) + 10, imgy - 3);

				paint4event.setAlpha((int) (220.0 * falpha));
				canvas.drawRoundRect(iBackground, 10, 10, paint4event);
				paint4event.setColor(Color.BLACK);
				canvas.drawText(sEventtitle, fcircle_xstart, imgy - 20 + iTextsize / 2 - 3, paint4event);
			}

			else {
				float fImagebottom = fImageHalf + circle_ystart;
				RectF iBackground = new RectF((int) (fcircle_xstart - fTitlehalf) - 10, fImagebottom + 3,
						(int) (fTitlehalf + fcircle_xstart) + 10, 40 + fImagebottom);

				paint4event.setAlpha((int) (220.0 * falpha));
				canvas.drawRoundRect(iBackground, 10, 10, paint4event);
				paint4event.setColor(Color.BLACK);
				canvas.drawText(sEventtitle, fcircle_xstart, fImagebottom + 20 + iTextsize / 2 - 1, paint4event);

			}

			if (bmresize != null) {
				paint4event.setAlpha((int) (255.0 * falpha));
				canvas.drawBitmap(bmresize, imgx, imgy, paint4event);

				DisplayedObject DisplayedObject_to_display = new DisplayedObject(TimelineObjectType.EVENT,
						(int) (fcircle_xstart), (int) (circle_ystart), -1, -1, event);
				alDisplayedObject.add(DisplayedObject_to_display);
			}
			return;
		}

		// Cache lookups use containsKey so an earlier failed load, stored as null, is not retried;
		// such an event is neither drawn nor registered, so it cannot be tapped.
		if (event.isBclickable()) {
			Bitmap bmresize = null;

			if (hmScaledBitmaps.containsKey(sImageFileName)) {
				bmresize = hmScaledBitmaps.get(sImageFileName);

			} else {
				
				Bitmap img = getEventBitmap_experiment(sImageFileName, iSubImgVal, false);

				if (img != null) {
					bmresize = Bitmap.createScaledBitmap(img, iSubImgVal, iSubImgVal, true);

					hmScaledBitmaps.put(sImageFileName, bmresize);

				} else {
					hmScaledBitmaps.put(sImageFileName, null);
					bmresize = null;
				}

			}

			if (bmresize != null) {
				paint4event.setAlpha((int) (220.0 * falpha));

				canvas.drawBitmap(bmresize, fcircle_xstart - kreisRadius, circle_ystart - kreisRadius, paint4event);

				DisplayedObject DisplayedObject_to_display = new DisplayedObject(TimelineObjectType.EVENT,
						(int) (fcircle_xstart), (int) (circle_ystart), -1, -1, event);

				alDisplayedObject.add(DisplayedObject_to_display);

			}
			return;
		}

		// Non-clickable events are a translucent gray rounded square with a white question mark,
		// always at opacity 110 whatever falpha is.
		RectF rF_notclickable = new RectF(fcircle_xstart - kreisRadius, circle_ystart - kreisRadius,
				fcircle_xstart + kreisRadius, kreisRadius + circle_ystart);

		paint4event.setAlpha((int) (220.0 * falpha));

		paint4event.setColor(Color.GRAY);
		paint4event.setAlpha(110);

		canvas.drawRoundRect(rF_notclickable, 10.0f, 10.0f, paint4event);
		paint4event.setColor(Color.WHITE);
		paint4event.setTextSize(iSubImgVal / 3 * 2);
		paint4event.setTextAlign(Paint.Align.CENTER);

		canvas.drawText("?", fcircle_xstart, iSubImgVal / 4 + circle_ystart, paint4event);

		DisplayedObject DisplayedObject_to_display = new DisplayedObject(TimelineObjectType.EVENT, (int) (fcircle_xstart),
				(int) (circle_ystart), -1, -1, event);

		alDisplayedObject.add(DisplayedObject_to_display);
	}
	
	
	
	

	ChronicaApplication chronicaApplication;
	
	public void setTimescaladatemarker(int paraPosition) {
		timescaladatemarker = paraPosition;
	}

	
	/**
	 * Creates and places the bottom buttons from the button size in layouts. A margin of 1.5
	 * button sizes is kept on both sides and the rest is split into 4 gaps: previous, search,
	 * book, map and next sit at margin plus 0 to 4 gaps, and calendar and options stack above
	 * next, 3 and 6 button sizes higher. Example: width 1080, size 60: margin 90, gap 225, x at
	 * 90, 315, 540, 765 and 990.
	 */
	public void settimelinebuttons() {
		int iReductionMultiplier = 2;

		Layouts.getScreenInches();

		int iReal_buttonsize = layouts.getTimeLineButtonsSizeinPixel();
		
		int reservedspacebetweenbuttonandpos = iReal_buttonsize + (iReal_buttonsize / 2);

		int timelineButtonYPosition = reservedspacebetweenbuttonandpos + iReal_buttonsize / 4;

		int abstandrechtslinks = (Layouts.getiScreenWidth() - 2 * reservedspacebetweenbuttonandpos)
				/ ANZAHL_BUTTON_ABSTAENDE;

		Resources res = getResources();
		int resID = getResources().getIdentifier("forward", "drawable", context.getPackageName());
		Bitmap b = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), resID));

		// Icons are scaled to twice the button size.
		Bitmap bmNext = Bitmap.createScaledBitmap(b, iReal_buttonsize * iReductionMultiplier, iReal_buttonsize
				* iReductionMultiplier, true);

		buttonTimelineNext = new TimeLineButton(iReal_buttonsize, (reservedspacebetweenbuttonandpos + 4
				* abstandrechtslinks), (layouts.getiTimeTableHeight() - timelineButtonYPosition), 1.0f, bmNext, "1");

		bm_previous = Bitmap.createBitmap(
				BitmapFactory.decodeResource(res, getResources().getIdentifier("backward", "drawable",
						context.getPackageName())));

		bm_previous = Bitmap.createScaledBitmap(bm_previous, iReal_buttonsize * iReductionMultiplier, iReal_buttonsize
				* iReductionMultiplier, true);

		buttonTimelinePrevious = new TimeLineButton(iReal_buttonsize, reservedspacebetweenbuttonandpos, (layouts
				.getiTimeTableHeight() - timelineButtonYPosition), 1.0f, bm_previous, "1");



		bm_world = Bitmap.createBitmap(BitmapFactory.decodeResource(res,
				getResources().getIdentifier("world", "drawable", context.getPackageName())));

		bm_world = Bitmap.createScaledBitmap(bm_world, iReal_buttonsize * iReductionMultiplier, iReal_buttonsize
				* iReductionMultiplier, true);

		buttonTimelineMap = new TimeLineButton(iReal_buttonsize, (reservedspacebetweenbuttonandpos + abstandrechtslinks*3), (layouts.getiTimeTableHeight()
				- timelineButtonYPosition), 1.0f, bm_world, "1");
		

		bm_search = Bitmap.createBitmap(BitmapFactory.decodeResource(res,
				getResources().getIdentifier("binocular", "drawable", context.getPackageName())));

		bm_search = Bitmap.createScaledBitmap(bm_search, iReal_buttonsize * iReductionMultiplier, iReal_buttonsize
				* iReductionMultiplier, true);


		buttonTimelineSearch = new TimeLineButton(iReal_buttonsize,
				(reservedspacebetweenbuttonandpos + abstandrechtslinks * 1), (layouts.getiTimeTableHeight()
						- timelineButtonYPosition), 1.0f, bm_search, "1");

	


		bm_book = Bitmap.createBitmap(BitmapFactory.decodeResource(res,
				getResources().getIdentifier("newbook", "drawable", context.getPackageName())));

		bm_book = Bitmap.createScaledBitmap(bm_book, iReal_buttonsize * iReductionMultiplier, iReal_buttonsize
				* iReductionMultiplier, true);


		buttonTimelineBook = new TimeLineButton(iReal_buttonsize,
				(reservedspacebetweenbuttonandpos + abstandrechtslinks * 2), (layouts.getiTimeTableHeight()
						- timelineButtonYPosition), 1.0f, bm_book, "1");


		bm_calendar = Bitmap.createBitmap(BitmapFactory.decodeResource(res,
				getResources().getIdentifier("newcalendar", "drawable", context.getPackageName())));

		bm_calendar = Bitmap.createScaledBitmap(bm_calendar, iReal_buttonsize * iReductionMultiplier, iReal_buttonsize
				* iReductionMultiplier, true);


		buttonTimelineCalendar = new TimeLineButton(iReal_buttonsize,
				(reservedspacebetweenbuttonandpos + abstandrechtslinks * 4), (layouts.getiTimeTableHeight() - timelineButtonYPosition - (int) (iReal_buttonsize*3f)),
				1.0f, bm_calendar, "1");


		bm_options = Bitmap.createBitmap(BitmapFactory.decodeResource(res,
				getResources().getIdentifier("newoptions", "drawable", context.getPackageName())));

		bm_options = Bitmap.createScaledBitmap(bm_options, iReal_buttonsize * iReductionMultiplier, iReal_buttonsize
				* iReductionMultiplier, true);


		buttonOptions = new TimeLineButton(iReal_buttonsize,
				(reservedspacebetweenbuttonandpos + abstandrechtslinks * 4), (layouts.getiTimeTableHeight() - timelineButtonYPosition - 2 * (int) (iReal_buttonsize*3f)),
				1.0f, bm_options, "1");


		buttonTEST = new TimeLineButton(iReal_buttonsize,
				(reservedspacebetweenbuttonandpos + abstandrechtslinks * 2), (layouts.getiTimeTableHeight()) -120,
				1.0f, bm_book);

	}

	/**
	 * Clears the pressed state of the six navigation buttons; options is released by its own
	 * handlers.
	 */
	public void deactivatealltimelinebuttons() {

		buttonTimelineBook.release();
		buttonTimelineNext.release();
		buttonTimelinePrevious.release();
		buttonTimelineSearch.release();

		
		buttonTimelineMap.release();
		buttonTimelineCalendar.release();

	}

	/**
	 * Finds the object under a point and stores it in activeObject as well as returning it. Events
	 * come first: a point within half the thumbnail size of an event centre on both axes is a hit,
	 * and a later hit replaces the best one only if it is no farther on both axes. Phases are
	 * tried only when no event matched, and the loop stops at the first containing rectangle in
	 * drawing order.
	 */
	public DisplayedObject getActiveDisplayedObject(int mousex, int mousey)
{
	
		activeObject = null;

		float fPositionX = mousex;
		float fPositionY = mousey;
		
		// Half the thumbnail size: with bar width 30 the hit square reaches 21 px from the centre,
		// 42 for the previously selected event.
		float fPositionsizecoolice = layouts.getfBalkenbreite() * 1.4f / 2;
	 
		
		int iDistance  = 999;
		int iDistancey = 999;
		for(int i = 0; i < alDisplayedObject.size(); i++)
		{
			
			final DisplayedObject displayedObject = alDisplayedObject.get(i);
			if(displayedObject.getTimelineObjectType() == TimelineObjectType.EVENT)
			{
					// The previously selected event gets twice the tolerance, which makes the second
					// tap that opens it easier.
					float fHitsize = fPositionsizecoolice;
					if(lastselectedObject!=null){
						if(displayedObject.getsWikiID().equals(lastselectedObject.getsWikiID())){
							fHitsize*=2;
						}
					}
					if ((fPositionX + fHitsize > displayedObject.getX1()) && 
					   (fPositionX - fHitsize < displayedObject.getX1()) &&
					   (fPositionY + fHitsize > displayedObject.getY1()) &&
					   (fPositionY - fHitsize < displayedObject.getY1())){

						if(Math.abs(displayedObject.getX1() - mousex) <= iDistance &&
								Math.abs(displayedObject.getY1() - mousey) <= iDistancey ){
							this.activeObject = displayedObject;	
							iDistance = Math.abs(displayedObject.getX1() - mousex); 
							iDistancey = Math.abs(displayedObject.getY1() - mousey); 
						}
					}
			
			}
		}

	for(int i = 0; i < alDisplayedObject.size() && activeObject==null; i++)
	{
		
		final DisplayedObject displayedObject = alDisplayedObject.get(i);
		if(displayedObject.getTimelineObjectType() == TimelineObjectType.PHASE)
		{
					
				if ((fPositionX > displayedObject.getX1()) && (fPositionY > displayedObject.getY1()) && (fPositionX < displayedObject.getX2())
								&& (fPositionY < displayedObject.getY2())) {

							this.activeObject = displayedObject;

						}
					 
		}
		}
	
		return activeObject;
	}

	/**
	 * Opens the text viewer with the wiki id, title, object type name and two empty strings;
	 * objects without a title are ignored.
	 */
	private void doubleClicked(DisplayedObject active) {

		String sWikiid = active.getsWikiID();
		if(active.getsTitle()!=null){
			TimelineObjectType type = active.getTimelineObjectType();

			String sTitle = active.getsTitle();

			List<Object> parms = new ArrayList<Object>();
			parms.add(sWikiid);
			parms.add(sTitle);
			parms.add(String.valueOf(type));
			parms.add("");
			parms.add("");

			((InteractActivity) context).interact("openTextViewer", parms);
		}
	}

	/**
	 * With a previous selection the book button opens the selected object; without one it shows
	 * the article of the gallery's current entry.
	 */
	private void openBook(DisplayedObject active, DisplayedObject lastselected) {

		if (lastselected != null)
		{
			doubleClicked(active);
		} else
		{
			((InteractActivity) context).interact("show_article_actual_galleryindex", null);
		}

	}

	/**
	 * Draws a phase title centred over the visible part of its bar, one line per
	 * underscore-separated piece. The end year is capped at 2020 in a copy, so the centre comes
	 * from the shortened span without changing the phase. Non-clickable phases show a question
	 * mark in 1.6 times larger text, and the highlighted phase uses 1.3 times the size.
	 */
	public void drawPhaseText(Canvas paramCanvas, Phase phase, boolean highlighted, 
			float balkenbreite, int leftdate, int rightdate,
			float alpha)
	{

		Paint p = new Paint();

		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		if (appprop.getsAppType().startsWith("WW2")) {
			p.setTypeface(Typeface.create(layouts.getTfww2(), Typeface.BOLD));
		}
		
		HistoryDate dateleft = phase.getDateFrom();

		HistoryDate dateright = new HistoryDate(phase.getDateTo().getYear(), phase.getDateTo().getMonth(), phase
				.getDateTo().getDay());
		if(dateright.getYear()>2020)
			dateright.setYear(2020);
		
		boolean bclickable = phase.isBclickable();

		int balkenreihe = phase.getiDisplayRow();
		// Row top plus a tenth of a bar; rows more than one bar width outside the table are
		// skipped.
		float iTimeTableYAchse = (int) (balkenreihe * balkenbreite + (layouts.getfAbstandvonZeitskala() + fTimelineYPosition)
				+ (int) (0.1f * balkenbreite));
		if ((iTimeTableYAchse - balkenbreite) > layouts.getiTimeTableHeight() || (iTimeTableYAchse + balkenbreite < 0)) {
			return;
		}
		String phasetitle = phase.getsPhaseTitle();

		if (!bclickable)
			phasetitle = "?";




		int datefrom = dateleft.getDayId();
		int dateto = dateright.getDayId();



		int intervallbreite = (int) (layouts.getfTimelineYearrange() * 365);

		float daysperpixel = paramCanvas.getWidth() / (float) intervallbreite;

		// day in the middle of the visible part of the phase
		int phasemiddle;
		// Example: window 1000 to 4650 and phase 3000 to 6000: the phase runs past the later edge
		// and is shorter than the window, so the centre is 3000 + 1500 = 4500, about x 1035 on a
		// 1080 px screen.
		if (dateto > rightdate && datefrom < leftdate) {
			phasemiddle = (rightdate - leftdate) / 2 + leftdate;
		} else if (dateto <= rightdate && datefrom >= leftdate) {
			phasemiddle = (dateto - datefrom) / 2 + datefrom;
		} else if (dateto <= rightdate && datefrom <= leftdate) {
			int phaselength = dateto - datefrom;
			phasemiddle = phaselength > intervallbreite ? dateto - intervallbreite / 2 : dateto - phaselength / 2;
		} else {
			int phaselength = dateto - datefrom;
			phasemiddle = phaselength > intervallbreite ? datefrom + intervallbreite / 2 : datefrom + phaselength / 2;
		}

		int xstart = (int) ((phasemiddle - leftdate) * daysperpixel);

		float scaleforphase = layouts.getfTextscalePhase() * balkenbreite;
		if (!bclickable)
		{
			scaleforphase = (int) (scaleforphase * 1.6f);

		}
		
		if(highlighted){ 
			scaleforphase = (int) (scaleforphase * 1.3f);
		}
		
		
		p.setTextSize(scaleforphase);


		p.setColor(Color.BLACK);

		StringTokenizer phasetokenizer;

		// The first pass only counts lines, which the second pass needs to space them.
		int iNumbernewlines = 0;
		phasetokenizer = new StringTokenizer(phasetitle, "_");
		while (phasetokenizer.hasMoreElements()) {

			phasetokenizer.nextToken();
			iNumbernewlines++;

		}

		phasetokenizer = new StringTokenizer(phasetitle, "_");

		int line = 0;
		while (phasetokenizer.hasMoreElements())
		{

			String phasesubtitle = phasetokenizer.nextToken();
			// Reset to the unscaled size for the y offset only; the paint keeps the enlarged size
			// set above.
			scaleforphase = layouts.getfTextscalePhase() * balkenbreite;

			p.setColor(Color.BLACK);

			p.setAlpha((int) (float) (250.0 * alpha));
			p.setTextAlign(Paint.Align.CENTER);

			line++;

			// Lines are spaced at a bar width over line count plus one. Example: bar 30 with two
			// lines puts them 10 and 20 px apart from the same base.
			float ystart = line * (balkenbreite / (iNumbernewlines + 1)) + iTimeTableYAchse + scaleforphase / 2f
					- balkenbreite / 3f;
			 
			paramCanvas.drawText(phasesubtitle, xstart, ystart, p);

		}
			
	}

	/**
	 * Asks the activity to move to the nearest year, passing year, month and a day of 0.
	 */
	public void setToNearestYear(HistoryDate hd) {

		int year = hd.getYear();
		int month = hd.getMonth();
		int day = 0;
		List<Object> parms = new ArrayList<Object>();

		parms.add(year);
		parms.add(month);
		parms.add(day);

		((InteractActivity) context).interact("setToNearestYear", parms);

	}

	/**
	 * Draws a date label: a rounded box with a 1 px black border in the given fill color, the year
	 * on the first line and the short month and day below. Negative years show their magnitude
	 * with the caption from string resource bc_ plus language, years 1 to 299 the ad_ caption, and
	 * other years appear bare; inexact dates get a ~ prefix. The box is as tall as layouts' gap
	 * below the year bar.
	 */
	public void drawYearLabel(int iYear, int iMonth, int day, float fYearcoordinate, float fYearcoordinatey, Canvas p,
			int iAdditionalColor,
			 boolean bexact, float alpha)
	{

		String sdigits;
		int fieldwidth = Layouts.getiScreenWidth();
		String sisameichcaption = Layouts.getStringResourceByName("bc_" + appprop.getsAppLanguage());
		String sadcaption = Layouts.getStringResourceByName("ad_" + appprop.getsAppLanguage());

		if (iYear < 0)
		{
			iYear = iYear * -1;

			sdigits = String.valueOf(iYear) + " " + sisameichcaption;
		} else
		{
			if ((iYear < 300) && iYear > 0)
			{
				sdigits = String.valueOf(iYear) + " " + sadcaption;
			} else {

				sdigits = String.valueOf(iYear);

			}
		}

		if (!bexact) {
			sdigits = "~" + sdigits;
		}

		String smonth = "";


		// A month of 0 or less leaves the second line empty; the day is added only when positive.
		if (iMonth > 0)
		{

			smonth = Layouts.getMonthShort(iMonth);
			if (day > 0)
			{
				smonth = smonth + " " + String.valueOf(day);
			}
		}

		Paint pe = new Paint();

		pe.setAntiAlias(true);
		pe.setColor(Color.BLACK);

		pe.setAlpha((int) (240.0 * alpha));

			float balkenhoehe = layouts.getfAbstandvonZeitskala();
		
			pe.setTextSize(layouts.getfJahresZahlTextGroesse());

			int jahreszahlbereichbreite = (int) pe.measureText(sdigits);
			// The month line uses four fifths of the year text size.
			float monthzahlbereichbreite = (layouts.getfJahresZahlTextGroesse() / 5) * 4;

			pe.setTextSize(monthzahlbereichbreite);

			int datumzahlbereichbreite = (int) pe.measureText(smonth);

			int maxbreite = jahreszahlbereichbreite;
			if (datumzahlbereichbreite > maxbreite)
				maxbreite = datumzahlbereichbreite;

			// Half-width from the integer-halved wider text. Example: 101 px of text gives 50 *
			// 1.3 = 65.
			float fhalfwidth = (maxbreite / 2) * 1.3f;

			// keep the label inside the screen
			if (fYearcoordinate - fhalfwidth < 0) {
				fYearcoordinate = fhalfwidth;
			}

			if (fYearcoordinate + fhalfwidth > fieldwidth) {
				fYearcoordinate = fieldwidth - fhalfwidth;
			}

			float fdatesection_left = fYearcoordinate - fhalfwidth;
			float fdatesection_right = fYearcoordinate + fhalfwidth;


			RectF null_date_area = new RectF((fdatesection_left), (fYearcoordinatey - balkenhoehe / 2),
					(fdatesection_right), fYearcoordinatey + balkenhoehe / 2);

			// Black rectangle first, then the colored one inset by 1 px, which leaves a 1 px black
			// border.
			p.drawRoundRect(null_date_area, 10, 10, pe);

			pe.setColor(iAdditionalColor);

			pe.setAlpha((int) (240.0 * alpha));

			RectF null_date_area_b = new RectF((fdatesection_left + 1), (fYearcoordinatey - balkenhoehe / 2 + 1),
					(fdatesection_right - 1), fYearcoordinatey + balkenhoehe / 2 - 1);

			p.drawRoundRect(null_date_area_b, 10, 10, pe);

			pe.setColor(Color.BLACK);

			pe.setTextAlign(Paint.Align.CENTER);

			pe.setAlpha((int) (220.0 * alpha));
			pe.setTextSize(layouts.getfJahresZahlTextGroesse());
			p.drawText(sdigits, (fYearcoordinate), (fYearcoordinatey + 2), pe);

			pe.setTextSize(monthzahlbereichbreite);
			p.drawText(smonth, (fYearcoordinate), (fYearcoordinatey + monthzahlbereichbreite), pe);

		}

	/**
	 * Same box as drawYearLabel for an arbitrary string, on a single line.
	 */
	public void drawTextLabel(String string, float fYearcoordinate, float fYearcoordinatey, Canvas p,
			int iAdditionalColor,  boolean bexact, float alpha) {

		String sdigits = string;
		int fieldwidth = Layouts.getiScreenWidth();

		Paint pe = new Paint();

		pe.setAntiAlias(true);
		pe.setColor(Color.BLACK);

		pe.setAlpha((int) (240.0 * alpha));

		float balkenhoehe = layouts.getfAbstandvonZeitskala();

		pe.setTextSize(layouts.getfJahresZahlTextGroesse());

		int jahreszahlbereichbreite = (int) pe.measureText(sdigits);
		float monthzahlbereichbreite = layouts.getfJahresZahlTextGroesse();

		float fhalfwidth = (jahreszahlbereichbreite / 2) * 1.3f;

		// keep the label inside the screen
		if (fYearcoordinate - fhalfwidth < 0) {
			fYearcoordinate = fhalfwidth;
		}

		if (fYearcoordinate + fhalfwidth > fieldwidth) {
			fYearcoordinate = fieldwidth - fhalfwidth;
		}

		float fdatesection_left = fYearcoordinate - fhalfwidth;
		float fdatesection_right = fYearcoordinate + fhalfwidth;


		RectF null_date_area = new RectF((fdatesection_left), (fYearcoordinatey - balkenhoehe / 2),
				(fdatesection_right), fYearcoordinatey + balkenhoehe / 2);

		p.drawRoundRect(null_date_area, 10, 10, pe);

		pe.setColor(iAdditionalColor);

		pe.setAlpha((int) (240.0 * alpha));

		RectF null_date_area_b = new RectF((fdatesection_left + 1), (fYearcoordinatey - balkenhoehe / 2 + 1),
				(fdatesection_right - 1), fYearcoordinatey + balkenhoehe / 2 - 1);

		p.drawRoundRect(null_date_area_b, 10, 10, pe);

		pe.setColor(Color.BLACK);

		pe.setTextAlign(Paint.Align.CENTER);

		pe.setAlpha((int) (220.0 * alpha));
		pe.setTextSize(layouts.getfJahresZahlTextGroesse());
		p.drawText(sdigits, (fYearcoordinate), (fYearcoordinatey + 2), pe);

	}

	/**
	 * Draws a fade as up to iStuffenCount adjacent rectangles, each fMaxLength px wide, from
	 * paraxstart to the right when vonlinksnachrechts is true and to the left otherwise. Opacity
	 * starts at 240 times alpha and falls by 10 per step, so 20 steps end at 50; drawing stops at
	 * the canvas edge and the last step is clipped to it.
	 */
	public void drawboxout(int paraxstart, int iy1, int iy2, int iStuffenCount, float fMaxLength, boolean vonlinksnachrechts,
			int iColor, Canvas paramCanvas, float alpha)
	{

		float fLeftKoord = paraxstart;
		float fRightKoord = paraxstart;
		int icanvasbreite = paramCanvas.getWidth();

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(iColor);
		int ialpha = 240;
		float fdisplayistlang = fMaxLength;

		if (vonlinksnachrechts)
		{

			fRightKoord = fLeftKoord;

			while (fLeftKoord < icanvasbreite && iStuffenCount > 0) {
				int istartpos = (int) fLeftKoord;
				fLeftKoord += fdisplayistlang;
				fRightKoord += fdisplayistlang;

				int idrauflaenge = (int) fRightKoord;

				if (fLeftKoord > icanvasbreite) {
					idrauflaenge = icanvasbreite;
				}

				p.setAlpha((int) (ialpha * alpha));
				Rect rverbindungstuffen = new Rect();
				rverbindungstuffen.set(istartpos, iy1, idrauflaenge, iy2);
				p.setStyle(Paint.Style.FILL_AND_STROKE);

				paramCanvas.drawRect(rverbindungstuffen, p);

				ialpha-=10;
				iStuffenCount--;
			}
		} else {

			while (fRightKoord > 0 && iStuffenCount > 0) {

				fLeftKoord = fRightKoord;
				fRightKoord -= fdisplayistlang;

				int idrauflaenge = (int) fRightKoord;
				int istartpos = (int) fLeftKoord;

				if (fRightKoord < 0) {
					idrauflaenge = 0;
				}

				p.setAlpha((int) (ialpha * alpha));

				Rect rverbindungstuffen = new Rect();
				rverbindungstuffen.set(idrauflaenge, iy1, istartpos, iy2);
				p.setStyle(Paint.Style.FILL_AND_STROKE);

				paramCanvas.drawRect(rverbindungstuffen, p);

				fLeftKoord = fRightKoord;
				ialpha-=10;
				iStuffenCount--;


			}
		}

	}


	/**
	 * Linear scan of all events; if several share the wiki id the last one wins, and null means
	 * none matched.
	 */
	public Event getEvent(String wikiID) {

		Event event = null;
		List<Event> events = HistoryData.getEvents();
		for(int i = 0; i< events.size(); i++){
			if(events.get(i).getsWikiid().equals(wikiID)){
				event = events.get(i);
			}
		}
		return event;
	}

	/**
	 * Same scan over phases; null when no phase has the wiki id.
	 */
	public Phase getPhase(String wikiID) {
		Phase phase = null;
		for(int i = 0; i< HistoryData.getPhaseSize(); i++){
			if(HistoryData.getPhase(i).sWikiID.equals(wikiID)){
			
				phase = HistoryData.getPhases().get(i);
			}
		}
		return phase;
	}
	
	/**
	 * Loads an event image downsampled near previewsize. A null or empty name falls back to a
	 * default chosen by the image extension setting. Bounds are read first, then the sample size
	 * doubles while both halved dimensions still reach previewsize. Example: 800 x 600 at
	 * previewsize 120: scales 2 and 4 pass, 8 fails at 100, so it decodes at 200 x 150. Missing
	 * files or failed decodes give bmna; an exception gives null.
	 */
	public Bitmap getEventBitmap_experiment(String filename,  final int previewsize,
			boolean unsettopossible) 
	{
		
		String sstandardEndung = "na.jpa";
		if(appprop.sImageExtension.equals("")){
			sstandardEndung ="na.jpg";
		}
		if(filename == null){
			filename = sstandardEndung;
		}
		if(filename.equals("")){
			filename = sstandardEndung;
		}
		
		
		Bitmap bmnull =  null;
		
		boolean bitmapInited = false;
		
		try {
			
           
	       		File f = HBFunctions.getEventPictureFile(appprop.getsImagesPath(), filename);
	   			if(f!=null){
	   				bitmapInited = true;
	   			}
	   			
			
	   		    if(bitmapInited){
	   				
	   				
					BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						LRUCacheManager.decodeFile(f, options);
	
						int scale = 1;
						while (options.outWidth / scale / 2 >= previewsize
								&& options.outHeight / scale / 2 >= previewsize) {
							scale *= 2;
						}
					    
						// When requested, a memory check can skip decoding and return bmna.
						if(unsettopossible){
							long textureMemorySize = previewsize;
							long textureMemorySize2 = previewsize;
							if(!HBFunctions.checkBitmapFitsInMemory(textureMemorySize,textureMemorySize2,2)){
								return bmna;
							}
						}
						
				        BitmapFactory.Options o2 = new BitmapFactory.Options();
				        o2.inSampleSize = scale;
				        bmnull = LRUCacheManager.decodeFile(f, o2);
				        
				        if(bmnull==null){
				        	bmnull = bmna;
				        
							if (appprop.getsAppType().equals("TEST"))
								Log.v("getEventBitmap_experiment : ", "no Picture found: ");

				        	
				           }
	   		        	}else {
							bmnull = bmna;
						}
		
		            
				} catch (Exception ex) {

					if (appprop.getsAppType().equals("TEST"))
						Log.v("getEventBitmap_experiment : ", "no Picture found: ");
					
				}
		
			return bmnull;
		  

		
	}


	/**
	 * Scrolls down on a worker thread in shrinking steps: every 30 ms the offset drops by iStufen,
	 * then iStufen - 1, down to 1 px, ending early at igrenze. Example: 24 steps move 300 px in
	 * about 0.72 s. A call while another scroll runs is ignored. Redraws go through the Handler
	 * rather than touching the view from the worker thread.
	 */
	public void timelinescrolldown(final int iStufen, final Handler updateTimeline) {



		int iScreenheight = layouts.getiTimeTableHeight();
		int maxbalken = getMaxbalken();
		
		// Lower limit: half a bar below the drag limit used in onTouchEvent.
		final int igrenze = (int) (iScreenheight - (layouts.getfAbstandvonZeitskala() + (maxbalken + 5) * layouts.getfBalkenbreite()) + layouts
					.getfBalkenbreite() / 2);
		
		if (!isBscrollingupdown()) {

			setBscrollingupdown(true);
			new Thread() {
				public void run() {

					int steps = iStufen;
					while (steps > 0
							&& (getfTimelineYPosition()) > igrenze) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						setfTimelineYPosition(getfTimelineYPosition() - steps);

						invalidateTimeline(updateTimeline);

						steps--;
					}
					setBscrollingupdown(false);

				}
			
				}.start();
		}

	}

	/**
	 * Same stepped animation upward, ending once the offset reaches 0 or more.
	 */
	public void timelinescrollup(final int iStufen, final Handler UpdateTimeline) {
		Log.v("DEBUG ERROR onDraw Timeline", "scrollup ....");

		if (!isBscrollingupdown()) {

			setBscrollingupdown(true);
			new Thread() {
				public void run() {

					int steps = iStufen;
					while (steps > 0 && fTimelineYPosition < 0) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						fTimelineYPosition = fTimelineYPosition + steps;

						invalidateTimeline(UpdateTimeline);
						steps--;
					}
					setBscrollingupdown(false);

				}

			}.start();

		}

	}

	/**
	 * The Message carries no data; its arrival at the Handler is the whole signal.
	 */
	public void invalidateTimeline(Handler handler) {
		Message msg = new Message();
		Bundle b = new Bundle();
		handler.sendMessage(msg);

		
		
	}

	/**
	 * Derives timeline sizes from screen density and user preferences and stores them in layouts
	 * and the zoom handler, where the draw and touch code read them. Text scale comes from
	 * textsizetimeline, bar base width from screen size and phasesize, both enlarged for WW2 app
	 * types.
	 */
	public void setTimelineProperties() {

		ChronicaPreferences chronicaPreferences = ChronicaPreferences.getInstance();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int tempfbalkenbreite = 0;

		double screeninchessize = Layouts.getScreenInches();

		// Pixels per centimetre, rounded. Example: 420 dpi gives 165.
		float densitypercm = (int) (0.39370078f * Layouts.getfDensityDpi() + 0.5);


		layouts.setfJahresZahlTextGroesse(Layouts.getYearBarHeighinPixel() / 1.7f);
		layouts.setfJareszahlenabstaende(densitypercm * 0.6f);

		// Rows start an eighth of the year bar height below the bar.
		layouts.setfAbstandvonZeitskala(Layouts.getYearBarHeighinPixel() + Layouts.getYearBarHeighinPixel() / 8.0f);

		
		if (chronicaPreferences.getPreferenceValue("textcolor").equals("grayblack"))
		{
			layouts.setBnightreadingmode(true);
		}
		else {
			layouts.setBnightreadingmode(false);
		}

		String sPreferenceTextSizeTimeline = chronicaPreferences.getPreferenceValue("textsizetimeline");

		if (sPreferenceTextSizeTimeline.equals(""))
		{
			layouts.setfTextscalePhase(0.33f);

		} else if (sPreferenceTextSizeTimeline.equals("0"))
		{

			layouts.setfTextscalePhase(0.28f);

		} else if (sPreferenceTextSizeTimeline.equals("1"))
		{
			layouts.setfTextscalePhase(0.33f);

		} else if (sPreferenceTextSizeTimeline.equals("2"))
		{
			layouts.setfTextscalePhase(0.45f);

		} else
		{
			layouts.setfTextscalePhase(0.33f);
		}
		if(appprop.getsAppType().startsWith("WW2")){
			layouts.setfTextscalePhase(layouts.getfTextscalePhase()*1.25f);
		}

		// Bar base width in centimetres by screen size. Example: 165 px per cm on a 4.7 inch
		// screen gives 77 px, and phasesize 0 then shrinks it to 42.
		if (screeninchessize < 5.0)
		{
			tempfbalkenbreite = (int) (densitypercm * 0.47);
		} else if (screeninchessize <= 7.1)
		{
			tempfbalkenbreite = (int) (densitypercm * 0.50);
		} else
		{
			tempfbalkenbreite = (int) (densitypercm * 0.53);
		}


		String sPreferencePhaseSize = chronicaPreferences.getPreferenceValue("phasesize");

		if (!sPreferencePhaseSize.equals(""))
		{
			if (sPreferencePhaseSize.equals("0"))
			{
				tempfbalkenbreite = (int) (tempfbalkenbreite * 0.55);
			}

			else if (sPreferencePhaseSize.equals("1"))
			{
				tempfbalkenbreite = (int) (tempfbalkenbreite * 0.75);
			}

			else if (sPreferencePhaseSize.equals("2"))
			{
			}

			else if (sPreferencePhaseSize.equals("3"))
			{
				tempfbalkenbreite = (int) (tempfbalkenbreite * 1.25);
			}

			else if (sPreferencePhaseSize.equals("4"))
			{
				tempfbalkenbreite = (int) (tempfbalkenbreite * 1.55);
			}

		}

		if(appprop.getsAppType().startsWith("WW2")){
			tempfbalkenbreite = (int) (tempfbalkenbreite * 1.2f);
		}
		
		zoomhandler.setFbalkenbasisbreite(tempfbalkenbreite);

		// The watermark flag is applied only if the selector has already been assigned.
		if (yearandselector != null)
		{
			if (OptionHandler.isShowWaterMark())
			{
				yearandselector.setShowwatermark(true);
			} else
			{
				yearandselector.setShowwatermark(false);

			}
		}

	}

	/**
	 * Returns false: drags are handled directly in onTouchEvent.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	
	
	/**
	 * Pinch zoom: the accumulated factor is clamped to 1..9 and its integer part used as the zoom
	 * level. Example: two 1.6 pinches give 1.6, still level 1, then 2.56, level 2, so setZoom runs
	 * once.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	mScaleFactor *= detector.getScaleFactor();
            
            mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 9.0f));
          
        	int iZoomstufetemp = (int) mScaleFactor;
        	if(iZoomstufetemp!=zoomhandler.iZoomstufe){
        		setZoom(iZoomstufetemp);
        	}
            
            return true;
        }
	}
	
	
}
