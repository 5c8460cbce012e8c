/*
 * Draws a vertically scrollable history timeline and turns touch gestures into selection,
 * scrolling and gallery navigation. The layers are the background, the grid lines, the phase bars
 * and titles, the event icons, the year bar, the selected object's date labels and a year
 * watermark. Each onDraw empties displayObjects and refills it with the screen positions of what
 * it drew, and getActiveDisplayedObject tests taps against those entries, so a tap always resolves
 * against the most recent frame. The horizontal position comes from HistoryState's date through
 * TimelinePositionHelper. The vertical offset is timelinePositionY, which drags and two animation
 * threads change; the threads repaint by posting messages to a Handler. Event images missing from
 * the BitmapCacher are requested through BitmapLoader, and its bitmapLoaded callback repaints the
 * view, which lets the next frame pick up the new images.
 */
package ixmetec.chronicbrowser.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.PhasePrecision;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoadedHandler;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoader;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.model.WikipediaEntity;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TimelineOptions;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridCalculator;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridDrawer;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridLine;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

/**
 * Acts as its own GestureDetector listener, so onDown, onFling and onSingleTapUp are called from
 * the detector that onTouchEvent feeds. BitmapLoader calls back through BitmapLoadedHandler when a
 * batch of event images has been cached.
 */
public class TimelineViewNew extends View implements GestureDetector.OnGestureListener, BitmapLoadedHandler {

    /**
     * Subtracted from the step size after each animation tick in timelinescrolldown and
     * timelinescrollup, so the motion slows down. An initial step of 30 moves 30, 27, 24 … 3
     * pixels, which is 10 ticks and 165 pixels in total.
     */
    public static final int SCROLLREDUCER = 3;

    static AppProperties appprop = AppProperties.getInstance();


    /**
     * Set while an animation thread runs, so a second scroll request made meanwhile returns
     * without starting another thread. It is volatile because the worker thread clears it and the
     * UI thread reads it.
     */
    volatile boolean bscrollingupdown = false;
    float scrollByX = 0;
    float scrollByY = 0;
    float flingByY = 0;
    Bitmap bmna = null;
    /**
     * Vertical offset of the timeline rows below the year bar, in pixels. It is zero or negative
     * once content is scrolled up, and it is capped at yearBarHeight / 10 from above. It is
     * volatile because the animation threads write it while onDraw reads it on the UI thread.
     */
    private volatile float timelinePositionY = 0;
    private Paint paint4event = new Paint();
    private Paint paintstatus = new Paint();
    /**
     * Highest display row among the phases found visible in the last onDraw. Downward drags and
     * timelinescrolldown use it to compute how far the content may move.
     */
    private int maxbalken = 0;
    /**
     * Opacity in percent; onDraw divides it by 100 to get the alpha factor passed to every drawer.
     * For example, 50 gives 0.5, which turns an event paint alpha of 220 into 110.
     */
    private int iPercentVisible = 100;
    private boolean timescalapressed = false;
    /**
     * Pinch zoom factor accumulated by ScaleListener and held between 1 and 9.
     */
    private float mScaleFactor = 1.f;

    /**
     * Placeholder bitmap, fetched once on the first labeled drawEvents call and then reused.
     * Unselected events whose image is not yet cached are drawn with it.
     */
    private Bitmap notavailable = null;

    Context context;
    OptionHandler optionHandler;
    TimelinePositionHelper timelinePositionHelper;
    /// timelienobjekte welche gedrawt werden
    List<DisplayedObject> displayObjects;

    private Paint paint;


    private InteractActivityNew interactivity;
    private QuickTextViewerInterface quickTextViewerInterface;
    private DateFormatterService dateFormatterService;


    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;


    private ViewSize viewSize;
    private TimelineYearBarNew timelineYearbar;

    ChronicaApplication chronicaApplication;


    private float yearBarHeight;
    private float galleryHeight;

    // aktuelles selektiertes historientObjekt
    DisplayedObject activeObject = null;
    /**
     * Object chosen by the previous tap. A tap on an object with the same wiki id counts as a
     * double click, and that event's hit area is doubled. Drags of more than 30 pixels and taps
     * that hit nothing clear it.
     */
    DisplayedObject lastselectedObject = null;


    /**
     * Shared singleton; setTimelineProperties stores the base bar width in it.
     */
    ZoomHandler zoomhandler = ZoomHandler.getInstance();


    Layouts layouts;

    /**
     * Raw screen coordinates of the last touch point. onDown sets them, and each ACTION_MOVE
     * measures its delta from them and then moves them forward. This makes scrollByX and scrollByY
     * per-move increments rather than the distance of the whole drag.
     */
    float startX = 0;
    float startY = 0;


    private TimelineGridDrawer timelineGridDrawer;
    private List<TimelineGridLine> timelineGridLines;
    private PhaseDrawer phaseDrawer;

    private WatermarkYear watermarkYear;

    private BitmapCacher bitmapCacher;
    private CACHECONTENT cacheType;
    private BitmapLoader bitmapLoader;

    /**
     * Calls super and nothing else. The drawing and touch methods rely on fields that only the
     * six-argument constructor sets.
     */
    public TimelineViewNew(Context context) {
        super(context);
    }

    public TimelineViewNew(Context context, AttributeSet attrs) {
        // Layout-inflation path: every dependency is taken from application singletons. The
        // position helper is built from zoom markers loaded from AppProperties and from the
        // current timeline density option.
        this(context, ChronicaApplication.getOptionHandler(), new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), TimelineOptions.getTimelineDensity()), ChronicaApplication.getInstance().getVersionService(), ChronicaApplication.getInstance().getDateFormatterService(), attrs);
    }

    /**
     * Like the one-argument constructor, this sets none of the view's own fields.
     */
    public TimelineViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimelineViewNew(Context context, OptionHandler optionHandler, TimelinePositionHelper timelinePositionHelper, VersionService versionService, DateFormatterService dateFormatterService, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.optionHandler = optionHandler;
        this.timelinePositionHelper = timelinePositionHelper;
        // The context must implement both InteractActivityNew and QuickTextViewerInterface;
        // otherwise these casts throw ClassCastException while the view is being built.
        this.interactivity = (InteractActivityNew) context;
        this.quickTextViewerInterface = (QuickTextViewerInterface) context;
        this.dateFormatterService = dateFormatterService;

        gestureDetector = new GestureDetector(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        layouts = Layouts.getInstance();

        // Starts at 0 by 0 and is passed by reference to the year bar and the grid drawer.
        // onSizeChanged updates this same instance, so they see the real size without being told.
        viewSize = new ViewSize(0, 0);
        timelineYearbar = new TimelineYearBarNew(timelinePositionHelper, dateFormatterService, getResources(), viewSize);

        chronicaApplication = (ChronicaApplication) context.getApplicationContext();


        paintstatus.setAlpha(255);
        paintstatus.setAntiAlias(false);

        timelineGridDrawer = new TimelineGridDrawer(timelinePositionHelper, viewSize);
        // Grid lines are generated once, here; rebuild recalculates the zoom markers and year bar
        // labels but leaves this list as it is.
        timelineGridLines = new TimelineGridCalculator(timelinePositionHelper, appprop).generate();
        phaseDrawer = new PhaseDrawer(timelinePositionHelper, layouts, getResources());
        watermarkYear = new WatermarkYear(optionHandler, versionService, dateFormatterService);
        displayObjects = new ArrayList<>();
        paint = new Paint();
        yearBarHeight = getResources().getDimension(R.dimen.year_bar_height);
        galleryHeight = getResources().getDimension(R.dimen.gallery_view_height);


        // Starts at yearBarHeight / 10, the same ceiling that a downward drag in onTouchEvent is
        // clamped to.
        timelinePositionY = yearBarHeight / 10;


        bitmapCacher = BitmapCacher.getInstance();
        cacheType = CACHECONTENT.TIMELINEEVENTS;
        // Passing this view as the handler routes load completion to bitmapLoaded, which repaints.
        bitmapLoader = new BitmapLoader(this, bitmapCacher, cacheType, true);
    }

    private void debugInfo(HistoryEntity historyEntity) {
        Log.d("TimelineObject info : ", historyEntity.toString());
    }

    /**
     * Marks the entity as selected in HistoryState first, so the activity's text viewer opens on
     * that entity.
     */
    private void doubleClicked(DisplayedObject object) {
        HistoryState.setSelectedObject(object.getTimelineEntity());
        interactivity.showCurrentSelectedEntityInTextviewer();
    }

    /**
     * Fills the whole canvas with light gray in night reading mode and with a light green
     * otherwise; every later layer draws over it.
     */
    private void drawBackground(Canvas canvas) {
        if (layouts.isBnightreadingmode()) {
            paint.setColor(Color.rgb(164, 164, 164));
        } else {
            paint.setColor(Color.rgb(231, 252, 237));
        }
        canvas.drawPaint(paint);
    }

    /**
     * Works only when blabeled is true; otherwise it returns null and draws nothing. It keeps the
     * events that are on screen, queues loading of their uncached images, draws the unselected
     * ones, and draws the selected event last so it lies on top. It returns that selected event,
     * or null.
     */
    private Event drawEvents(Canvas canvas, float alpha, FromToPixel timelineBounds, boolean blabeled) {
        Event selectedEvent = null;

        if (blabeled) {

            List<Event> eventsInRange = HistoryData.getEventsIntimeline();
            // Event icons are 1.4 phase heights across. For example, a phase height of 40 gives
            // 56-pixel icons.
            int eventSize = (int) (getTimelinePhaseHeight() * 1.4f);
            int eventSizeSelected = (int) Layouts.getEventSizeSelected();

            // nicht verfügbar
            if (notavailable == null) {
                // The placeholder is fetched at the unselected event size from the first call and
                // keeps that size even if the phase-size option changes later.
                notavailable = ImageFetcher.getInstance().getBitmap("na", eventSize, true, WebImageType.NORMAL);
            }

            // select only the visible events from the given eventsInRange
            int timelineBoundsFrom = timelineBounds.getFrom();

            // An event counts as on screen when its EVENTNORMAL pixel range overlaps the screen
            // horizontally and its centre lies within the selected-icon size of the top or bottom
            // edge. This keeps events at the edges in the list while part of them is still
            // visible.
            List<Event> eventsInScreen = new ArrayList<>();
            for (Event event : eventsInRange) {
                FloatPoint eventPos = getEventPos(timelineBounds, event, eventSize);

                if (isInscreen(timelineBounds, eventSizeSelected, timelineBoundsFrom, event, eventPos.getY())) {
                    eventsInScreen.add(event);
                }
            }


            // are there any not loaded bitmaps
            if (bitmapLoader.finished()) {
                // A new batch is requested only after the previous one has finished. Images still
                // missing wait for a later frame, and bitmapLoaded triggers that frame once the
                // current batch completes.
                List<String> missingCacheImages = getMissingCacheImageWikiIds(eventsInScreen);
                if (missingCacheImages.size() > 0) {
                    bitmapLoader.loadBitmaps(missingCacheImages, 3, eventSize, WebImageType.SMALL);
                }
            }


            for (Event event : eventsInScreen) {
                int row = event.getDisplayRow();
                String eventWikiId = event.getWikiId();

                // Events in row 0 or below are never drawn, though they are still included in the
                // image loading above.
                if (row > 0) {
                    if ((activeObject != null)) {
                        String selectedWikiId = activeObject.getsWikiID();
                        // Both the type and the wiki id must match, so a selected phase that
                        // shares an id with an event does not highlight that event.
                        if ((activeObject.getHistoryEntityType() == HistoryEntityType.EVENT) && (selectedWikiId.equals(eventWikiId))) {
                            selectedEvent = event; // nachher drawen und ganz oben anzeigen
                        } else {
                            drawEvent(canvas, event, false, timelineBounds, alpha);
                        }
                    } else {
                        drawEvent(canvas, event, false, timelineBounds, alpha);
                    }
                }
            }
            // Drawn with bisselected true: at the larger selected size, with its title label, and
            // after all other events so it covers them.
            if (selectedEvent != null) {
                drawEvent(canvas, selectedEvent, true, timelineBounds, alpha);
            }


        }
        return selectedEvent;
    }

    /**
     * Called after the year bar in onDraw, so the selected phase and its date labels are painted
     * over every other layer. For a selected event only the date label is drawn here, because
     * drawEvents has already drawn the event itself.
     */
    private void drawSelectedObject(Canvas canvas, float alpha, FromToPixel screenPixelBounds) {
        float phaseHeight = getTimelinePhaseHeight();
        if (activeObject != null) {
            TimelineEntity selectedObject = activeObject.getTimelineEntity();
            if (activeObject.getHistoryEntityType() == HistoryEntityType.PHASE) {


                // und soll jetzt neu gezeichnet werden auf der obersten ebene
                DisplayedObject boundingBox = phaseDrawer.drawPhase(canvas, (Phase) selectedObject, true, phaseHeight, screenPixelBounds, timelinePositionY);

                // The redrawn phase box is appended after the event boxes, so taps can still reach
                // the selected phase at its highlighted bounds.
                displayObjects.add(boundingBox);

                // zeichne noch Text
                phaseDrawer.drawPhaseText(canvas, (Phase) selectedObject, true, phaseHeight, screenPixelBounds, timelinePositionY);


                // The date labels are placed using activeObject's y coordinates, the same object
                // whose phase was just redrawn.
                drawYearLabelsFromSelectedPhase(canvas, alpha, screenPixelBounds, (Phase) selectedObject);
            } else if (activeObject.getHistoryEntityType() == HistoryEntityType.EVENT) {
                drawYearLabelsFromSelectedEvent(canvas, alpha, screenPixelBounds, (Event) selectedObject);
            }
        }
    }


    /**
     * Draws a pill-shaped label: a black rounded rectangle as the border, a coloured rounded
     * rectangle inset by one pixel inside it, and black text centred on x. A fresh Paint is made
     * on each call, so the shared paints keep their state.
     */
    private void drawTextLabel(String text, float x, float y, Canvas canvas, int color, float alphaFactor) {
        Paint mPaintSmall = new Paint();
        mPaintSmall.setAntiAlias(true);
        mPaintSmall.setColor(Color.BLACK);
        // The alpha factor from 0 to 1 scales a box alpha of 240 and a text alpha of 220. For
        // example, 0.5 gives 120 and 110.
        int alpha = (int) (240 * alphaFactor);

        mPaintSmall.setAlpha((int) alpha);
        float rectHeight = yearBarHeight;

        mPaintSmall.setTextSize(Layouts.getfJahresZahlTextGroesse());
        int textWidth = (int) mPaintSmall.measureText(text);


        // The division is done on ints before widening, so an odd width of 41 gives 20 rather than
        // 20.5. The result is then widened by 1.3 to leave a margin around the text.
        float halfTextWidth = textWidth / 2;
        // Corner radius in pixels, used for both the border and the fill.
        float rounding = 10f;


        // draw rounded border
        halfTextWidth = halfTextWidth * 1.3f;

        // keep the label inside the screen
        if (x - halfTextWidth < 0.0f) x = halfTextWidth;

        // Together with the left clamp, this keeps the whole box inside the view. For example,
        // with a width of 480, a half-width of 26 and x at 470, x moves to 454, and x at 10
        // becomes 26.
        if (x + halfTextWidth > viewSize.getWidth()) x = viewSize.getWidth() - halfTextWidth;

        float halfRectHeight = rectHeight / 2.0f;
        RectF borderRect = new RectF(x - halfTextWidth, y - halfRectHeight, x + halfTextWidth, y + halfRectHeight);
        canvas.drawRoundRect(borderRect, rounding, rounding, mPaintSmall);

        // and color fill
        mPaintSmall.setColor(color);
        mPaintSmall.setAlpha((int) alpha);

        float bWidth = halfTextWidth - 1;
        // One pixel smaller on every side than the border, which leaves a one-pixel black outline
        // visible.
        RectF colorRect = new RectF(x - bWidth, y + 1 - halfRectHeight, x + bWidth, y - 1 + halfRectHeight);
        canvas.drawRoundRect(colorRect, rounding, rounding, mPaintSmall);

        mPaintSmall.setColor(Color.BLACK);
        mPaintSmall.setTextAlign(Paint.Align.CENTER);
        int textAlpha = (int) (220 * alphaFactor);
        mPaintSmall.setAlpha(textAlpha);

        mPaintSmall.setTextSize(Layouts.getfJahresZahlTextGroesse());
        // A 2-pixel offset below the centre line roughly centres the glyphs vertically in the box.
        canvas.drawText(text, x, y + 2f, mPaintSmall);
    }


    /**
     * Draws a gray rounded square with side size, centred on the event point, with a white
     * question mark. The corner radius is 10% of size. The text size is computed as size / 3 * 2
     * in integer steps, so 56 gives 36. The baseline is moved down by a quarter of size to centre
     * the glyph.
     */
    private void drawUnknownEvent(final Canvas canvas, float alpha, int size, float eventX, float eventY) {

        RectF boxAroundUnknownEvent = new RectF(eventX - size / 2, eventY - size / 2, eventX + size / 2, eventY + size / 2);
        paint4event.setColor(Color.GRAY);
        paint4event.setAlpha((int) (alpha * 170));
        canvas.drawRoundRect(boxAroundUnknownEvent, size * 0.1f, size * 0.1f, paint4event);
        paint4event.setColor(Color.WHITE);
        paint4event.setTextSize(size / 3 * 2);
        paint4event.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("?", eventX, eventY + size / 4, paint4event);

    }

    private void drawYearBar(Canvas canvas, float alpha) {
        // The year bar is resized on every frame from the current width and layout ranges, so size
        // and option changes take effect without a separate update call.
        timelineYearbar.setDimension((float) (viewSize.getWidth()), yearBarHeight, layouts.getTimelineYearRange(), layouts.getYearMargins());
        timelineYearbar.draw(alpha, canvas);
    }


    /*
     *  Draws the date label of the selected event in the year bar
     * */
    private void drawYearLabelsFromSelectedEvent(Canvas canvas, float alpha, FromToPixel screenPixelBounds, Event event) {
        if (event != null) {
            event.getEventDate().getDayId();

            // Position on the full timeline minus the left screen edge gives a view coordinate.
            // For example, an event at 5300 with the screen starting at 5000 lands at x 300.
            int screenPosX = timelinePositionHelper.getX(event.getEventDate());

            screenPosX = screenPosX - screenPixelBounds.getFrom();


            boolean showDay = (event.getPrecision() != 2);

            // The label is centred vertically in the year bar, at half its height.
            SmallDateBoxService.drawYearLabel(event.getEventDate(), dateFormatterService, screenPosX, yearBarHeight / 2, canvas, Layouts.getYearLabelColor(), showDay, yearBarHeight / 2f, getWidth(), alpha);
        }
    }


    /**
     * Draws the start and end date labels of the selected phase.
     *
     * @param canvas
     */
    private void drawYearLabelsFromSelectedPhase(Canvas canvas, float alpha, FromToPixel screenPixelBounds, Phase phase) {
        if (phase != null) {
            HistoryDate objDateTo = phase.getDateTo();
            // Both ends are converted the same way as events: a full timeline pixel minus the left
            // screen bound.
            HistoryDate objDateFrom = phase.getDateFrom();

            int screenPosXFrom = timelinePositionHelper.getX(objDateFrom);
            int screenPosXto = timelinePositionHelper.getX(objDateTo);


            screenPosXFrom = screenPosXFrom - screenPixelBounds.getFrom();
            screenPosXto = screenPosXto - screenPixelBounds.getFrom();


            // die labels leicht oberhalbar
            int yLabels = activeObject.getY1() - 10;
            // By default the end label sits on the same line as the start label, 10 pixels above
            // the phase's top edge.
            int yLabelTo = yLabels;

            // on a narrow phase the end label is placed below the phase
            if ((screenPosXto - screenPosXFrom) < labelMarginOnPhase()) {
                // labelMarginOnPhase is two centimetres in pixels. At 60 pixels per centimetre,
                // phases narrower than 120 pixels get their end label on the phase's bottom edge,
                // so the two labels do not overlap.
                yLabelTo = activeObject.getY2();
            }


            // The day is shown on a side unless the phase's precision marks that side, or both
            // sides, as not exact.
            boolean fromLeft = ((phase.getPhaseprecision() != PhasePrecision.BOTH_NOT_EXACT) && (phase.getPhaseprecision() != PhasePrecision.LEFT_NOT_EXACT));
            boolean fromRight = ((phase.getPhaseprecision() != PhasePrecision.BOTH_NOT_EXACT) && (phase.getPhaseprecision() != PhasePrecision.RIGHT_NOT_EXACT));
            int borderColor = Color.rgb(238, 221, 130);


            SmallDateBoxService.drawYearLabel(objDateFrom, dateFormatterService, screenPosXFrom, yLabels, canvas, borderColor, fromLeft, yearBarHeight / 2, getWidth(), alpha);
            // An end year of 2100, or one at or after the current real-world year, counts as
            // open-ended and is shown as a question mark label.
            if ((objDateTo.getYear() == 2100) || (objDateTo.getYear() >= HistoryDate.REAL_WORLD_CURRENT_YEAR)) {
                drawTextLabel("?", screenPosXto, yLabelTo, canvas, borderColor, alpha);
            } else {
                SmallDateBoxService.drawYearLabel(objDateTo, dateFormatterService, screenPosXto, yLabelTo, canvas, borderColor, fromRight, yearBarHeight / 2, getWidth(), alpha);
            }
        }
    }

    /**
     * Looks up a drawable by name in the app package, decodes it, copies it and scales it to a
     * square of the timeline button size times factor. For example, 48 pixels with a factor of 0.5
     * gives 24 by 24.
     */
    private Bitmap getBitMapResource(String ressource, Resources res, float factor) {


        Bitmap bma = BitmapFactory.decodeResource(res,
                getResources().getIdentifier(ressource,
                        "drawable", context.getPackageName()));

        Bitmap bmresult = Bitmap.createBitmap(bma);
        int iHeight = (int) (layouts.getTimeLineButtonsSizeinPixel() * factor);
        int iWidth = (int) (layouts.getTimeLineButtonsSizeinPixel() * factor);
        bmresult = Bitmap.createScaledBitmap(bmresult, iHeight, iWidth, true);

        return bmresult;
    }


    /**
     * Returns the group name of the displayed object; for events the group of their phase.
     */
    public static String getCorrectHistoryGroup(DisplayedObject historyEntityDisplayed) {
        // For an event, the group comes from its phase, looked up by name. It is null when the
        // event has no phase or the name matches no loaded phase.
        HistoryEntity he = historyEntityDisplayed.getTimelineEntity();
        if (he instanceof Event) {
            String sphaseName = ((Event) he).getPhase();
            if (sphaseName == null) {
                return null;
            }


            Phase phase = HistoryData.getPhase(sphaseName);
            if (phase == null) {
                return null;
            }
            return phase.getGroupName();
        } else {
            return he.getGroupName();
        }
    }

    private Event getEvent(String sWikiid) {
        // A linear scan over all events, not just those on the timeline. With duplicate wiki ids
        // the last match wins; with no match the result is null.
        List<Event> eventsInRange = HistoryData.getEvents();
        Event hrReturn = null;
        for (int i = 0; i < eventsInRange.size(); i++) {
            if (eventsInRange.get(i).getWikiId().equals(sWikiid)) {
                hrReturn = eventsInRange.get(i);
            }
        }
        return hrReturn;
    }


    private String getEventLabelText(Event event) {
        String label;
        label = event.getTitle();


        // Non-clickable events are labeled with a question mark instead of their title.
        if (!event.isClickable()) {
            label = "?";
        }

        return label;
    }

    private FloatPoint getEventPos(FromToPixel timelineBounds, Event event, float eventSize) {
        int eventDisplayRow = event.getDisplayRow();

        // Horizontal placement: the event date's timeline pixel minus the left screen bound.
        int x = timelinePositionHelper.getX(event.getEventDate()) - timelineBounds.getFrom(); // placed by event date
        // With eventSize at 1.4 row heights, the icon's bottom edge lines up with the bottom of
        // its row's phase band. For example, with a bar of 40, an offset of 0, a height of 20 and
        // row 2, the centre is at 86, the icon spans 72 to 100 and the band spans 80 to 100.
        float y = yearBarHeight + timelinePositionY + (eventDisplayRow + 1) * getTimelinePhaseHeight() - eventSize / 2; // placed by displayRow


        FloatPoint result = new FloatPoint(x, y);
        return result;
    }

    private String getImageWikiName(Event event, boolean bclickable) {
        String imagewikiname;
        if (bclickable) {
            imagewikiname = event.getWikiId();
        } else {
            // Non-clickable events all share this one fixed image name.
            imagewikiname = "unknown.pna";
        }
        return imagewikiname;
    }

    /**
     * Returns the wiki ids of the given events that have no bitmap under this view's cache type.
     * Two events with the same id give two entries, and an empty input gives an empty list.
     */
    private List<String> getMissingCacheImageWikiIds(List<Event> eventsInRange) {
        ArrayList<String> result = new ArrayList<>();
        for (Event event : eventsInRange) {

            boolean loadimage = true;
            if (bitmapCacher.contains(cacheType, event.getWikiId())) {
                loadimage = false;
            }
            if (loadimage) {
                result.add(event.getWikiId());
            }
        }
        return result;
    }


    /// get phase by its wiki id
    private Phase getPhase(String wikiid) {
        // Scans every phase by index and returns the last one with a matching id, or null.
        Phase hrReturn = null;
        for (int i = 0; i < HistoryData.getPhaseSize(); i++) {
            if (HistoryData.getPhase(i).getWikiId().equals(wikiid)) {
                hrReturn = HistoryData.getPhases().get(i);
            }
        }
        return hrReturn;
    }


    /**
     * Returns the phase height scaled by the phase size option.
     *
     * @return
     */
    private float getTimelinePhaseHeight() {
        float height = layouts.getPhaseHeight();

        // The option is turned into an int through its string form, and a non-numeric value throws
        // NumberFormatException. Values 0 to 4 scale the base height by 0.6, 0.8, 1, 1.2 and 1.5;
        // for example, a base of 30 with option 4 gives 45. Any other number falls back to the
        // base height.
        int phasesize = Integer.parseInt(String.valueOf(optionHandler.getTimelineOptions().getPhaseSize()));
        switch (phasesize) {
            case 0:
                height = height * 0.6f;
                break;
            case 1:
                height = height * 0.8f;
                break;
            case 2:
                break;
            case 3:
                height = height * 1.2f;
                break;
            case 4:
                height = height * 1.5f;
                break;
            default:
                Integer.parseInt(String.valueOf(optionHandler.getTimelineOptions().getPhaseSize()));
                height = layouts.getPhaseHeight();
        }


        return height;
    }


    private TimelinePositionHelper getTimelinePositionHelper() {
        return timelinePositionHelper;
    }

    /**
     * On a tap in the year bar, adds the left screen bound to x to get a full timeline pixel,
     * converts it to a date and has the activity move the timeline there. It returns false outside
     * the bar, so the tap continues as an object selection.
     */
    private boolean handleYearBarPressed(int x, int y) {
        HistoryDate historyDate;
        FromToPixel pixelBounds = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth());

        if (isYearBarPressed(y)) {
            historyDate = timelinePositionHelper.getHistoryDate(x + pixelBounds.getFrom());

            interactivity.setTimelineDate(historyDate);
            return true;
        } else return false;
    }

    /**
     * Same mapping as handleYearBarPressed, but on touch down the date is only highlighted in the
     * year bar. The timeline itself moves on tap-up through handleYearBarPressed.
     */
    private boolean handleYearBarTouched(int x, int y) {
        HistoryDate historyDate;
        FromToPixel pixelBounds = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth());

        if (isYearBarPressed(y)) {
            historyDate = timelinePositionHelper.getHistoryDate(x + pixelBounds.getFrom());


            timelineYearbar.setDateSelected(historyDate);
            return true;
        } else return false;
    }

    private void hideQuickTextViewer() {
        quickTextViewerInterface.hideQuickTextViewer();
    }

    /**
     * Check if event is in time and visible.
     *
     * @param timelineBounds
     * @param iEventsizeSelected
     * @param iXMin
     * @param event
     * @param y
     * @return
     */
    private boolean isInscreen(FromToPixel timelineBounds, int iEventsizeSelected, int iXMin, Event event, float y) {
        // Horizontal visibility uses the whole pixel span of the event's EVENTNORMAL date range,
        // not only its centre point.
        int iXMax = timelineBounds.getTo();

        VisualDateRange visualDateRange = event.getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL);
        FromToPixel visibleEventPixelBounds = timelinePositionHelper.getPixelRange(visualDateRange.getMaxDateRange());

        boolean xInScreen = visibleEventPixelBounds.overlaps(timelineBounds);

        // The selected-icon size serves as a margin. For example, with a height of 800 and a
        // margin of 60, centres from -60 to 860 pass.
        boolean intscreenHeight = (y + iEventsizeSelected >= 0) && (y - iEventsizeSelected <= viewSize.getHeight());

        return xInScreen && intscreenHeight;
    }

    /**
     * Check if the point is in yearBar.
     *
     * @param y
     * @return
     */
    private boolean isYearBarPressed(int y) {
        // The bar's hit area is 10% taller than the bar itself. For example, a 40-pixel bar
        // accepts y values up to 44.
        double yBorderHeight = yearBarHeight;
        yBorderHeight = yBorderHeight + yBorderHeight * 0.1;
        return (y <= yBorderHeight);
    }

    private int labelMarginOnPhase() {
        // Two centimetres expressed in pixels.
        return (2 * Layouts.getPixelPerCm());
    }

    private boolean lastAndActiveNotNull() {
        return ((lastselectedObject != null) && (activeObject != null));
    }

    private void loadingText(Canvas canvas) {
        paintstatus.setColor(Color.RED);
        paintstatus.setAlpha(100);
        paintstatus.setTextAlign(Paint.Align.CENTER);
        paintstatus.setTextSize(WorldMapHelperNew.getiPixelperCm() * 1);
        // Drawn in translucent red, centred horizontally, raised above the view's centre by the
        // gallery height, at a text size of one centimetre.
        canvas.drawText("Loading", viewSize.getHalfWidth(), viewSize.getHalfHeight() - galleryHeight, paintstatus);
    }

    /*
     *  Collects the phases visible on screen and the max. display row (balken) among them
     */
    private PhaseVisibleInfo phaseVisibleOnScreen(List<Phase> actualPhases, FromToPixel screenPixelBounds) {
        // The largest row is raised by every phase with a date range on screen horizontally,
        // including phases scrolled off vertically. The scroll limits therefore cover rows below
        // the view. Only phases that are visible in both directions go into the lists, split
        // phases separately from the rest.
        PhaseVisibleInfo phaseVisibleInfo = new PhaseVisibleInfo();
        phaseVisibleInfo.setMaxPhasesInDaterange(0);

        float timelinePositionY = yearBarHeight + this.timelinePositionY;

        float fBOXAsize = getTimelinePhaseHeight();
        for (Phase phase : actualPhases) {

            float baseY = timelinePositionY + phase.getDisplayRow() * fBOXAsize;
            // The band's top and bottom are truncated to whole pixels before the vertical test.
            float phaseScreenPosY1 = (int) baseY;
            float phaseScreenPosY2 = (int) (baseY + fBOXAsize);

            boolean isVisibleOnScreen = false;
            // hat die phase overhaupt einen sichtbare datumsstueck ?
            for (VisualDateRange visualDateRange : phase.getTimelineLayout().getVisualDateRangesAsList()) {

                // A phase counts as horizontally visible when any one of its visual date ranges is
                // visible.
                if (phaseVisibleOnScreen(visualDateRange, phase, screenPixelBounds)) {
                    isVisibleOnScreen = true;

                    if (phaseVisibleInfo.getMaxPhasesInDaterange() < phase.getDisplayRow()) {
                        phaseVisibleInfo.setMaxPhasesInDaterange(phase.getDisplayRow());
                    }
                }
            }

            if (isVisibleOnScreen) {
                // Check if phase is actually visible on screen
                boolean bIsVisibleOnScreen = ((phaseScreenPosY2 >= 0) && (phaseScreenPosY1 <= viewSize.getHeight()));

                // Keeps phases whose band touches the view from 0 to its height, inclusive at both
                // ends.
                if (bIsVisibleOnScreen) {
                    if (phase.getTimelineLayout().isSplitted()) {
                        phaseVisibleInfo.addSplittedPhase(phase);
                    } else {
                        phaseVisibleInfo.addPhase(phase);
                    }
                }
            }
        }
        return phaseVisibleInfo;
    }

    /*
     * Checks if the date range is visible on screen
     * */
    private boolean phaseVisibleOnScreen(VisualDateRange visualDateRange, Phase phase, FromToPixel screenPixelBounds) {
        boolean bVisibleOnScreen;
        HistoryDateRange maxDateRange = visualDateRange.getMaxDateRange();

        // The range is widened to cover the phase's own dates: the earlier of the two starts and
        // the later of the two ends.
        HistoryDate dateFrom = (phase.getDateFrom().isLessThen(maxDateRange.getDateFrom())) ? phase.getDateFrom() : maxDateRange.getDateFrom();
        int fromScreenPosX = timelinePositionHelper.getX(dateFrom);

        HistoryDate dateTo = (phase.getDateTo().isGreaterThen(maxDateRange.getDateTo())) ? phase.getDateTo() : maxDateRange.getDateTo();
        int toScreenPosX = timelinePositionHelper.getX(dateTo);


        // visible if one end lies on screen or the range spans the whole screen
        bVisibleOnScreen = ((fromScreenPosX >= screenPixelBounds.getFrom()) && (fromScreenPosX < screenPixelBounds.getTo()))
                || ((toScreenPosX > screenPixelBounds.getFrom()) && (toScreenPosX <= screenPixelBounds.getTo()))
                || ((fromScreenPosX <= screenPixelBounds.getFrom()) && (toScreenPosX >= screenPixelBounds.getTo()));
        // Example: with the screen at 1000 to 2000 and a range of 800 to 2500, neither end lies on
        // screen, but the range spans the screen, so the last clause makes it visible.
        return bVisibleOnScreen;
    }

    private void sendGalleryOnFlingRequest(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        List<Object> params = new ArrayList<Object>();
        params.add(e1);
        params.add(e2);
        params.add(velocityX);
        params.add(velocityY);

        // Hands the fling unchanged to the activity, which moves the gallery.
        interactivity.galleryOnFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Applied on every frame. The WWII version switches the shared paint to its own typeface.
     */
    private void setPaintStyle() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);


        if (VersionService.isWWII()) {
            paint.setTypeface(layouts.getTfww2());
        }
    }

    /**
     * Maps the text size option to a phase text scale: "0" gives 0.28, "2" gives 0.45, and "1",
     * the empty string and any other value give 0.33.
     */
    private void setTextScalePhase(final String size) {

        if (size.equals("")) {
            layouts.setTextScalePhase(0.33f);

        } else {

            if (size.equals("0")) {
                layouts.setTextScalePhase(0.28f);

            } else {
                if (size.equals("1")) {
                    layouts.setTextScalePhase(0.33f);

                } else {
                    if (size.equals("2"))
                        layouts.setTextScalePhase(0.45f);
                    else {
                        layouts.setTextScalePhase(0.33f);
                    }
                }
            }
        }
    }

    /**
     * Draws the selected event's phase name, or the selected phase's group, as 10-pixel text at
     * (10, 100). The object is looked up again by wiki id.
     */
    private void showDebugInfo(Canvas canvas) {

        if (activeObject != null) {
            String wikiid = activeObject.getsWikiID();

            if (activeObject.getHistoryEntityType() == HistoryEntityType.EVENT) {
                Event event = getEvent(wikiid);
                if (event != null) {
                    String sphasename = event.getPhase();


                    Paint paint = new Paint();

                    paint.setTextSize(10);

                    canvas.drawText("Phase : " + sphasename, 10, 100, paint);

                }
            } else {
                if (activeObject.getHistoryEntityType() == HistoryEntityType.PHASE) {
                    Phase phase = getPhase(wikiid);

                    String sgroup = phase.getGroupName();

                    Paint paint = new Paint();
                    paint.setTextSize(10);


                    canvas.drawText("TimelineGroup : " + sgroup, 10, 100, paint);
                }
            }

        }
    }

    private void showQuickViewer(HistoryEntity historyEntity, MotionEvent e) {

        // Only when the quick text option is on. With an online source the entity is first
        // converted to a WikipediaEntity; otherwise the history entity is shown directly.
        if (OptionHandler.isShowQuicktext()) {
            if (appprop.getSourceType() == SourceType.ONLINE) {
                WikipediaEntity wikipediaEntity = WikipediaEntity.from(historyEntity);
                quickTextViewerInterface.showWikiQuickText(wikipediaEntity, e);
            } else {
                quickTextViewerInterface.showWikiQuickText(historyEntity, e);

            }
        }
    }

    /**
     * True once the offset has passed the full year bar height. Downward drags are not applied
     * while it holds.
     */
    private boolean timelineTopReached() {
        return (timelinePositionY > yearBarHeight);
    }

    public void bitmapLoaded() {
        // Called by BitmapLoader once a batch is cached. The resulting redraw takes the new
        // bitmaps from the cache and can queue the next batch of missing images.
        invalidate();
    }


    /**
     * A selected event is drawn at the larger selected size with an image from ImageFetcher and a
     * yellow title label. An unselected event is drawn at 1.4 phase heights from the cache, or
     * with the placeholder. Each drawn event is recorded at its centre with x2 and y2 set to -1,
     * because the hit test uses only x1 and y1 for events.
     */
    public void drawEvent(Canvas canvas, Event event, boolean bisselected, FromToPixel timelineBounds, float alpha) {
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        BitmapCacher bitmapCacher = BitmapCacher.getInstance();
        boolean bclickable = event.isClickable();
        int eventSize = (int) (getTimelinePhaseHeight() * 1.4f);
        int eventSizeSelected = (int) Layouts.getEventSizeSelected();

        // position of the event
        FloatPoint eventPos = getEventPos(timelineBounds, event, eventSize);
        // The returned position is the icon's centre; both branches subtract half the icon size to
        // get the top-left corner for drawBitmap.
        float eventX = eventPos.getX();
        float eventY = eventPos.getY();


        String imagewikiname = getImageWikiName(event, bclickable);

        paint4event.setColor(Color.rgb(110, 44, 70));
        paint4event.setAlpha((int) (alpha * 220));
        paint4event.setAntiAlias(true);
        paint4event.setStyle(Paint.Style.FILL_AND_STROKE);

        if (bisselected) {

            if (event.isClickable()) {
                String text = "";
                text = event.getTitle();
                String eventImageName = event.getWikiId();

                // The selected image is fetched at the selected size, separately from the small
                // cached image used for unselected drawing.
                Bitmap bitmap = imageFetcher.getBitmap(eventImageName, eventSizeSelected, true, WebImageType.NORMAL);
                boolean bitmapAvailable = bitmap != null;


                float eventSizeHalf = eventSizeSelected / 2;


                float eventLeft = eventX - eventSizeHalf;
                float eventTop = eventY - eventSizeHalf;
                paint4event.setColor(Color.YELLOW);
                // The title is one size step above the phase text so it stands out.
                int titlefontsize = (int) (layouts.getPhaseTextSize() + 1);
                paint4event.setTextSize(titlefontsize);
                paint4event.setTextAlign(Paint.Align.CENTER);
                paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
                float titlewidthPixel = paint4event.measureText(text);

                paint4event.setStyle(Paint.Style.FILL_AND_STROKE);

                if (VersionService.isWWII()) {
                    paint4event.setTypeface(Typeface.create(layouts.getTfww2(), Typeface.BOLD));

                }
                // draw label  above or below the border
                if (viewSize.getHeight() / 2 < eventY) {

                    // Events in the lower half of the view get their label above the icon, from 40
                    // to 3 pixels over its top. Events in the upper half get it 3 to 40 pixels
                    // below its bottom, so the label stays toward the middle. For example, with a
                    // height of 800 an event at y 500 is labeled above.
                    RectF rectLabel = new RectF(((int) (eventX - titlewidthPixel / 2)) - 10, eventTop - 40, ((int) (eventX + titlewidthPixel / 2)) + 10, eventTop - 3);

                    paint4event.setAlpha((int) (220 * alpha));
                    canvas.drawRoundRect(rectLabel, 10, 10, paint4event);
                    paint4event.setColor(Color.BLACK);
                    canvas.drawText(text, eventX, eventTop - 20 + (titlefontsize / 2) - 3, paint4event);
                } else {
                    RectF rectLabel = new RectF(((int) (eventX - titlewidthPixel / 2)) - 10, eventY + eventSizeHalf + 3, ((int) (eventX + titlewidthPixel / 2)) + 10, eventY + eventSizeHalf + 40);
                    paint4event.setAlpha((int) (220 * alpha));
                    canvas.drawRoundRect(rectLabel, 10, 10, paint4event);

                    paint4event.setColor(Color.BLACK);

                    canvas.drawText(text, eventX, eventY + eventSizeHalf + 20 + (titlefontsize / 2) - 1, paint4event);
                }

                // In this branch the image is drawn at full opacity scaled by alpha; for example,
                // 0.5 gives 127.
                if (bitmapAvailable) {
                    if (bisselected) {
                        paint4event.setAlpha((int) (alpha * 255));

                    } else {
                        paint4event.setAlpha((int) (alpha * 220));
                    }
                    canvas.drawBitmap(bitmap, eventLeft, eventTop, paint4event);
                }
            } else {
                drawUnknownEvent(canvas, alpha, eventSizeSelected, eventX, eventY);
            }

            // The selected event is recorded even when no image was available, so it stays
            // tappable.
            DisplayedObject displayedObject = new DisplayedObject(HistoryEntityType.EVENT, (int) eventX, (int) eventY, -1, -1, event);
            displayObjects.add(displayedObject);

        } else {


            if (event.isClickable()) {


                float eventSizeHalf = eventSize / 2;


                Bitmap bitmap = null;
                // event position on screen
                float eventLeft = eventX - eventSizeHalf;
                float eventTop = eventY - eventSizeHalf;


                // Unselected events only read the cache and never fetch; missing images arrive
                // through the loader queued in drawEvents.
                if (bitmapCacher.contains(cacheType, imagewikiname)) {
                    bitmap = bitmapCacher.getBitmap(cacheType, imagewikiname);
                } else {
                    bitmap = notavailable;
                }

                boolean bitmapAvailable = bitmap != null;

                // Both the cached image and the placeholder can be null, in which case nothing is
                // drawn.
                if (bitmapAvailable) {
                    // set the alpha
                    if (bisselected) {
                        paint4event.setAlpha((int) (alpha * 255));
                    } else {
                        paint4event.setAlpha((int) (alpha * 220));
                    }

                    canvas.drawBitmap(bitmap, eventLeft, eventTop, paint4event);


                    // Recorded only when an image was drawn, so an event with neither a cached
                    // image nor a placeholder cannot be tapped.
                    DisplayedObject displayedObject = new DisplayedObject(HistoryEntityType.EVENT, (int) eventX, (int) eventY, -1, -1, event);
                    displayObjects.add(displayedObject);
                }


            } else {
                // Non-clickable events are drawn as a question mark box and are still recorded, so
                // taps resolve to them.
                drawUnknownEvent(canvas, alpha, eventSize, eventX, eventY);

                DisplayedObject displayedObject = new DisplayedObject(HistoryEntityType.EVENT, (int) eventX, (int) eventY, -1, -1, event);
                displayObjects.add(displayedObject);

            }

        }
    }

    /**
     * Sets the vertical offset so the entity's row comes near the middle of the view. For example,
     * a height of 800 with rows of 40 fits 20 rows; row 16 gives an offset of -(16 - 10) × 40 =
     * -240, and rows up to 10 give 0. No repaint is requested; the change shows on the next
     * onDraw.
     */
    public void focusRow(TimelineEntity timelineEntity) {
        float boxAsize = getTimelinePhaseHeight();
        float rowAvail = ((float) viewSize.getHeight()) / boxAsize;

        float fdisplayrow = (float) timelineEntity.getDisplayRow();
        if (fdisplayrow > (rowAvail / 2f)) {
            timelinePositionY = -((fdisplayrow - (rowAvail / 2f)) * boxAsize);
        } else {
            timelinePositionY = 0f;
        }
    }


    /**
     * Hit test against the boxes recorded in the last onDraw. Events are searched first, in a
     * square around their centre with half-size 0.7 phase heights. This half-size is doubled for an
     * event with the previously tapped wiki id. Phases are searched only if no event is
     * hit. Sets activeObject as a side effect and returns it, or null.
     */
    public DisplayedObject getActiveDisplayedObject(int iX, int iY) {
        // Reset first, so a tap that hits nothing returns null and the selection is dropped.
        activeObject = null;
        // The hit half-size comes from the base phase height, without the phase-size option. For
        // example, a base of 40 gives 28, or 56 for the previously tapped event.
        float size = layouts.getPhaseHeight() * 1.4f;
        size = size / 2;
        // Starting best distances. An event must already lie within the hit size to be considered,
        // so any hit replaces these values.
        int oldX = 999;
        int oldY = 999;


        for (DisplayedObject object : displayObjects) {


            if (object.getHistoryEntityType() == HistoryEntityType.EVENT) {
                float hitSize = size;
                if (lastselectedObject != null) {

                    String labelwikiid = lastselectedObject.getsWikiID();
                    String wikiid = object.getsWikiID();
                    if (wikiid.equals(labelwikiid)) {
                        hitSize = size * 2;
                    }
                }
                if (((iX + hitSize) > object.getX1()) && ((iX - hitSize) < object.getX1()) && (((iY + hitSize) > object.getY1()) && ((iY - hitSize) < object.getY1()))) {
                    // A candidate replaces the current choice when it is no farther on both axes.
                    // The nearest centre therefore wins, and on a tie the later entry in
                    // displayObjects wins.
                    if ((Math.abs(object.getX1() - iX)) <= oldX && (Math.abs(object.getY1() - iY) <= oldY)) {
                        activeObject = object;
                        oldX = Math.abs(object.getX1() - iX);
                        oldY = Math.abs(object.getY1() - iY);
                    }
                }
            }
        }
        if (activeObject == null) {
            // no event found, look for a phase
            for (DisplayedObject object : displayObjects) {

                // Phases are tested against their full box, with the edges excluded.
                if (object.getHistoryEntityType() == HistoryEntityType.PHASE) {
                    if (iX > object.getX1() && iY > object.getY1() && iX < object.getX2() && iY < object.getY2()) {
                        // an unsplitted phase takes precedence over a splitted one
                        final boolean splitted = object.getTimelineEntity().getTimelineLayout().isSplitted();
                        // A split phase is taken only if nothing has been chosen yet. Any unsplit
                        // hit replaces it, and a later unsplit hit replaces an earlier one.
                        if (activeObject == null && splitted) {
                            activeObject = object;
                        } else if (!splitted) {
                            activeObject = object;
                        }
                    }
                }

            }


        }

        return activeObject;
    }

    public int getMaxbalken() {
        return maxbalken;
    }


    public float getTimelinePositionY() {
        return this.timelinePositionY;
    }

    public int getiAlpha() {
        return iPercentVisible;
    }

    public void invalidateTimeline(Handler UpdateTimeline) {
        // An empty message is enough: the Handler's owner repaints on its own thread. This lets
        // the animation threads trigger redraws, since Android requires invalidate to be called on
        // the UI thread.
        Message msg = new Message();
        UpdateTimeline.sendMessage(msg);
    }

    public boolean isBscrollingupdown() {
        return bscrollingupdown;
    }

    public boolean isTimescalapressed() {
        return timescalapressed;
    }


    /**
     * Stores the raw touch point as the origin for the move deltas in onTouchEvent. A touch in the
     * year bar only highlights a date and skips the activity's touch-down notification.
     */
    public boolean onDown(MotionEvent event) {
        startX = event.getRawX();
        startY = event.getRawY();

        int y = (int) event.getY();
        int x = (int) event.getX();

        if (handleYearBarTouched(x, y)) {
            // handled but nothing to do.
            return true;
        }

        interactivity.timelineTouchDown();
        invalidate();
        return true;
    }

    /**
     * Layers are painted in order, each over the previous: background, grid, phases, phase titles,
     * events, year bar, selected object and labels, watermark, and the loading text.
     * displayObjects is emptied first and refilled with phase boxes, event boxes and then the
     * selected phase, so taps are tested only against this frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.RED);
        canvas.drawPaint(paint);

        float alpha = iPercentVisible / 100f;

        displayObjects.clear();

        setPaintStyle();
        drawBackground(canvas);

        // Horizontal scroll state lives in HistoryState: its date and the view width define the
        // pixel range on screen.
        FromToPixel timelineBounds = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth());

        maxbalken = 0;

        timelineGridDrawer.drawBackGroundLines(canvas, timelineBounds, timelineGridLines);


        PhaseVisibleInfo phaseVisibleInfo = phaseVisibleOnScreen(HistoryData.getPhases(), timelineBounds);
        // The row count found here feeds the scroll limits in onTouchEvent and timelinescrolldown.
        setMaxbalken(phaseVisibleInfo.getMaxPhasesInDaterange());
        float timelineBarHeight = getTimelinePhaseHeight();
        // draw phases


        List<DisplayedObject> displayedObjects = phaseDrawer.drawPhases(canvas, alpha, timelineBounds, phaseVisibleInfo, activeObject, timelinePositionY, timelineBarHeight);

        displayObjects.addAll(displayedObjects);

        // draw labels
        phaseDrawer.drawPhaseTitles(canvas, alpha, timelineBounds, phaseVisibleInfo, activeObject, timelineBarHeight, timelinePositionY);

        // draw events
        drawEvents(canvas, alpha, timelineBounds, true);

        drawYearBar(canvas, alpha);

        drawSelectedObject(canvas, alpha, timelineBounds);

        // draw year watermark
        watermarkYear.drawSoloYear(canvas, appprop.getAppLanguage(), HistoryState.getDate(), viewSize);


        // Cleared on every frame, so a true value set through setTimescalapressed lasts until the
        // next draw.
        timescalapressed = false;

        if (interactivity.isLoading()) {
            loadingText(canvas);
        }

    }


    /**
     * Some flings are forwarded to the gallery, depending on how the two velocities compare. The
     * vertical velocity always also starts a timeline scroll animation through the activity.
     */
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        Log.d("onFling", "started");
        if (velocityX >= 0) {

            if ((velocityY < velocityX) || (-1.0 * velocityY < velocityX)) {
                sendGalleryOnFlingRequest(e1, e2, velocityX, velocityY);
            }
        } else {
            if ((velocityY > velocityX) || (-1.0 * velocityY > velocityX)) {
                sendGalleryOnFlingRequest(e1, e2, velocityX, velocityY);
            }
        }
        // One fiftieth of the vertical velocity. For example, 1500 gives 30, which goes to
        // timelineScrollUp, while -1500 gives -30, which goes to timelineScrollDown as a negative
        // value. A zero velocity takes the down branch.
        flingByY = velocityY / 50;
        if (flingByY > 0) {
            List<Object> params = new ArrayList<>();
            params.add((int) (flingByY));
            interactivity.timelineScrollUp(flingByY);
        } else {
            List<Object> params = new ArrayList<>();
            params.add((int) (flingByY * -1));
            interactivity.timelineScrollDown(flingByY);
        }

        return true;
    }


    public void onLongPress(MotionEvent e) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags are handled directly in onTouchEvent's ACTION_MOVE branch, so the detector's
        // scroll callback is left unused.
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * The year bar is checked first and ends the tap. Otherwise a miss clears the selection. A
     * second tap on the same wiki id opens the text viewer. A tap on a different object first
     * closes an open quick viewer, or else shows the new object's quick text. A first selection
     * shows quick text only for clickable entities.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        if (handleYearBarPressed(x, y)) {
            hideQuickTextViewer();
            return true;
        }

        activeObject = getActiveDisplayedObject(x, y);


        if (activeObject != null) {
            // HistoryState is updated before the double-click check, so the text viewer sees the
            // new selection.
            HistoryState.setSelectedObject(activeObject.getTimelineEntity());

        }

        if (activeObject != null) {
            if (VersionService.isTestVersion()) {
                debugInfo(activeObject.getTimelineEntity());
            }
        }
        if (activeObject == null) {
            hideQuickTextViewer();
            // no double click should occur
            HistoryState.setSelectedObject(null);

            // Repaints so the cleared selection disappears.
            invalidate();
        } else {
            if (lastAndActiveNotNull()) {
                // doppelklickanalyse
                String lastwikiid = lastselectedObject.getsWikiID();
                String wikiid = activeObject.getsWikiID();


                // Objects are matched by wiki id rather than by instance, because displayObjects
                // is rebuilt on every frame.
                if (wikiid.equals(lastwikiid)) {
                    doubleClicked(activeObject);
                } else {
                    if (quickTextViewerInterface.isVisible()) {
                        quickTextViewerInterface.hideQuickTextViewer();
                        // Returning here skips the update of lastselectedObject below, so the
                        // earlier selection stays the reference for the next double click.
                        return true;
                    } else {
                        if (activeObject != null) {
                            showQuickViewer(activeObject.getTimelineEntity(), e);

                        }
                        invalidate();
                    }
                }
            } else {

                if (activeObject != null) {
                    if (activeObject.getTimelineEntity().isClickable()) {
                        showQuickViewer(activeObject.getTimelineEntity(), e);

                    }
                    invalidate();
                }


            }
        }

        // Kept for double-click detection on the next tap; it becomes null after a tap that hits
        // nothing.
        lastselectedObject = activeObject;
        return true;
    }


    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Updates the shared ViewSize in place, so the year bar and grid drawer see the new size
        // as well.
        viewSize.set(width, height);
    }


    /**
     * ACTION_MOVE is handled here before the detectors. Every event, moves included, is then
     * passed to the scale detector and the gesture detector, and the gesture detector's result is
     * returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float fX = event.getRawX();
            float fY = event.getRawY();

            scrollByX = (fX - startX);
            scrollByY = (fY - startY);

            hideQuickTextViewer();
            // Any drag hides the quick viewer and clears the selection in HistoryState.
            HistoryState.setSelectedObject(null);

            // Mostly vertical moves, where the vertical delta is more than twice the horizontal
            // one, lose their horizontal part. For example, dx 10 with dy 30 sets dx to 0.
            if (Math.abs(scrollByY) > Math.abs(scrollByX * 2)) {
                scrollByX = 0;
            }

            // A single move of more than 25 pixels sideways pages the gallery. Because deltas are
            // per move, slow sideways drags with small steps do not trigger it.
            if ((scrollByX > 25) || (scrollByX < -25)) {
                List<Object> params;
                if (scrollByX > 0) {
                    params = new ArrayList<Object>();
                    params.add((int) (100));
                    interactivity.galleryLeft((int) scrollByX);
                }
                if (scrollByX < 0) {
                    params = new ArrayList<Object>();
                    params.add((int) (100));
                    interactivity.galleryRight((int) scrollByX);
                }
            }


            // Dragging down moves the content down, capped at yearBarHeight / 10; for example, a
            // 40-pixel bar allows at most 4.
            if ((scrollByY > 1) && (!timelineTopReached())) {
                timelinePositionY = (int) (timelinePositionY + scrollByY);
                if (timelinePositionY > (yearBarHeight / 10)) {
                    timelinePositionY = (yearBarHeight / 10);
                }
                invalidate();
            }


            if (scrollByY < -1) {


                // The lower limit leaves five extra rows of room below the last visible row. For
                // example, with a height of 800, a bar of 40, rows of 20 and maxbalken 40, the
                // content check is 40 + 41 × 20 = 860 > 800, and the limit is 800 - (40 + 45 × 20)
                // = -140.
                int backgroundGridHeight = maxbalken + 5;
                int grenze = (int) (viewSize.getHeight() - (yearBarHeight + backgroundGridHeight * getTimelinePhaseHeight()));


                // nur scrollen, wenn der inhalt den screen ueberlauft
                if (yearBarHeight + (maxbalken + 1) * getTimelinePhaseHeight() > viewSize.getHeight()) {
                    // Upward drags are applied only when the rows overflow the view, then clamped
                    // at the limit.
                    timelinePositionY = (int) (timelinePositionY + scrollByY);

                    if (timelinePositionY < (grenze)) timelinePositionY = (grenze);
                }


            }

            // Moving the origin forward makes the next move's delta incremental.
            startX = fX;
            startY = fY;


            // A single move of more than 30 pixels on either axis also clears the tap memory, so
            // the next tap is not taken as a double click.
            if ((scrollByY > 30) || (scrollByX > 30) || (scrollByY < -30) || (scrollByX < -30)) {
                activeObject = null;
                lastselectedObject = null;
            }


            invalidate();

        }


        scaleDetector.onTouchEvent(event);

        return gestureDetector.onTouchEvent(event);

    }

    public void rebuild(TIMELINEDENSITY timelinedensity) {
        // Zoom markers are rebuilt for the new density and the year bar labels are recalculated
        // from them. No repaint is requested here.
        timelinePositionHelper.rebuildTimelineZoommarkers(timelinedensity);
        timelineYearbar.recalculateLabels(timelinePositionHelper);

    }


    public void setBscrollingupdown(boolean bscrollingupdown) {
        this.bscrollingupdown = bscrollingupdown;
    }

    public void setMaxbalken(int balken) {
        maxbalken = balken;
    }

    public void setTimelinePositionY(float timelinePositionY) {
        this.timelinePositionY = timelinePositionY;
    }

    /**
     * Derives sizes from the screen. It sets the year number text size to yearBarHeight / 1.7,
     * sets year margins of 0.6 cm, turns night mode off, sets the phase text scale and stores a
     * base bar width in ZoomHandler. The base width is 0.47, 0.5 or 0.53 cm for screens under 5
     * inches, from 5 to 7.1 inches, and over 7.1 inches, scaled by the phase-size option.
     */
    public void setTimelineProperties(TimelineOptions options) {


        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        double dScreenInches = Layouts.getScreenInches();


        float fyDPI = Layouts.getfDensityDpi();


        // Pixels per centimetre from dpi (1 cm ≈ 0.3937 inch), rounded. For example, 160 dpi gives
        // (int)(62.99 + 0.5) = 63.
        double dPixelPerCm = (int) (fyDPI * 0.39370078f + 0.5);

        layouts.setfJahresZahlTextGroesse((float) (yearBarHeight / 1.7f));

        layouts.setYearMargins((float) (dPixelPerCm * 0.6f));

        layouts.setBnightreadingmode(false);


        setTextScalePhase(String.valueOf(options.getTextSizeTimeline()));


        int iTimelineSize = 0;


        if (dScreenInches < 5) {
            // Example: 63 pixels per centimetre gives (int)29.61 = 29 here, 33 for large screens
            // and 31 for the middle range.
            iTimelineSize = (int) (dPixelPerCm * 0.47);
        } else if (dScreenInches > 7.1) {
            iTimelineSize = (int) (dPixelPerCm * 0.53);
        } else {
            iTimelineSize = (int) (dPixelPerCm * 0.5);
        }


        String options_Timelinesize = String.valueOf(options.getPhaseSize());

        // Phase-size options 0, 1, 3 and 4 scale the width by 0.55, 0.75, 1.25 and 1.55. Option 2,
        // the empty string and unknown values keep it. For example, 31 with option 3 gives
        // (int)38.75 = 38.
        if ((!options_Timelinesize.equals(""))) {
            if (options_Timelinesize.equals("0")) {
                iTimelineSize = (int) (iTimelineSize * 0.55);
            } else {
                if (options_Timelinesize.equals("1")) {
                    iTimelineSize = (int) (iTimelineSize * 0.75);
                } else {
                    if (!options_Timelinesize.equals("2")) {

                        if (options_Timelinesize.equals("3")) {
                            iTimelineSize = (int) (iTimelineSize * 1.25);
                        } else {

                            if (options_Timelinesize.equals("4")) {
                                iTimelineSize = (int) (iTimelineSize * 1.55);
                            }


                        }
                    }

                }
            }
        }


        // fuer ww2 die Breite vergroessern
        if (VersionService.isWWII()) {
            // Example: 38 becomes (int)45.6 = 45 in the WWII version.
            iTimelineSize = (int) (iTimelineSize * 1.2f);
        }
        zoomhandler.setFbalkenbasisbreite(iTimelineSize);


    }

    public void setTimescalapressed(boolean timescalapressed) {
        this.timescalapressed = timescalapressed;
    }


    public void setiAlpha(int alpha) {
        iPercentVisible = alpha;
    }

    /**
     * Scroll down the timeline
     *
     * @param steps
     * @param UpdateTimeline
     */
    public void timelinescrolldown(final int steps, final Handler UpdateTimeline) {

        // The limit is the view height minus the content height (the year bar plus maxbalken + 5
        // rows), plus half a row. For example, with a height of 800, a bar of 40, rows of 20 and
        // maxbalken 40, it is 800 - 940 + 10 = -130.
        int height = viewSize.getHeight();

        int maxBalken = getMaxbalken();
        float contentHeight = yearBarHeight + (maxBalken + 5) * getTimelinePhaseHeight();
        final int iGrenze = (int) (height - contentHeight + (getTimelinePhaseHeight() / 2));


        // A call made while another scroll animation runs returns without effect.
        if (!isBscrollingupdown()) {
            setBscrollingupdown(true);

            Thread thread = new Thread() {

                @Override
                public void run() {
                    int isteps = steps;
                    if (isteps > 0) {

                        // Every 30 ms the offset drops by the current step and a repaint is
                        // posted. It stops when the step reaches 0 or below, or when the offset is
                        // at or under the limit, so the last step can pass the limit by less than
                        // one step.
                        while ((isteps > 0) && (timelinePositionY > iGrenze)) {
                            try {
                                sleep(30);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            timelinePositionY = timelinePositionY - isteps;
                            invalidateTimeline(UpdateTimeline);
                            isteps = isteps - SCROLLREDUCER;


                        }

                    }
                    // Cleared when the loop ends, so the next scroll request can start a thread.
                    setBscrollingupdown(false);

                }
            };
            thread.start();
        }

    }

    /**
     * Scroll Up the timeline
     *
     * @param steps
     * @param UpdateTimeline
     */
    public void timelinescrollup(final int steps, final Handler UpdateTimeline) {
        // Animates the content back toward the top in shrinking steps, one thread at a time under
        // the same flag as timelinescrolldown. It runs only while the offset is at or below 0, so
        // it does nothing when the content is already at the top.
        Log.v("timelinescrollup", "started ....");


        if (!isBscrollingupdown()) {
            setBscrollingupdown(true);

            Thread thread = new Thread() {

                @Override
                public void run() {
                    int isteps = steps;
                    while (isteps > 0 && getTimelinePositionY() <= 0.0f) {
                        try {
                            sleep(30);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        float pos = getTimelinePositionY() + isteps;
                        // Clamps at 0 and zeroes the step, so the loop ends exactly at the top.
                        if (pos >= 0f) {
                            pos = 0f;
                            isteps = 0;
                        }

                        setTimelinePositionY(pos);

                        invalidateTimeline(UpdateTimeline);
                        isteps = isteps - SCROLLREDUCER;


                    }
                    Log.v("timelinescrollup", "getTimelineScrollYPosition() = " + getTimelinePositionY());
                    setBscrollingupdown(false);

                }
            };
            thread.start();
        }

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor accumulates across gesture callbacks and is then clamped to 1 to 9. For
            // example, 8 times 1.5 gives 12, which is limited to 9.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 9.0f));

            return true;
        }
    }


}
