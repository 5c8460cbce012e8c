/*
 * Draws a historical world map for the date held in HistoryState and turns touches into panning,
 * pinch zoom, year-bar date jumps and selection of sites, events and country themes. Each onDraw
 * works out the visible map rectangle from mapPosition and viewSize. It then switches the canvas
 * between map units (scale, then translate) and screen pixels to paint, in order, the world
 * layers, countries, geo objects, sites, texts, events, the year display, the legend and a loading
 * hint. Shapes and labels are read from the LRUCacheManager singleton; anything not cached yet is
 * queued in MapData load lists, and a background LoadMapObjectsTaskNew starts while any of those
 * lists is non-empty. mapPosition, viewSize and screenCoords are shared with the drawers and
 * services built in the constructor, so they are always changed in place and never replaced. Touch
 * hit tests read screenCoords, visibleSites and mapEventsOnScreen as the last frame left them.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MapLegend;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.StopUhr;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.YearAndSelectorNew;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.MapdefFunctions;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventDrawer;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;
import ixmetec.library.Layouts;

/**
 * Hauptklasse der Zeichenfläche für die Weltkarte.
 */
public class WorldMapNew extends View implements GestureDetector.OnGestureListener, OptionDialogPostProcess
{
    /**
     * One of the TouchMode constants. ACTION_MOVE sets MOVING, ScaleListener sets ZOOMING and
     * ACTION_UP resets it to NOTHING. Several draw methods turn anti-aliasing off while it is
     * MOVING or ZOOMING.
     */
    private int touchmode = TouchMode.NOTHING;
    /**
     * These paints live as long as the view and are changed during drawing (alpha, anti-aliasing,
     * stroke width), so a setting made in one frame stays until it is overwritten.
     */
    private Paint paintworld = new Paint(), paintcountries = new Paint(), painttexts = new Paint(), paintgrenzen = new Paint(), paintsea = new Paint(), painthistoryborders = new Paint(), paintriver = new Paint(), paintEventRect = new Paint(), paintEventText = new Paint(), paintstatus = new Paint(), debugInfos = new Paint(), paintbuttons = new Paint(), paintlegend = new Paint(), paintwalls = new Paint();
    /**
     * Horizontal offsets for labels, one per entry and in the same order as the label list built
     * in drawAllThemeTexts. That method clears the list and fills it with zeros before each pass
     * over several labels, so its size always matches that pass.
     */
    private List<Float>                                                                alCorrectionsText_X = new ArrayList<Float>();
    /**
     * Printed twice by showDebugInfo, once on its own line and once after the "DEBUGTEXT" prefix.
     */
    private String                                                                     debugText           = "";

    private WorldMapYearbar                                                            yearbar;
    private YearAndSelectorNew                                                         yearandselector;
    /**
     * Shared singleton with themes, events, sites, colour corrections and the load queues that the
     * background loader works through.
     */
    private MapData                                                                    mapData             = MapData.getInstance();
    private static AppProperties                                                       appprop             = AppProperties.getInstance();
    /**
     * Becomes true once a drag passes MINIMUM_SCROLL, so later small moves in the same gesture
     * keep panning. ACTION_UP also reads it to skip click handling after a drag, then clears it.
     */
    private boolean                                                                    mapismoving;
    /**
     * Accumulated pinch zoom, starting at 2. Only ScaleListener changes it; it is taken from the
     * current map scale when a pinch begins, so a new pinch continues from that scale.
     */
    private float                                                                      scaleFactor         = 2;
    /** minimal movement in pixels before a touch is treated as scrolling */
    public static final double                                                         MINIMUM_SCROLL      = 15.0;
    /**
     * Holds the most recently started loader. startBackgroundLoading only creates a new one when
     * the MapData running flag is false.
     */
    private LoadMapObjectsTaskNew                                                      loadmapobjectstask;
    private Context                                                                    context;
    private DatabaseFunctions                                                          databaseFunctions;
    private MapLegend                                                                  maplegend;
    public static final String                                                         CACHE_MARKER_GRENZEN      = "grenzen";
    /**
     * Prefix of the cache key under which a theme's ThemeObjects are stored, so a theme named "x"
     * is looked up as "_theme_x".
     */
    public static final String                                                         THEME_CACHE_IDENTIFIER    = "_theme_";
    public static final int                                                            OBJECT_SIZE_FACTOR        = 3;
    private GestureDetector                                                            gestureDetector;
    private ScaleGestureDetector                                                       mScaleDetector;

    private static final String                                                        ONDRAW_TAG                = "onDraw_log";

    /** used to calaculate year bar height and positions */
    private float                                                                      yearBarHeight;

    /** the events currently positioned on screen, used to detect clicks */
    private List<MapEvent>                                                             mapEventsOnScreen;

    /** used to format the date to string */
    private DateFormatterService                                                       dateFormatterService;
    /**
     * Resized in place by onSizeChanged. The same instance goes to the event drawer, site drawer,
     * label space finder and year selector, so they all see the new size.
     */
    private ViewSize                                                                   viewSize;
    private MapOptions                                                                 mapOptions;

    private EventSpaceFinderService                                                    eventSpaceFinderService;

    private InteractActivityNew                                                        interactivity;
    private QuickTextViewerInterface                                                   quickTextViewerInterface;
    /**
     * Worked out again on every frame from seven MapData load lists, and decides whether the red
     * "Loading" text is drawn.
     */
    private boolean                                                                    mapObjectsLoading;
    private Layouts                                                                    layouts;
    private OptionHandler                                                              optionHandler;
    /**
     * The visible map rectangle in map units, refreshed at the start of each onDraw. Visibility
     * checks, cache queuing, scroll limits and the mapping from screen to map coordinates all read
     * it, so between frames it describes the last frame drawn.
     */
    private ScreenCoords                                                               screenCoords;
    private FontManager                                                                fontManager;
    private MapEventDrawer                                                             mapEventDrawer;
    private SiteDrawer                                                                 siteDrawer;
    /**
     * mouseCoords holds raw screen coordinates from onDown and ACTION_MOVE, but ACTION_UP
     * overwrites it with view-relative coordinates for hit testing. scrolling first holds the drag
     * in pixels, then the limited movement in map units.
     */
    private FloatPoint                                                                 mouseCoords, scrolling;
    /**
     * Refreshed only when cities are shown. handleSiteClicked tests taps against this list.
     */
    private List<Site>                                                                 visibleSites;
    /**
     * Map centre in map units plus the zoom scale. The drawers and the label space finder hold
     * this same instance, so it is only changed through set and setScale.
     */
    private MapPosition                                                                mapPosition         = new MapPosition();
    /**
     * Upper bound of the map coordinates. setScrollValues stops panning once the right or bottom
     * edge of the view reaches it.
     */
    private final int                                                                  MAX_MAP_SIZE        = 5060;
    private MapEventManager                                                            mapEventManager;
    /**
     * Above this map scale every event label that has an image shows it. See setImageVisibility.
     */
    private float                                                                      SHOW_EVENT_PICTURE_SCALE  = 5;

    public WorldMapNew(final Context context)
    {
        // This constructor only sets up the View. The collaborators, paints settings and drawers
        // built by the six-argument constructor are not created here.
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public WorldMapNew(final Context context, final AttributeSet attrs)
    {
        // Layout inflation enters here. It takes the option handler, version service, database
        // functions and map options from ChronicaApplication and passes them to the full
        // constructor.
        this(context, ChronicaApplication.getOptionHandler(), // optionHandler
                ChronicaApplication.getInstance().getVersionService(), // versionService
                ChronicaApplication.getInstance().getDatabaseFunctions(), //
                ChronicaApplication.getOptionHandler().getMapOptions(), // mapOptions
                attrs);
    }

    public WorldMapNew(final Context context, final AttributeSet attrs, final int defStyle)
    {
        // Like the one-argument constructor, this only sets up the View and builds none of the
        // collaborators.
        super(context, attrs, defStyle);
    }

    public WorldMapNew(final Context context, OptionHandler optionHandler, VersionService versionService, DatabaseFunctions databaseFunctions, MapOptions mapOptions, final AttributeSet attrs)
    {
        super(context, attrs);

        // The context is cast to both InteractActivityNew and QuickTextViewerInterface below, so
        // it must implement both. Otherwise construction fails with a ClassCastException.
        this.context = context;
        this.databaseFunctions = databaseFunctions;
        Resources resources = getResources();
        yearBarHeight = resources.getDimension(R.dimen.year_bar_height);
        dateFormatterService = new DateFormatterService(context, appprop.getAppLanguage());
        viewSize = new ViewSize(0, 0);
        this.mapOptions = mapOptions;

        // init interface
        interactivity = (InteractActivityNew) this.context;
        quickTextViewerInterface = (QuickTextViewerInterface) this.context;

        layouts = Layouts.getInstance();
        this.optionHandler = optionHandler;
        // The map renderer is created with the display density from Layouts and the same MapData
        // singleton the view reads.
        chronicaMapNew = new ChronicaMapNew(Layouts.getfDensityDpi(), versionService, MapData.getInstance());

        // The GestureDetector gets this view as its listener, which is how onDown records the
        // start of a drag. The ScaleGestureDetector feeds pinch gestures to ScaleListener.
        gestureDetector = new GestureDetector(this);
        mScaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
        mapData.initColorCorrections();

        // The font manager has to exist before initPaints, because the text paint takes its
        // typeface from it.
        fontManager = new FontManager(context);
        initPaints();

        // initGui needs viewSize, optionHandler and dateFormatterService, which are all assigned
        // above, so it has to stay after them.
        initGui();

        // The event drawer, site drawer and space finder get the live mapPosition and viewSize
        // objects, so later pans, zooms and resizes reach them without being passed again.
        mapEventDrawer = new MapEventDrawer(resources, mapPosition, viewSize, dateFormatterService, yearBarHeight, mapOptions);
        mapEventManager = new MapEventManager(resources, mapOptions);

        dateFormatterService = new DateFormatterService(context, appprop.getAppLanguage());
        siteDrawer = new SiteDrawer(versionService, resources, mapPosition, viewSize, context);
        mouseCoords = new FloatPoint();
        scrolling = new FloatPoint();
        screenCoords = new ScreenCoords();
        eventSpaceFinderService = new EventSpaceFinderService(resources, mapPosition, viewSize, mapOptions);
        Log.v("created eventSpaceFinderService", "" + this.mapOptions);
    }

    /**
     * add theme to cache list if on map
     * 
     * @return true if a cache region was added
     */
    private boolean add2themecachelist(String sTheme, List<ThemeCacheIndex> alThemeCacheList)
    {
        // Goes through every cache region and picks the ones whose theme name matches, ignoring
        // case, and whose bounding box overlaps the screen. A region is added once, and only if
        // the current year lies within its inclusive year range or both bounds are 0. For example,
        // at year 1500 a region for 1400–1600 is added, one for 1600–1700 is not, and one with 0/0
        // is added whatever the year. The method returns true if at least one region was added by
        // this call.
        boolean bfound = false;
        for (int i2 = 0; i2 < mapData.getThemeCacheIndex().size(); i2++)
        {
            ThemeCacheIndex tci = mapData.getThemeCacheIndex().get(i2);
            if (tci.getThemeName().toLowerCase().equals(sTheme.toLowerCase()) && ChronicaMapNew.intersection2(tci.getMinX(), tci.getMinY(), tci.getMaxX(), tci.getMaxY(), screenCoords))
            {
                if (!alThemeCacheList.contains(tci))
                {
                    if ((tci.getYearFrom() <= HistoryState.getYear()) && (tci.getYearTo() >= HistoryState.getYear()))
                    {

                        alThemeCacheList.add(tci);
                        bfound = true;
                    }
                    else if ((tci.getYearFrom() == 0) && (tci.getYearTo() == 0))
                    {
                        // compatibility, nicht vorhanden bedeutet überall
                        alThemeCacheList.add(tci);
                        bfound = true;
                    }
                }

            }
        }
        return bfound;
    }

    private ChronicaMapNew chronicaMapNew;

    private boolean areLinesClickable(String sTheme)
    {
        // Line hit tests leave out themes whose name starts with "rivers". Every other open path
        // stays clickable.
        List<String> themelist = new ArrayList<String>();
        themelist.add("rivers");
        for (String theme : themelist)
        {
            if (sTheme.startsWith(theme))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Convert a screen position into map coordinates
     */
    private MapPoint calculatePointOnMap(FloatPoint mouseCoords)
    {
        // Maps view pixels linearly onto the visible map rectangle. For example, with a view width
        // of 1000 px, a screen width of 500 map units and minX 200, a tap at x 250 gives 500 ×
        // 0.25 + 200 = 325.
        float fx = screenCoords.getWidth() * (mouseCoords.getX() / viewSize.getWidth()) + screenCoords.getMinX();
        float fy = screenCoords.getHeight() * (mouseCoords.getY() / viewSize.getHeight()) + screenCoords.getMinY();
        return new MapPoint(fx, fy);
    }

    private MapPoint calculateTranslation(MapPosition mapPosition, ViewSize viewSize)
    {
        float scale = mapPosition.getScale();
        // The canvas is scaled first and translated second, so the translation is in map units:
        // half the view width in map units minus the centre. For example, with width 1000, scale 2
        // and centerX 2000, transX is 250 − 2000 = −1750, and map x 2000 lands at (2000 − 1750) ×
        // 2 = 500, the middle of the view.
        float transX = -(mapPosition.getCenterX() - viewSize.getWidth() / 2.0f / scale);
        float transY = -(mapPosition.getCenterY() - viewSize.getHeight() / 2.0f / scale);
        return new MapPoint(transX, transY);
    }

    /**
     * Calculate the year range shown in the year bar by linear interpolation within the epoch of the year
     */
    private int calculateYearRange(final int iYear, boolean wwii)
    {
        // In the WWII version the range is always 2. Otherwise the year picks an epoch and the
        // range is interpolated from its start value towards its end value.
        if (wwii)
        {
            return 2;
        }
        int yearFrom, yearTo, rangeFrom, rangeTo;
        // Years before −2000, and years from 2100 on, both use the −10000..−2000 band.
        if (iYear < -2000 || iYear >= 2100)
        {
            yearFrom = -10000;
            yearTo = -2000;
            rangeFrom = 2000;
            rangeTo = 1200;
        }
        else if (iYear < 0)
        {
            yearFrom = -2000;
            yearTo = 0;
            rangeFrom = 1200;
            rangeTo = 800;
        }
        else if (iYear < 1000)
        {
            yearFrom = 0;
            yearTo = 1000;
            rangeFrom = 800;
            rangeTo = 500;
        }
        else if (iYear < 1800)
        {
            yearFrom = 1000;
            yearTo = 1800;
            rangeFrom = 500;
            rangeTo = 300;
        }
        else
        {
            yearFrom = 1800;
            yearTo = 2100;
            rangeFrom = 300;
            rangeTo = 50;
        }
        // Uses integer arithmetic, so the result truncates toward zero. For example, 1500 gives
        // (500 × −200) / 800 + 500 = 375, and −5000 gives (5000 × −800) / 8000 + 2000 = 1500.
        return (iYear - yearFrom) * (rangeTo - rangeFrom) / (yearTo - yearFrom) + rangeFrom;
    }

    /**
     * Move texts which are too close to each other apart
     */
    private void correctXForTexts(List<Ctext> alTextstoShowperTheme, List<Float> alCorrectionsText_X)
    {
        // Compares every ordered pair of labels. A pair is skipped when both labels lie on a path.
        // A later pair can overwrite the offset an earlier pair wrote for the same label.
        for (int i = 0; i < alTextstoShowperTheme.size(); i++)
        {
            for (int i2 = 0; i2 < alTextstoShowperTheme.size(); i2++)
            {
                if (i2 != i)
                {
                    Ctext ctext = alTextstoShowperTheme.get(i);
                    Ctext ctextOther = alTextstoShowperTheme.get(i2);
                    boolean bothOnPath = ctext.getPath() != null && ctextOther.getPath() != null;
                    if (!bothOnPath)
                    {
                        float xcenter = alTextstoShowperTheme.get(i).getXcenter();
                        float ycenter = alTextstoShowperTheme.get(i).getYcenter();
                        float xcenterOther = alTextstoShowperTheme.get(i2).getXcenter();
                        float ycenterOther = alTextstoShowperTheme.get(i2).getYcenter();
                        float dx = xcenter - xcenterOther;
                        float dy = ycenter - ycenterOther;
                        double distance = Math.sqrt(dx * dx + dy * dy);
                        // The scaled size and the base size both come from the first label in the
                        // list, so every pair uses the same threshold and correction.
                        float textSizeScaled = ChronicaMapNew.calculateTextSizeScaled(mapPosition.getScale(), alTextstoShowperTheme.get(0).getfTextsize(), WorldMapHelperNew.getMinimalTextSizeCountrylabelsinCM());
                        // For example, with a scaled size of 20 and a base size of 12, labels
                        // closer than 50 are pushed apart, each by (20 − 12) / 2 = 4. The label
                        // with the smaller y gets −4 and the other gets +4.
                        if (distance < 2.5f * textSizeScaled)
                        {
                            float correction = (textSizeScaled - alTextstoShowperTheme.get(0).getfTextsize()) / 2.0f;
                            if (ycenter < ycenterOther)
                            {
                                alCorrectionsText_X.set(i, -correction);
                                alCorrectionsText_X.set(i2, correction);
                            }
                            else
                            {
                                alCorrectionsText_X.set(i, correction);
                                alCorrectionsText_X.set(i2, -correction);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collect the loaded texts of the given map defs and draw them; texts not loaded yet are queued for loading
     */
    private void drawAllThemeTexts(List<MapDef> mapDefTexts, LRUCacheManager lrucachemanager, String sDrawType, List<ThemeCacheIndex> alThemeCacheList, Canvas mapCanvas, Paint ptexts)
    {
        // Labels already in the cache are collected. For each label that is missing, its theme's
        // cache regions are queued with add2themecachelist so that the loader fetches them.
        List<Ctext> alTextstoShowperTheme = new ArrayList<Ctext>();
        for (MapDef mapdeftext : mapDefTexts)
        {
            String sTheme = mapdeftext.getsTheme();
            Ctext ctext = getCText(lrucachemanager, mapdeftext);

            if (ctext != null)
            {
                // In "Geo" mode, labels of themes whose name contains "river" are left out, even
                // though they may be cached.
                if (sDrawType.equals("Geo"))
                {
                    if (!sTheme.contains("river"))
                    {
                        alTextstoShowperTheme.add(ctext);
                    }
                }
                else
                {
                    alTextstoShowperTheme.add(ctext);
                }
            }
            else
            {
                add2themecachelist(sTheme, alThemeCacheList);
            }
        }
        int isize = alTextstoShowperTheme.size();
        float scale = mapPosition.getScale();
        // A single label needs no spacing pass and is drawn with an offset of 0.
        if (isize == 1)
        {
            Ctext ctext = alTextstoShowperTheme.get(0);
            if (sDrawType.equals("Geo"))
            {
                ChronicaMapNew.drawText(mapCanvas, ctext, ptexts, appprop.isbEditTexts(), scale, 0);
            }
            else
            {
                ChronicaMapNew.drawText(mapCanvas, ctext, ptexts, appprop.isbEditTexts(), scale, 0);
            }
        }
        else
        {
            // Resets the shared offset list to one zero for each label, because correctXForTexts
            // only writes with set() and needs every index to exist already.
            alCorrectionsText_X.clear();
            for (int i2 = 0; i2 < isize; i2++)
            {
                alCorrectionsText_X.add(0.f);
            }
            correctXForTexts(alTextstoShowperTheme, alCorrectionsText_X);
            // Labels that are equal by Ctext's equals and hashCode are drawn once. Later copies
            // are only logged.
            Set<Ctext> scDrawnTexts = new HashSet<Ctext>();
            for (int i2 = 0; i2 < alTextstoShowperTheme.size(); i2++)
            {
                Ctext ctext = alTextstoShowperTheme.get(i2);
                if (!scDrawnTexts.contains(ctext))
                {
                    scDrawnTexts.add(ctext);

                    if (ctext.getsText().equalsIgnoreCase("Alodia"))
                    {
                        Log.d("DEBUG_Alodia", "" + ctext);
                    }
                    if (sDrawType.equals("Geo"))
                    {
                        ChronicaMapNew.drawText(mapCanvas, ctext, ptexts, appprop.isbEditTexts(), scale, alCorrectionsText_X.get(i2));
                    }
                    else
                    {
                        ChronicaMapNew.drawText(mapCanvas, ctext, ptexts, appprop.isbEditTexts(), scale, alCorrectionsText_X.get(i2));
                    }
                }
                else
                {
                    Log.e("Doublicate Ctext found", ctext.getsText());
                }
            }
        }

        // Legend labels are added for every collected label at full alpha, including copies that
        // were not drawn twice.
        if (mapData.isBlegend())
        {
            for (int i2 = 0; i2 < alTextstoShowperTheme.size(); i2++)
            {
                maplegend.addLabel(alTextstoShowperTheme.get(i2).getsText(), 255);
            }
        }

    }

    /**
     * Draw the countries
     */
    private void drawCountries(Canvas mapCanvas)
    {
        // A stroke width of 0.22 / scale keeps outlines about 0.22 view pixels wide on the scaled
        // canvas; at scale 2 the width in map units is 0.11.
        paintcountries.setStrokeWidth(0.22f / mapPosition.getScale());

        // Outlines are drawn without anti-aliasing during a pan or pinch. They are smoothed again
        // on the redraw that ACTION_UP requests after touchmode returns to NOTHING.
        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
        {
            paintcountries.setAntiAlias(false);
        }
        else
        {
            paintcountries.setAntiAlias(true);
        }

        // Two shape-only passes. "Country" fills closed areas and walls, then "Overcountries"
        // draws unions, unfilled outlines, trade routes and lines on top of them. Labels are drawn
        // later by drawTexts.
        drawThemesAndCache(mapCanvas, MapData.getThemes(), mapData.getLoadThemelist(), mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Country", true, false);
        drawThemesAndCache(mapCanvas, MapData.getThemes(), mapData.getLoadThemelist(), mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Overcountries", true, false);
    }

    private void drawGeoObjects(Canvas mapCanvas)
    {
        // setColor also replaces the alpha, so the colour is set first and the alpha of 80 second
        // on every frame.
        paintriver.setColor(Color.BLUE);
        paintriver.setAlpha(80);

        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
        {
            paintriver.setAntiAlias(false);
        }
        else
        {
            paintriver.setAntiAlias(true);
        }

        // In Geo mode only themes whose name contains "river" are drawn as shapes, and the label
        // pass leaves out those same themes. paintriver serves as both the shape paint and the
        // text paint.
        drawThemesAndCache(mapCanvas, mapData.getAlGeoThemes(), mapData.getLoadGeoThemelist(), mapData.getLoadGeoCacheList(), paintriver, paintriver, "Geo", true, true);
    }

    /**
     * Collect the events that are on the screen, check for them on screen spaces and draw them
     * 
     * @param mapCanvas
     * @param iCurrentEventIndex
     * @param currentMapEvents
     */
    private void drawMapEvents(Canvas mapCanvas, int iCurrentEventIndex, List<MapEvent> currentMapEvents)
    {
        // The manager picks the events to show for this screen and current index. Image flags are
        // set before the labels are positioned, so the space finder places each label with this
        // frame's image choice. The positioned list is kept for click tests.
        List<MapEvent> mapEventsOnScreen = mapEventManager.getMapEventsToShow(currentMapEvents, iCurrentEventIndex, screenCoords, mapPosition);

        setImageVisibility(iCurrentEventIndex, currentMapEvents);

        this.mapEventsOnScreen = eventSpaceFinderService.positionLabels(mapEventsOnScreen);

        mapEventDrawer.drawEvents(mapCanvas, this.mapEventsOnScreen);
    }

    /**
     * draw all visible sites
     * 
     * @param mapCanvas
     * @param sitesOnScreen
     */
    private void drawSites(Canvas mapCanvas, List<Site> sitesOnScreen)
    {
        // The site drawer gets the historical-names option and touchmode along with the screen
        // rectangle.
        siteDrawer.drawSites(sitesOnScreen, mapCanvas, mapData.isHistoricalNames(), screenCoords, this.touchmode);
    }

    private void drawTexts(Canvas mapCanvas)
    {
        // calculate alpha value for text, the more zoomed the more transparent
        float scale = mapPosition.getScale();
        // Labels fade as the map zooms in: alpha = 255 − 15 × scale, truncated to an int. Scale 2
        // gives 225 and scale 9 gives 120.
        float alpha_factor = 15;
        float alpha_raw = 255 - alpha_factor * scale;
        int alpha = (int) alpha_raw;
        painttexts.setAlpha(alpha);

        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
        {
            painttexts.setAntiAlias(false);
        }
        else
        {
            painttexts.setAntiAlias(true);
        }

        // Label-only pass over the "Country" themes. Shapes are already drawn, so paintcountries
        // is passed but not used by this pass.
        drawThemesAndCache(mapCanvas, MapData.getThemes(), mapData.getLoadThemelist(), mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Country", false, true);
    }

    private void drawThemeShapes(ThemeObjects themeobjects, LRUCacheManager lrucachemanager, String sDrawType, String sTheme, Canvas mapCanvas, Paint painttexts, boolean bloadmarked, List<ThemeCacheIndex> alThemeCacheList)
    {
        // Goes through the theme's map defs that are visible on the current date. The first
        // visible def whose path is not cached queues the theme's cache regions (unless
        // bloadmarked is already true) and ends the loop. The defs after it are not drawn until a
        // later frame finds them cached.
        boolean bContinue = true;
        Set<Cpath> scDrawnPathes = new HashSet<Cpath>();
        for (int i = 0; i < themeobjects.getAlMapDefs().size() && bContinue; i++)
        {
            MapDef mapdef = themeobjects.getAlMapDefs().get(i);
            if (mapDefVisible(mapdef, HistoryState.getDate()))
            {
                Object pathobject = lrucachemanager.lrucache.get(mapdef.getsID());
                if (pathobject != null)
                {
                    Cpath mapdefpath = (Cpath) pathobject;
                    boolean selected = isThemeSelected(mapdef);
                    // In Geo mode only river themes draw. Closed river paths are filled with the
                    // sea paint as water areas, and open ones are stroked with the river paint.
                    if (sDrawType.equals("Geo"))
                    {
                        if (sTheme.contains("river"))
                        {
                            if (mapdefpath.isBclosed())
                            {
                                ChronicaMapNew.drawRiver(mapCanvas, mapdefpath, paintsea);
                            }
                            else
                            {
                                ChronicaMapNew.drawRiver(mapCanvas, mapdefpath, paintriver);
                            }

                        }
                    }
                    else
                    {
                        // The overlay pass. Union themes always use draw_union, and closed paths
                        // with fill "none" become outlines. Open paths are chosen by theme name:
                        // trade routes, plain lines for the themes in hasThemeSimpleLines,
                        // otherwise a line with an arrow whose length comes from Layouts. Closed
                        // filled paths are skipped here because the "Country" pass draws them.
                        if (sDrawType.equals("Overcountries"))
                        {
                            float actscale = mapPosition.getScale();
                            if (isUnion(sTheme))
                            {
                                ChronicaMapNew.draw_union(mapCanvas, mapdefpath, painttexts, actscale, selected);
                            }
                            else if (mapdefpath.getsFill().equals("none") && mapdefpath.isBclosed())
                            {
                                ChronicaMapNew.draw_path(mapCanvas, mapdefpath, painttexts, actscale, selected);
                            }
                            else if (!mapdefpath.isBclosed())
                            {
                                if (isTradeRoute(sTheme))
                                {
                                    ChronicaMapNew.draw_traderoute(mapCanvas, mapdefpath, painttexts, actscale, selected);
                                }
                                else if (isUnion(sTheme))
                                {
                                    ChronicaMapNew.draw_union(mapCanvas, mapdefpath, painttexts, actscale, selected);
                                }
                                else if (hasThemeSimpleLines(sTheme))
                                { // just the lines without arrow
                                    ChronicaMapNew.draw_line(mapCanvas, mapdefpath, painttexts, actscale, selected);
                                }
                                else
                                {
                                    float fLen = Layouts.getArrowleninPixel();
                                    ChronicaMapNew.draw_line_with_arrow(mapCanvas, mapdefpath, painttexts, actscale, selected, fLen);
                                }
                            }
                        }
                        else
                        {
                            // The "Country" pass. The two wall themes are stroked with the dashed
                            // wall paint. All other closed, filled, non-union paths are filled,
                            // and open paths are ignored.
                            if (sTheme.equals("grossemauer") || sTheme.equals("limes"))
                            {
                                ChronicaMapNew.drawWall(mapCanvas, mapdefpath, paintwalls);
                            }
                            else
                            {
                                // Each Cpath is drawn at most once per theme, using Cpath
                                // equality. Repeats are logged and skipped.
                                if (!scDrawnPathes.contains(mapdefpath))
                                {
                                    scDrawnPathes.add(mapdefpath);
                                    if (mapdefpath.isBclosed())
                                    {
                                        if (!isUnion(sTheme) && !mapdefpath.getsFill().equals("none"))
                                        {
                                            ChronicaMapNew.draw_path(mapCanvas, mapdefpath, painttexts, mapPosition.getScale(), selected);
                                        }
                                    }
                                }
                                else
                                {
                                    Log.e("Doublicate CPath\u00c2\u00a0found", "" + mapdefpath.SID);
                                }
                            }
                        }
                    }

                }
                else
                {
                    if (!bloadmarked)
                    {
                        // Only the local copy of the flag changes here. The loop ends either way
                        // because bContinue becomes false.
                        bloadmarked = add2themecachelist(sTheme, alThemeCacheList);
                    }
                    bContinue = false;
                }
            }

        }
    }

    private void drawThemesAndCache(Canvas mapCanvas, List<Theme> allthemes, List<Theme> loadlist, List<ThemeCacheIndex> alThemeCacheList, Paint painttheme, Paint painttexts, String sDrawType, boolean dodrawthemes, boolean dodrawtheme_texts)
    {
        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        // Themes are first filtered by date and screen, then ChronicaMapNew.themesToLoad matches
        // them against the load list. Labels from all themes are gathered into one list and drawn
        // together at the end, so the spacing pass can compare labels of different themes.
        List<Theme> alDraw1 = themesToDisplay(allthemes);
        List<Theme> alDraw2 = ChronicaMapNew.themesToLoad(alDraw1, loadlist);
        List<MapDef> alMapDefTexts = new ArrayList<MapDef>();
        for (Theme theme : alDraw2)
        {
            String sTheme_ = theme.getThemeName();

            // A theme is skipped completely while its exact name is in the pending cache list, so
            // nothing of it is drawn until that entry is gone.
            boolean breturn = isThemeinThemeCacheList(sTheme_, alThemeCacheList);
            if (!breturn)
            {

                ThemeObjects themeobjects = getThemeObjects(lrucachemanager, sTheme_);

                if (themeobjects != null && !themeobjects.isempty())
                {
                    if (dodrawthemes)
                    {
                        boolean bloadmarked = false;

                        drawThemeShapes(themeobjects, lrucachemanager, sDrawType, sTheme_, mapCanvas, painttheme, bloadmarked, alThemeCacheList);
                    }

                    if (dodrawtheme_texts)
                    {
                        List<MapDef> alMapDefText_ = themeobjects.getAlMapTexts();
                        for (MapDef mapDefText : alMapDefText_)
                        {
                            // A label is kept only if its theme is big enough compared with the
                            // view (textSizeOk) and the label's own map def is visible on the
                            // current date and screen.
                            if (textSizeOk(theme) && mapDefVisible(mapDefText, HistoryState.getDate()))
                            {
                                alMapDefTexts.add(mapDefText);

                            }
                        }

                    }
                }

            }

        }
        // all collected texts are drawn together
        if (dodrawtheme_texts && alMapDefTexts.size() > 0)
        {
            drawAllThemeTexts(alMapDefTexts, lrucachemanager, sDrawType, alThemeCacheList, mapCanvas, painttexts);
        }

    }

    /**
     * Draws the world layers (continents, lakes, islands and borders); layers not loaded yet are queued for loading
     */
    private void drawWorld(Canvas mapCanvas, boolean showActualBorders)
    {
        // Goes through the world layers that overlap the screen, skipping any whose ID contains
        // "frame". The bounds are truncated to whole map units before the overlap test.
        int icount = 0;
        for (int i = 0; i < mapData.getWorldObjects().size(); i++)
        {
            MapDef mapdef = mapData.getWorldObjects().get(i);

            float fMinx = (int) mapdef.getFxmin();
            float fMaxx = (int) mapdef.getFxmax();
            float fMiny = (int) mapdef.getFymin();
            float fMaxy = (int) mapdef.getFymax();

            boolean breturn = ChronicaMapNew.intersection2(fMinx, fMiny, fMaxx, fMaxy, screenCoords);
            boolean bframe = mapdef.getsID().contains("frame");
            if (breturn && !bframe)
            {
                String sID = mapdef.getsID();
                Object cpathobject = LRUCacheManager.getInstance().lrucache.get(sID);
                if (cpathobject == null)
                {
                    // not cached yet: queue the matching world cache region for loading
                    boolean bBreak = true;
                    for (int i2 = 0; i2 < mapData.getThemeCacheIndex().size() && bBreak; i2++)
                    {
                        ThemeCacheIndex tci = mapData.getThemeCacheIndex().get(i2);

                        if (tci.getThemeName().equals("World"))
                        {
                            String sName = tci.getIdentifier();
                            if ((sID.contains("inseln") && sName.startsWith("world_" + "inseln")) || (sID.contains("kontinente") && sName.startsWith("world_" + "kontinente")) || (sID.startsWith("seen") && sName.startsWith("world_" + "seen")) || (sID.startsWith("grenzen") && sName.startsWith("world_" + "grenzen")))
                            {

                                int tci_iMinx = tci.getMinX();
                                int tci_iMaxx = tci.getMaxX();
                                // The first region of the matching layer that overlaps this object
                                // ends the search (bBreak = false), even when that region was
                                // already queued.
                                if (ChronicaMapNew.intersection2(tci_iMinx, tci.getMinY(), tci_iMaxx, tci.getMaxY(), fMinx, fMiny, fMaxx, fMaxy))
                                {
                                    if (!mapData.getLoadWorldCacheList().contains(tci) && !mapData.getLoadWorldCacheList_Prio2().contains(tci))
                                    {
                                        if (sName.startsWith("world_" + "inseln"))
                                        {
                                            mapData.getLoadWorldCacheList_Prio2().add(tci);
                                        }
                                        if (sName.startsWith("world_" + "kontinente"))
                                        {
                                            mapData.getLoadWorldCacheList().add(tci);
                                        }
                                        if (sName.startsWith("world_" + "seen"))
                                        {
                                            mapData.getLoadWorldCacheList_Prio2().add(tci);
                                        }
                                        if (sName.startsWith("world_" + "grenzen"))
                                        {
                                            mapData.getLoadWorldCacheList_Prio2().add(tci);
                                        }
                                    }
                                    bBreak = false;

                                }
                            }
                        }

                    }

                }
                else
                {
                    Cpath mapdefpath = (Cpath) cpathobject;
                    if (mapdefpath != null)
                    {
                        String sID1 = mapdefpath.SID;

                        // Continents, lakes and islands are filled with paintworld and counted in
                        // icount. Border paths are stroked with the dashed border paint, and only
                        // when the borders option is on.
                        if (sID1.contains("kontinen") || sID1.contains("seen") || sID1.contains("insel"))
                        {
                            ChronicaMapNew.draw_world_path(mapCanvas, mapdefpath, paintworld);
                            icount++;
                        }
                        else if (sID1.contains("grenzen") && showActualBorders)
                        {
                            mapCanvas.drawPath((Path) mapdefpath.path.androidpath, paintgrenzen);
                        }
                    }
                }

            }
        }
        Log.v("drawWorld", "" + icount);
    }

    /**
     * draw a little bar below the top, presenting the year of the current map position
     */
    private void drawYearBar(Canvas mapCanvas)
    {
        // The year bar gets the view width, its height, the year range from calculateYearRange and
        // a horizontal measure of 0.6 cm in pixels.
        float icm = WorldMapHelperNew.getiPixelperCm();
        float fycalc = calculateYearRange(HistoryState.getYear(), VersionService.isWWII());
        float fxcalc = icm * 0.6f;
        yearbar.setDimension(viewSize.getWidth(), yearBarHeight, fycalc, fxcalc);
        yearbar.setYear(HistoryState.getDate());
        yearbar.draw(VersionService.isWWII(), mapCanvas);
        // The pressed state is cleared after each draw, so a press is only shown in the frame that
        // follows it.
        yearbar.setTimeScalePressed(false);
    }

    /**
     * decide which comes first, an event or a map theme
     */
    private HistoryEntity eventOrMap(boolean goForward, HistoryDate currentDate, HistoryEntity mapChange, Event event)
    {
        HistoryEntity result;
        if (goForward)
        {
            // Going forward, the event wins if there is no map change, if the map change lies
            // before the current date, or if the event comes earlier than the map change. For
            // example, at 1500 with a map change in 1520 and an event in 1510, the event is
            // chosen. Going backward the tests are mirrored. When a map change is given and is not
            // behind the current date, the event is dereferenced, so it must not be null.
            result = (mapChange == null || mapChange.getDate().isLessThen(currentDate) || event.getEventDate().isLessThen(mapChange.getDate()) ? event : mapChange);
        }
        else
        {
            result = (mapChange == null || mapChange.getDate().isGreaterThen(currentDate) || event.getEventDate().isGreaterThen(mapChange.getDate()) ? event : mapChange);
        }
        return result;
    }

    /**
     * Calculate the ctext object (if it is inside the cache in loaded state)
     * 
     * @param lrucachemanager
     * @param mapdeftext
     * @return the cached text or null
     */
    private Ctext getCText(LRUCacheManager lrucachemanager, MapDef mapdeftext)
    {
        // Labels are cached under their map def ID, the same key space as paths.
        Object ctext_ = lrucachemanager.lrucache.get(mapdeftext.getsID());
        if (ctext_ != null)
        {
            return (Ctext) ctext_;
        }
        else
        {
            return null;
        }
    }

    /**
     * @return index of the current event, or of the event closest to the current date
     */
    private int getCurrentEventIndex()
    {
        // A selected REALEVENT uses its own index in MapData. Anything else, including no current
        // object, falls back to the event closest to the current date.
        if (HistoryState.getCurrentObject() != null && HistoryState.getCurrentObject().getHistoryEntityType() == HistoryEntityType.EVENT)
        {
            Event current_selected_event = (Event) HistoryState.getCurrentObject();
            if (current_selected_event.getEventType() == EventType.REALEVENT)
            {
                return MapData.getEventIndex(current_selected_event);
            }
        }

        return HistoryDataService.getClosestEventIndex(mapData.getMapEvents(), HistoryState.getDate());
    }

    private int getCurrentMapEventIndex(List<MapEvent> mapEvents, HistoryEntity currentHistoryEntity)
    {
        // Same choice as getCurrentEventIndex, but REALEVENTs are looked up in MapData's map-event
        // index, and the fallback searches the list passed in.
        if (currentHistoryEntity != null && currentHistoryEntity.getHistoryEntityType() == HistoryEntityType.EVENT)
        {
            Event currentEvent = (Event) currentHistoryEntity;
            if (currentEvent.getEventType() == EventType.REALEVENT)
            {
                return mapData.getMapEventIndex().get(currentEvent);

            }
        }

        return HistoryDataService.getClosestEventIndex(mapEvents, HistoryState.getDate());
    }

    /**
     * Get the events that were clicked on the view
     * 
     * @param event
     * 
     * @return the events that were clicked on
     */
    private List<MapEvent> getEventsClicked(MotionEvent event)
    {
        // Tests against the labels positioned in the last frame that drew events.
        return mapEventManager.mapEventsClicked(mapEventsOnScreen, event);
    }

    /**
     * calculate next year to go to
     * 
     * @param goForward true - next year
     * @param currentDate current history selected date
     * @return next int which is mandatory to accept
     */
    private int getMandatoryYear(boolean goForward, HistoryDate currentDate)
    {
        int toAdd, delta;

        // Before the year −1000 the step is a century, otherwise a decade. The base is read from
        // HistoryState, which is also where previousnext takes currentDate from.
        if (goForward)
        {
            toAdd = 10;
            delta = 100;
        }
        else
        {
            toAdd = -10;
            delta = -100;
        }

        if (currentDate.getYear() < -1000)
        {
            int base = HistoryState.getDate().getYear() + delta;
            // Going forward the result is rounded down, going backward the quotient is truncated
            // toward zero. For example, forward from −1550 gives floor(−14.5) × 100 = −1500, and
            // backward from −1550 gives (−1650 / 100) × 100 = −1600.
            return (goForward ? (int) Math.floor(base / 100.0) : base / 100) * 100;
        }
        else
        {
            int base = HistoryState.getDate().getYear() + toAdd;
            // For example, forward from 1523 gives 1530, backward from 1523 gives 1510, and
            // backward from −5 gives (−15 / 10) × 10 = −10.
            return (goForward ? (int) Math.floor(base / 10.0) : base / 10) * 10;
        }
    }

    /**
     * Collect next possible dates
     * 
     * @return the given dates which differ from the current date
     */
    private List<HistoryDate> getPossibleDates(HistoryDate currentDate, HistoryDate closestMapDate, HistoryDate closestEventDate, HistoryDate mandatoryYear)
    {
        // Null candidates are dropped and so are candidates equal to the current date.
        // mandatoryYear is compared without a null check, so it must be given.
        List<HistoryDate> dates = new ArrayList<HistoryDate>();
        if (closestMapDate != null && !closestMapDate.equals(currentDate))
        {
            dates.add(closestMapDate);
        }
        if (closestEventDate != null && !closestEventDate.equals(currentDate))
        {
            dates.add(closestEventDate);
        }
        if (!mandatoryYear.equals(currentDate))
        {
            dates.add(mandatoryYear);
        }
        return dates;
    }

    private MapEntity getPriviledgedMapdef(TouchedObjects touchedObjects)
    {
        MapDef resultMapDef = null;
        // Touched lines take priority over areas, and the first line in the list is used. The
        // distances stored with the lines are not used in this choice.
        if (touchedObjects.getLinesclicked().size() == 0)
        {

            if (touchedObjects.getCountriesclicked().size() == 1)
            {
                // only one element has been touched
                resultMapDef = touchedObjects.getCountriesclicked().get(0);
            }
            else if (touchedObjects.getCountriesclicked().size() > 1)
            {
                // multiple elements touched. use the smallest one as the
                // result
                float smallestArea = -1;
                // Among several areas the one with the smallest bounding box wins, and on equal
                // areas the first one is kept. For example, boxes of 100×50 = 5000 and 40×40 =
                // 1600 give the second.
                for (MapDef element : touchedObjects.getCountriesclicked())
                {
                    float fxlen = element.getFxmax() - element.getFxmin();
                    float fylen = element.getFymax() - element.getFymin();
                    float area = fxlen * fylen;
                    if (area < smallestArea || smallestArea == -1)
                    {
                        resultMapDef = element;
                        smallestArea = area;
                    }
                }
            }
        }
        else
        {
            // one or more lines have been clicked.
            resultMapDef = touchedObjects.getLinesclicked().get(0);
        }

        // priviledge the mapdef
        MapEntity mapEntityToProcess;
        if (resultMapDef != null)
        {
            // The chosen def becomes the matching Theme from MapData. If MapData has no theme by
            // that name, a new Theme is built from the def's theme name and wiki ID.
            Theme theme = MapData.getTheme(resultMapDef.getsTheme());
            if (theme != null)
            {
                mapEntityToProcess = theme;
            }
            else
            {
                mapEntityToProcess = new Theme(resultMapDef.getsTheme(), resultMapDef.getsWiki());
            }
        }
        else
        {
            mapEntityToProcess = null;
        }

        return mapEntityToProcess;
    }

    /**
     * Calculate the map area visible on screen
     */
    public static RectF getScreenCoords(MapPosition mapPosition, ViewSize viewSize)
    {
        // calculate the minimal and maximal coordinates visible on screen
        // taking the map position as the middle point of the screen
        float halfwidth = viewSize.getWidth() / mapPosition.getScale() / 2.0f;
        // Half the view size in map units, added to and subtracted from the centre, with each edge
        // truncated to an int. For example, width 1080, scale 2 and centerX 2500 give a half width
        // of 270, so minX 2230 and maxX 2770.
        float halfheight = viewSize.getHeight() / mapPosition.getScale() / 2.0f;
        int maxx = (int) (mapPosition.getCenterX() + halfwidth);
        int minx = (int) (mapPosition.getCenterX() - halfwidth);
        int maxy = (int) (mapPosition.getCenterY() + halfheight);
        int miny = (int) (mapPosition.getCenterY() - halfheight);
        return new RectF(minx, miny, maxx, maxy);
    }

    private Site getSelectedSite(MotionEvent event)
    {
        Site site = null;
        // Returns the first visible site, in list order, whose label area contains the touch.
        for (Site visibleSite : visibleSites)
        {
            if (siteTouched(event, visibleSite))
            {
                site = visibleSite;
                break;
            }
        }
        return site;
    }

    /**
     * 
     * @param lrucachemanager
     * @param sTheme_
     * @return themeobject or null if not found
     */
    private ThemeObjects getThemeObjects(LRUCacheManager lrucachemanager, String sTheme_)
    {
        // The key is the theme prefix plus the theme name. The result is null until the loader has
        // put that theme into the cache.
        Object themeobject = lrucachemanager.lrucache.get(THEME_CACHE_IDENTIFIER + sTheme_);
        if (themeobject != null)
        {
            ThemeObjects themeobjects = (ThemeObjects) themeobject;
            return themeobjects;
        }
        else
        {
            return null;
        }
    }

    /**
     * Collect the sites visible on screen
     * 
     * @return list of visible sites
     */
    private List<Site> getVisibleSites()
    {
        List<Site> sitesOnScreen = new ArrayList<Site>();
        // A site is listed only if the site drawer says it is visible for the current year and
        // screen, and it has a usable location.
        for (Site site : mapData.getMapSites())
        {
            boolean siteVisible = siteDrawer.isSiteVisible(site, HistoryState.getYear(), screenCoords);
            boolean hasLocation = hasSiteLocation(site);
            if (siteVisible && hasLocation)
            {
                sitesOnScreen.add(site);
            }
        }
        return sitesOnScreen;
    }

    /**
     * Handle the event when one or multiple countries have been clicked
     * 
     * @param event
     * @param fpoint
     * @return true if handled and no other events should take place
     */
    private boolean handleCountryClicked(MotionEvent event, MapPoint fpoint)
    {
        boolean bhandled = false;
        // The tap is first converted to map coordinates by the caller. Touched lines beat areas,
        // and among areas the smallest wins.
        TouchedObjects touchedOBjects = getTouchedObjects(fpoint);
        MapEntity mapEntityToProcess = getPriviledgedMapdef(touchedOBjects);
        if (mapEntityToProcess != null)
        {
            bhandled = true;
            HistoryEntity selectedObject = HistoryState.getSelectedObject();
            MapEntity selectedtheme = null;
            if (selectedObject != null && selectedObject.getHistoryEntityType() == HistoryEntityType.MAPTHEME)
            {
                selectedtheme = (MapEntity) selectedObject;
            }
            // A theme counts as already selected when the current selection is a map theme with
            // the same wiki ID.
            boolean alreadySelected = selectedtheme != null && mapEntityToProcess.getWikiId().equals(selectedtheme.getWikiId());
            if (alreadySelected || !quickTextViewerInterface.isVisible())
            {
                // When the theme is already selected, the selection is set back to the earlier
                // object, and the full text viewer opens with that instance. Otherwise the quick
                // text is shown for the newly resolved entity.
                HistoryState.setSelectedObject(mapEntityToProcess);
                if (alreadySelected)
                {
                    bhandled = true;
                    HistoryState.setSelectedObject(selectedtheme);
                    ((InteractActivityNew) context).showCurrentSelectedEntityInTextviewer();
                }
                else
                {
                    showQuickText(mapEntityToProcess, event);
                }
                invalidate();
            }
            else
            {
                // When the quick text is open for something else, the tap is reported as
                // unhandled. The caller then clears the selection and hides the quick text, so
                // this tap only closes the open popup.
                bhandled = false;
            }
        }
        else
        {
            // Nothing was hit. The view is still redrawn and false is returned.
            invalidate();
        }
        return bhandled;
    }

    /**
     * Handle an event the user clicked
     * 
     * @param event
     * @return true if the click was handled and other parts should terminate
     */
    private boolean handleEventsClicked(MotionEvent event)
    {
        boolean bhandled = false;
        List<MapEvent> eventsClicked = getEventsClicked(event);
        if (!eventsClicked.isEmpty())
        {
            bhandled = true;
            // When several labels are hit, the last entry of the manager's list is used.
            MapEvent selectedMapevent = eventsClicked.get(eventsClicked.size() - 1);
            Event selectedEvent = selectedMapevent.getEvent();
            boolean alreadySelected = isAlreadySelected(selectedEvent, HistoryState.getSelectedObject());
            if (alreadySelected || !quickTextViewerInterface.isVisible())
            {
                HistoryState.setSelectedObject(selectedEvent);
                if (alreadySelected)
                {
                    HistoryState.setSelectedObject(selectedEvent);
                    interactivity.showCurrentSelectedEntityInTextviewer();
                }
                else
                {
                    // The quick text only opens when the event's label is on screen. Otherwise
                    // showEventCentered moves the date and the map to the event.
                    if (mapEventDrawer.isOutofScreen(selectedMapevent))
                    {
                        // event is not visible on screen, center it
                        showEventCentered(selectedMapevent.getEvent());
                    }
                    else
                    {
                        // show quicktext
                        HistoryState.setSelectedObject(selectedEvent);
                        showQuickText(selectedEvent, event);
                    }
                    invalidate();
                }
            }
            else
            {
                // As with countries, a tap while the quick text shows another object is reported
                // as unhandled, so the caller closes the popup.
                bhandled = false;
            }
        }
        return bhandled;
    }

    /**
     * Handle the event when user clicked a site
     * 
     * @param event
     * @return true if handled, false otherwise
     */
    private boolean handleSiteClicked(MotionEvent event)
    {
        boolean bhandled = false;
        if (visibleSites != null && !visibleSites.isEmpty())
        {
            Site selectedSite = getSelectedSite(event);
            if (selectedSite != null)
            {
                bhandled = true;
                HistoryEntity alreadySelected = HistoryState.getSelectedObject();
                // Compared by reference. A tap on the site that is already selected opens the full
                // text viewer; otherwise the site becomes the selection and its quick text opens.
                boolean alreadySelectedFlag = alreadySelected == selectedSite;
                if (alreadySelectedFlag || !quickTextViewerInterface.isVisible())
                {
                    if (alreadySelected == selectedSite)
                    {
                        interactivity.showCurrentSelectedEntityInTextviewer();
                    }
                    else
                    {
                        HistoryState.setSelectedObject(selectedSite);
                        invalidate();
                        showQuickText(selectedSite, event);
                    }
                }
                else
                {
                    bhandled = false;
                }
            }
        }
        return bhandled;
    }

    private boolean hasSiteLocation(Site site)
    {

        // The values 0 and 99999 on either axis mean the site has no position, so it is neither
        // drawn nor clickable.
        return site.getMapPoint().getX() != 0 && site.getMapPoint().getY() != 0 && site.getMapPoint().getX() != 99999 && site.getMapPoint().getY() != 99999;
    }

    private boolean hasThemeSimpleLines(String sTheme)
    {
        // Checked by prefix, so for example "rivers-north" would count as a simple-line theme.
        List<String> themelist = new ArrayList<String>();
        themelist.add("grossemauer");
        themelist.add("limes");
        themelist.add("reichsteilung");
        themelist.add("rivers");
        themelist.add("treatyOfParis1763");
        for (String theme : themelist)
        {
            if (sTheme.startsWith(theme))
            {
                return true;
            }
        }
        return false;
    }

    private void initPaints()
    {
        paintcountries.setAntiAlias(true);
        paintcountries.setStyle(Paint.Style.FILL);

        // paints for the world
        paintworld.setAntiAlias(false);
        paintworld.setStyle(Paint.Style.FILL);
        // A stroke width of 0 draws hairlines, one pixel wide whatever the canvas scale.
        paintworld.setStrokeWidth(0F);

        painttexts.setAntiAlias(true);
        painttexts.setStyle(Paint.Style.FILL);
        painttexts.setTypeface(fontManager.getCountryFont());
        // This alpha only applies until the first frame, because drawTexts sets the text alpha
        // again each time.
        painttexts.setAlpha(130);

        paintstatus.setAntiAlias(false);
        paintstatus.setStyle(Paint.Style.FILL);

        paintbuttons.setAntiAlias(true);
        paintbuttons.setStyle(Paint.Style.FILL);

        paintgrenzen.setColor(Color.DKGRAY);

        // Border dashes repeat 5 on, 2 off, 1 on, 2 off, in the units of the canvas they are drawn
        // on.
        float[] fintervall = new float[] { 5, 2, 1, 2 };
        paintgrenzen.setPathEffect(new DashPathEffect(fintervall, 0));
        paintgrenzen.setStyle(Paint.Style.STROKE);

        paintwalls.setColor(Color.DKGRAY);
        paintwalls.setAlpha(200);
        paintwalls.setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 0));
        paintwalls.setStyle(Paint.Style.STROKE);
        paintwalls.setStrokeWidth(4);

        painthistoryborders = new Paint();
        painthistoryborders.setAntiAlias(false);
        painthistoryborders.setColor(Color.DKGRAY);
        painthistoryborders.setAlpha(150);
        painthistoryborders.setStyle(Paint.Style.STROKE);
        painthistoryborders.setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 0));

        // setColor below replaces the alpha of 100 set just before it. drawGeoObjects sets colour
        // and alpha again on every frame anyway.
        paintriver.setStyle(Paint.Style.STROKE);
        paintriver.setAntiAlias(true);
        paintriver.setAlpha(100);
        paintriver.setColor(Color.BLUE);
        paintriver.setStrokeWidth(0F);

        paintsea.setAntiAlias(true);
        // This light blue fills the whole canvas as the sea background and also fills closed river
        // paths.
        paintsea.setColor(Color.rgb(184, 230, 250));
        paintEventRect.setColor(Color.BLACK);

        paintEventRect.setStyle(Paint.Style.FILL_AND_STROKE);
        paintEventRect.setTypeface(Typeface.DEFAULT);
        paintEventRect.setAntiAlias(true);

        paintEventText.setColor(Color.BLACK);
        paintEventText.setStyle(Paint.Style.FILL);
        paintEventText.setTypeface(Typeface.DEFAULT);
        paintEventText.setAntiAlias(true);

        debugInfos.setColor(Color.BLACK);
        debugInfos.setTypeface(Typeface.DEFAULT);
        debugInfos.setTextSize(getResources().getDimension(R.dimen.debug_text_size));
    }

    private boolean isAlreadySelected(HistoryEntity selectedEvent, HistoryEntity alreadySelected)
    {
        // True only when the current selection is an event and equals the tapped one. A selected
        // theme or site never matches.
        boolean bReturn = (alreadySelected != null && alreadySelected.getHistoryEntityType() == HistoryEntityType.EVENT);
        bReturn = bReturn && alreadySelected.equals(selectedEvent);
        return bReturn;

    }

    private boolean isSelectedAnTheme()
    {
        HistoryEntity selectedObject = HistoryState.getSelectedObject();
        if (selectedObject != null && selectedObject.getHistoryEntityType() == HistoryEntityType.MAPTHEME)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @param mapdef
     * @return true if the theme of a map def is the highlighted/selected theme
     */
    private boolean isThemeSelected(MapDef mapdef)
    {
        // Compares wiki IDs, so every map def that shares the selected theme's wiki ID is drawn
        // highlighted.
        return isSelectedAnTheme() && (mapdef.getsWiki().equals(HistoryState.getSelectedObject().getWikiId()));
    }

    private boolean isTradeRoute(String sTheme)
    {
        if (sTheme.startsWith("traderoute-"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean isUnion(String sTheme)
    {
        if (sTheme.startsWith("union-"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void loadingText(Canvas mapCanvas)
    {
        paintstatus.setColor(Color.RED);
        paintstatus.setAlpha(100);
        paintstatus.setTextAlign(Paint.Align.CENTER);
        // The text height is one centimetre in pixels. It is drawn in the centre of the view, in
        // screen coordinates.
        paintstatus.setTextSize(WorldMapHelperNew.getiPixelperCm() * 1);
        mapCanvas.drawText("Loading", viewSize.getWidth() / 2, viewSize.getHeight() / 2, paintstatus);
    }

    private void noObjectClicked()
    {
        quickTextViewerInterface.hideQuickTextViewer();
    }

    private void previousnext(boolean goForward)
    {
        HistoryDate currentDate = HistoryState.getDate();
        // Candidates for the next step are the nearest map change in the chosen direction, the
        // event one index beyond the current one, and the next round year. eventOrMap picks
        // between the first two.
        MapDef closestMapDate = ChronicaMapNew.getMapChange(MapData.getThemes(), HistoryState.getDate(), goForward, mapPosition, screenCoords);

        int iCurrentEventIndex = getCurrentEventIndex();
        if (goForward)
        {
            iCurrentEventIndex++;
        }
        else
        {
            iCurrentEventIndex--;
        }

        HistoryEntity closestEventDate = eventOrMap(goForward, currentDate, closestMapDate, MapData.getEvent(iCurrentEventIndex));

        int mandatoryYear = getMandatoryYear(goForward, currentDate);
        HistoryDate mandatoryYearHd = new HistoryDate(mandatoryYear, 0, 0);

        int closestDateYear = closestEventDate.getDate().getYear();
        // Only years are compared. If the round year comes strictly before the candidate, only the
        // date moves and the current object stays. Otherwise the date jumps to the candidate,
        // which also becomes the current object. For example, going forward from 1523 with the
        // next event in 1610 gives 1530; with the next event in 1525, the event is chosen.
        if (goForward && mandatoryYear < closestDateYear || !goForward && mandatoryYear > closestDateYear)
        {
            HistoryState.setDate(mandatoryYearHd);
        }
        else
        {
            HistoryState.setDate(closestEventDate.getDate());
            HistoryState.setCurrentObject(closestEventDate);
        }

    }

    private void setImageVisibility(int iCurrentEventIndex, List<MapEvent> currentMapEvents)
    {
        for (MapEvent mapEvent : currentMapEvents)
        {
            // An event without an image name never shows an image. Others show one above
            // SHOW_EVENT_PICTURE_SCALE, when selected, when flagged to show the picture on the
            // map, or when they are the current event.
            if (mapEvent.getEvent().getImageName().isEmpty())
            {
                mapEvent.getEventLabel().setShowWithImage(false);
            }
            else
            {
                if ((mapPosition.getScale() > SHOW_EVENT_PICTURE_SCALE) || MapEventManager.isSelected(mapEvent) || mapEvent.getEvent().isShowPictureOnMap() || mapEvent.equals(currentMapEvents.get(iCurrentEventIndex)))
                {
                    mapEvent.getEventLabel().setShowWithImage(true);
                }
                else
                {
                    mapEvent.getEventLabel().setShowWithImage(false);
                }
            }
        }
    }

    private void setMapScreen(Canvas mapCanvas, MapPoint trans, MapPosition mapPosition)
    {
        // Scaling first and translating second gives screen = (map + trans) × scale. This is the
        // mapping that getScreenCoords and calculatePointOnMap assume.
        float scale = mapPosition.getScale();
        mapCanvas.scale(scale, scale);
        mapCanvas.translate(trans.getX(), trans.getY());
    }

    private void setRealScreen(Canvas mapCanvas, MapPoint trans, MapPosition mapPosition)
    {
        // Undoes setMapScreen in reverse order, translate back and then scale by 1/scale, so the
        // canvas is in pixel units again. Each call must be paired with a setMapScreen using the
        // same trans and scale.
        mapCanvas.translate(-trans.getX(), -trans.getY());
        mapCanvas.scale(1 / mapPosition.getScale(), 1 / mapPosition.getScale());
    }

    private FloatPoint setScrollValues(float scale, ScreenCoords screenCoords, FloatPoint scroll)
    {
        float scrolling_x = 0, scrolling_y = 0;

        // edges shall not be visible
        // limit scrolling in x direction
        if (screenCoords.getMaxX() < MAX_MAP_SIZE && scroll.getX() < 0)
        {
            // The drag is converted to map units by dividing by the scale, and is accepted only if
            // it does not push an edge past the map. A drag to the left needs maxX below
            // MAX_MAP_SIZE, and a drag to the right needs minX above 0. For example, at scale 2 a
            // drag of −30 px with maxX 4000 moves the map by −15 units. Both checks use the screen
            // rectangle of the last frame.
            scrolling_x = scroll.getX() / scale;
        }
        else
        {
            if ((screenCoords.getMinX() > 0) && (scroll.getX() > 0))
            {
                scrolling_x = scroll.getX() / scale;
            }
        }

        // limit scrolling in y direction
        if (screenCoords.getMaxY() < MAX_MAP_SIZE && scroll.getY() < 0)
        {
            scrolling_y = scroll.getY() / scale;
        }
        else
        {
            if ((screenCoords.getMinY() > 0) && (scroll.getY() > 0))
            {
                scrolling_y = scroll.getY() / scale;
            }
        }
        return new FloatPoint(scrolling_x, scrolling_y);
    }

    /**
     * Sets a few debug information into the map
     * 
     * @param mapCanvas
     */
    private void showDebugInfo(Canvas mapCanvas)
    {
        // The debug lines are drawn at y 150, 175 and 200. A selected theme adds a line at 225 and
        // pushes the DEBUGTEXT line down by 25.
        int iYposmin = 150;
        debugInfos.setTextAlign(Paint.Align.LEFT);

        Log.d(ONDRAW_TAG, "screenCoords : " + screenCoords);
        Log.d(ONDRAW_TAG, " mapPosition : " + mapPosition);
        Log.d(ONDRAW_TAG, " view size : " + viewSize.getWidth() + "/" + viewSize.getHeight());

        mapCanvas.drawText("Scale : " + mapPosition.getScale(), 10, iYposmin + 0, debugInfos);

        mapCanvas.drawText("screenCoords : " + screenCoords + "\r\n" + "mapPosition : " + mapPosition, 10, iYposmin + 25, debugInfos);
        mapCanvas.drawText("" + debugText, 10, iYposmin + 50, debugInfos);
        HistoryEntity selected = HistoryState.getCurrentOrSelected();
        int y = 50;
        if (selected instanceof Theme)
        {
            Theme theme = (Theme) selected;
            y += 25;
            mapCanvas.drawText("MapObject : " + theme.getGroupName() + " / " + theme.getThemeName(), 10, iYposmin + y, debugInfos);
        }

        y += 25;
        mapCanvas.drawText("DEBUGTEXT : " + debugText, 10, iYposmin + y, debugInfos);

        SystemClock.elapsedRealtime();

        // This test covers the border, map, text, theme cache, theme, world cache and world
        // queues. The geo and second-priority world queues start the loader in onDraw but do not
        // bring up the "Loading" text.
        if (mapData.getLoadBorderslist().size() <= 0 && mapData.getLoadMaplist().size() <= 0 && mapData.getLoadTextlist().size() <= 0 && mapData.getLoadThemeCacheList().size() <= 0
                && mapData.getLoadThemelist().size() <= 0 && mapData.getLoadWorldCacheList().size() <= 0 && mapData.getLoadWorldlist().size() <= 0)
        {
            mapObjectsLoading = false;
        }
        else
        {
            mapObjectsLoading = true;
        }
        if (mapObjectsLoading || interactivity.isLoading())
        {
            loadingText(mapCanvas);
        }
    }

    /**
     * show the event centered in screen making sure it is visible for the user
     * 
     * @param entityToShow
     */
    private void showEventCentered(HistoryEntity entityToShow)
    {
        // Finds the event index (a REALEVENT's own index, or the event closest to the current
        // date) and moves the date to that event even when its coordinates are invalid. The scale
        // is never changed.
        int iMapEntryIndex = getCurrentMapEventIndex(mapData.getMapEvents(), entityToShow);
        Event entryevent = mapData.getMapEvents().get(iMapEntryIndex).getEvent();

        HistoryState.setDate(entryevent.getEventDate());
        if (MapData.validCoords(entryevent))
        {
            mapData.setLatLong(entryevent);
            float fTargetLat = mapData.getfLat();
            mapData.setTargetLocationLat(fTargetLat);

            float fTargetLong = mapData.getfLong();
            mapData.setTargetLocationLong(fTargetLong);

            float fx = entryevent.getPosition().getX();
            float fy = entryevent.getPosition().getY();
            // A position of 0 or 99999 on either axis is first calculated by MapManager from the
            // event. The map is centred only if the result is not 0 on either axis.
            if (fx == 0 || fy == 0 || fx == 99999 || fy == 99999)
            {
                MapManager.CalculateCoords4Event(entryevent);
                fx = entryevent.getPosition().getX();
                fy = entryevent.getPosition().getY();
                if (fx != 0 && fy != 0)
                {
                    mapPosition.set((int) fx, (int) fy);
                }
            }
            else
            {
                mapPosition.set((int) fx, (int) fy);
            }
        }

        invalidate();
    }

    private void showQuickText(MapEntity mapdef, MotionEvent event)
    {
        // If quick text is turned off in the options, callers have still changed the selection;
        // only the popup is left out.
        if (OptionHandler.isShowQuicktext())
        {
            quickTextViewerInterface.showWikiQuickText(mapdef, event);
        }
    }

    /**
     * check if the label of a site was touched
     * 
     * @param event
     * @param site
     * @return true if site touched
     */
    private boolean siteTouched(MotionEvent event, Site site)
    {
        // Only ACTION_UP counts. The site's label area, in view pixels from the last site drawing,
        // is tested against the view-relative touch, so touching the site's marker without its
        // label does not count.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            SiteLabelPosition labelPosition = siteDrawer.getSiteLabelPosition(site.getSiteName());
            if (labelPosition != null && labelPosition.getSpaceUsed() != null)
            {
                if (labelPosition.getSpaceUsed().contains(event.getX(), event.getY()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Centers the map on the given latitude/longitude if the coordinates are valid
     */
    public void centerToLatLong(float fLatitude, float fLongText)
    {
        // Longitude is passed first to ChronicaMap.getcoords. A result of 0 on either axis is
        // ignored. Only the centre changes, and no redraw is requested here.
        if (mapData.validCoords(fLatitude, fLongText))
        {
            MapPoint mappoint = ChronicaMap.getcoords(fLongText, fLatitude);
            if (mappoint.getX() != 0 && mappoint.getY() != 0)
            {
                int x = (int) (mappoint.getX());
                int y = (int) (mappoint.getY());
                mapPosition.set(x, y);
                Log.d("centerToLatLong", "latlongcooords : " + fLatitude + ":" + fLongText + " centerToLatLong : " + mapPosition);
            }
        }
    }

    public MapDef getFocusedMapDef()
    {
        // The middle of the view is mapped to map coordinates, and the first touched area in list
        // order is returned, not the smallest. Lines do not count, and null comes back when no
        // area contains the centre.
        MapPoint onTheMap = calculatePointOnMap(new FloatPoint(viewSize.getHalfWidth(), viewSize.getHalfHeight()));
        TouchedObjects touchedObjects = getTouchedObjects(onTheMap);
        MapDef centeredDef = null;
        if (touchedObjects.getCountriesclicked().size() > 0)
        {
            centeredDef = touchedObjects.getCountriesclicked().get(0);
        }
        return centeredDef;
    }

    public MapPosition getMapPosition()
    {
        return mapPosition;
    }

    /**
     * calculate a pixel value based on milimeter size
     * 
     * @param milimeter
     * @return pixel size
     */
    public float getPixelfromMilimeter(int milimeter)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses physical millimetres from the display metrics, about xdpi / 25.4 pixels per
        // millimetre. For example, 2 mm at 400 dpi is about 31.5 px.
        float fPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, milimeter, metrics);
        return fPixel;
    }

    /**
     * Get the themes/objects which were clicked
     * 
     * @param fpoint
     * @return list of clicked objects / themes
     */
    public TouchedObjects getTouchedObjects(MapPoint fpoint)
    {

        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();

        // on the map the distance has to be scaled
        float displayscale = mapPosition.getScale();
        // The 2 mm touch radius is divided by the scale so it stays the same size on screen. For
        // example, 31.5 px at scale 2 gives about 15.7 map units.
        float maxDistance = getPixelfromMilimeter(2) / displayscale;
        float tolerance = getPixelfromMilimeter(2) / displayscale;

        // invoke() creates the three lists. Without it the getters return null.
        TouchedObjects touchedobjects = new TouchedObjects().invoke();

        for (Theme theme : MapData.getThemes())
        {
            String sTheme_ = theme.getThemeName();

            // Only themes shown on the current date and screen, with ThemeObjects known to
            // ChronicaMapNew, are tested. Map defs whose paths are not cached are skipped.
            boolean breturn = mapData.themeToBeDisplayed(theme, HistoryState.getDate(), screenCoords);

            ThemeObjects tobjects = ChronicaMapNew.getThemeObjects(theme);

            if (breturn && tobjects != null)
            {
                for (MapDef mapdef : tobjects.getAlMapDefs())
                {
                    if (mapDefVisible(mapdef, HistoryState.getDate()))
                    {
                        Cpath cpath = (Cpath) lrucachemanager.lrucache.get(mapdef.getsID());
                        if (cpath != null)
                        {

                            if (cpath.isBclosed())
                            {
                                // A closed path counts when it contains the point. An open path
                                // counts when its distance is below maxDistance and its theme's
                                // lines are clickable. Each line's distance is stored at the same
                                // index as the line.
                                if (GeometryFunctions.checkPathRegiotouched(cpath, fpoint))
                                {
                                    touchedobjects.getCountriesclicked().add(mapdef);
                                }
                            }
                            else
                            {
                                if (areLinesClickable(sTheme_))
                                {
                                    double pathdistance = GeometryFunctions.distancePathPoint((Path) cpath.getPath().androidpath, fpoint, tolerance);
                                    if (pathdistance < maxDistance)
                                    {
                                        touchedobjects.getLinesclicked().add(mapdef);
                                        touchedobjects.getLinedistances().add(pathdistance);
                                    }
                                }
                            }
                        }

                    }

                }
            }
        }
        return touchedobjects;
    }

    public void initGui()
    {
        // The helper's pixel sizes must be set first, because the legend's text size below reads
        // them.
        WorldMapHelperNew.setFpixelperinch();
        WorldMapHelperNew.setminimalSizesinPixel();

        // The year selector covers the app's configured year range. The legend starts at pixel
        // (10, 250).
        yearandselector = new YearAndSelectorNew(viewSize, appprop.getiYearfrom(), appprop.getiYearto(), optionHandler, dateFormatterService);

        maplegend = new MapLegend(10, 250, paintlegend);
        maplegend.setfTextSize(WorldMapHelperNew.getMinimalTextSizeinPixel());

        yearbar = new WorldMapYearbar(dateFormatterService, getResources());

    }

    public boolean isThemeinThemeCacheList(final String sThemeName, List<ThemeCacheIndex> alist)
    {
        // Names must match exactly, including case, unlike add2themecachelist, which ignores case.
        // Entries with a null name are skipped, and an empty list gives false.
        if (alist.size() == 0)
        {
            return false;
        }
        else
        {
            List<ThemeCacheIndex> list = Collections.synchronizedList(alist);
            synchronized (list)
            {

                Iterator<ThemeCacheIndex> i = list.iterator();
                while (i.hasNext())
                {
                    ThemeCacheIndex tci = i.next();

                    if (tci.getThemeName() != null && tci.getThemeName().equals(sThemeName))
                    {
                        return true;
                    }
                }
            }
            return false;

        }
    }

    /**
     * Checks if a map def is visible at a particular displayDate & on the screen
     * 
     * @param mapdef
     * @param displayDate
     * @return true if current date intersects with visibility range of mapdef
     */
    public boolean mapDefVisible(MapDef mapdef, HistoryDate displayDate)
    {
        int iDateFrom, iDateTo, icurrentDate;
        icurrentDate = displayDate.getDayId();
        iDateFrom = mapdef.getDateFrom().getDayId();
        iDateTo = mapdef.getDateTo().getDayId();
        boolean breturn;
        // The start day is inclusive and the end day exclusive. For example, a def that runs to
        // the first day of 1600 is hidden on that day. Only defs in range get the screen check.
        if ((iDateFrom <= icurrentDate) && iDateTo > icurrentDate)
        {
            breturn = ChronicaMapNew.mapDefVisible(mapdef, screenCoords);
        }
        else
        {
            breturn = false;
        }

        return breturn;
    }

    /**
     * Sets the new zoom factor and redraws the map.
     * 
     * @param value value to set
     */
    public void newZoom(float value)
    {
        // Only the scale changes, so zooming keeps the current map centre and does not follow the
        // pinch focus.
        mapPosition.setScale(value);
        invalidate();
    }

    public void nextDate()
    {
        previousnext(true);
    }

    @Override
    public boolean onDown(MotionEvent arg0)
    {
        // Raw screen coordinates are used so the drag distance stays right while the view moves.
        // Returning true keeps the gesture detector receiving the rest of the gesture.
        mouseCoords.set(arg0.getRawX(), arg0.getRawY());
        return true;
    }

    @Override
    protected void onDraw(Canvas mapCanvas)
    {
        // The legend is emptied at the start and filled while labels are drawn, so it only lists
        // the labels of this frame.
        if (mapData.isBlegend())
        {
            maplegend.clear();
        }

        StopUhr uhr = new StopUhr();
        uhr.start();

        // The screen rectangle is refreshed before anything else, because every visibility check
        // and every queuing decision in this frame reads it.
        RectF newScreenCoords = getScreenCoords(mapPosition, viewSize);
        screenCoords.set(newScreenCoords);
        MapPoint trans = calculateTranslation(mapPosition, viewSize);

        // draw the world
        /** Begin of World Coordinate System */
        setMapScreen(mapCanvas, trans, mapPosition);
        // The canvas is now in map units. drawPaint fills the whole clip with sea colour, and
        // everything after it paints on top.
        mapCanvas.drawPaint(paintsea);

        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING)
        {
            paintworld.setAntiAlias(false);
        }
        else
        {
            paintworld.setAntiAlias(true);
        }

        // The options are read from the handler on every frame, so changes made in the options
        // dialog take effect on the redraw that optionDialogPostProcess requests.
        MapOptions mapOptions = optionHandler.getMapOptions();

        // The drawing order sets the stacking: world land first, then countries, then geo objects.
        if (mapOptions.isShowWorld()){
            drawWorld(mapCanvas, mapOptions.isShowBorders());
        }

        if (mapOptions.isShowCountries())
        {
            drawCountries(mapCanvas);
        }

        if (mapOptions.isShowGeo())
        {
            drawGeoObjects(mapCanvas);
        }

        // Just from here "Unscaled" objects will follow.
        setRealScreen(mapCanvas, trans, mapPosition);

        // Sites are drawn in pixel space, so their symbols and labels keep their size at any zoom.
        // visibleSites keeps the old list when cities are hidden.
        if (mapOptions.isShowCities())
        {
            // find sites on screen and draw them
            List<Site> sitesOnScreen = getVisibleSites();
            visibleSites = sitesOnScreen;
            drawSites(mapCanvas, sitesOnScreen);
        }

        // Back in map units so the country labels scale with the map.
        setMapScreen(mapCanvas, trans, mapPosition);

        if (mapOptions.isShowTexts())
        {
            drawTexts(mapCanvas);
        }

        boolean bWaitForMap;
        // The loader starts if any of the theme cache, geo cache, theme, world cache or
        // second-priority world queues still holds work.
        if (mapData.getLoadThemeCacheList().size() <= 0 && mapData.getLoadGeoCacheList().size() <= 0 && mapData.getLoadThemelist().size() <= 0 && mapData.getLoadWorldCacheList().size() <= 0 && mapData.getLoadWorldCacheList_Prio2().size() <= 0)
        {
            bWaitForMap = false;
        }
        else
        {
            bWaitForMap = true;
        }

        if (bWaitForMap)
        {
            // load the missing objects in the background
            startBackgroundLoading();
        }

        // The current object is replaced by an event on every frame. A current theme or site
        // therefore becomes the event closest to the current date.
        int iCurrentEventIndex = getCurrentMapEventIndex(mapData.getMapEvents(), HistoryState.getCurrentObject());
        HistoryState.setCurrentObject(mapData.getMapEvents().get(iCurrentEventIndex).getEvent());
        if (mapOptions.isShowEvents())
        {
            // Events are drawn in pixel space. The canvas is then switched back to map space, so
            // that the call below always brings it to pixel space whether or not events were
            // shown.
            setRealScreen(mapCanvas, trans, mapPosition);
            drawMapEvents(mapCanvas, iCurrentEventIndex, mapData.getMapEvents());
            setMapScreen(mapCanvas, trans, mapPosition);
        }

        setRealScreen(mapCanvas, trans, mapPosition);

        // The year, year bar and legend are overlays drawn in view pixels, above all map content.
        yearandselector.drawSoloYear(mapCanvas, "en", HistoryState.getDate());

        drawYearBar(mapCanvas);

        if (mapData.isBlegend())
        {
            maplegend.draw(mapCanvas);
        }

        paintstatus.setAlpha(255);
        paintstatus.setAntiAlias(false);

        paintstatus.setTextAlign(Paint.Align.LEFT);

        // The same seven-queue test as in showDebugInfo decides whether the "Loading" text
        // appears. It also appears while the activity reports that it is loading.
        if (mapData.getLoadBorderslist().size() <= 0 && mapData.getLoadMaplist().size() <= 0 && mapData.getLoadTextlist().size() <= 0 && mapData.getLoadThemeCacheList().size() <= 0
                && mapData.getLoadThemelist().size() <= 0 && mapData.getLoadWorldCacheList().size() <= 0 && mapData.getLoadWorldlist().size() <= 0)
        {
            mapObjectsLoading = false;
        }
        else
        {
            mapObjectsLoading = true;
        }

        if (mapObjectsLoading || interactivity.isLoading())
        {
            loadingText(mapCanvas);
        }

        if (VersionService.isTestVersion())
        {
            showDebugInfo(mapCanvas);
        }

    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        // Flings, scrolls and single taps are not used through the gesture detector. Panning and
        // taps are handled in onTouchEvent.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0)
    {
        arg0.getRawX();
        arg0.getRawY();
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0)
    {
        return false;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Updates the shared viewSize in place, so every holder of it sees the new size on the
        // next draw.
        viewSize.set(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent eventfromactivity)
    {
        boolean bhandled = false;

        boolean bshowevent = optionHandler.getMapOptions().isShowEvents();

        // The pointer index is masked off, so events from a second finger are matched by their
        // action alone.
        switch (eventfromactivity.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_MOVE:
            // Any movement, even one below the scroll threshold, hides the quick text.
            quickTextViewerInterface.hideQuickTextViewer();
            float fx = eventfromactivity.getRawX();
            float fy = eventfromactivity.getRawY();

            float fXmove = fx - mouseCoords.getX();
            float fYmove = fy - mouseCoords.getY();

            scrolling.set(fXmove, fYmove);
            // A move counts as a scroll once either axis exceeds MINIMUM_SCROLL pixels from the
            // last stored position.
            boolean bMinimumScroll = !(Math.abs(scrolling.getX()) < MINIMUM_SCROLL && Math.abs(scrolling.getY()) < MINIMUM_SCROLL);
            if (mapismoving || bMinimumScroll)
            {
                mapismoving = true;
                // During a pinch the move is ignored for panning, and the stored position is not
                // updated.
                if (touchmode != TouchMode.ZOOMING)
                {
                    touchmode = TouchMode.MOVING;
                    // deselect selected events and periods when main map is scolling
                    HistoryState.setSelectedObject(null);

                    // The new position becomes the reference point, so each move event pans only
                    // by its own part of the drag.
                    mouseCoords.set(fx, fy);
                    FloatPoint mapScroll = setScrollValues(mapPosition.getScale(), screenCoords, scrolling);
                    scrolling.set(mapScroll.getX(), mapScroll.getY());
                    // Subtracting the drag moves the centre against the finger, so the map follows
                    // it. For example, a +40 px drag at scale 2 with minX above 0 lowers centerX
                    // by 20.
                    mapPosition.set(mapPosition.getCenterX() - scrolling.getX(), mapPosition.getCenterY() - scrolling.getY());
                    invalidate();
                    Log.v(ONDRAW_TAG, "on move : " + mapPosition);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Only a tap without a drag selects anything. The coordinates switch to view-relative
            // values because the year bar and the label hit tests work in view pixels.
            if (!mapismoving)
            {
                mapismoving = false;

                mouseCoords.set(eventfromactivity.getX(), eventfromactivity.getY());
                boolean bYTimeselector = false;
                bYTimeselector = processYearBarTouches();
                boolean bDateSelectionMode = yearandselector.isDateSelectionMode();

                // A year-bar tap clears the selection and stops here. In date selection mode the
                // tap is ignored by the map.
                if (bYTimeselector || bDateSelectionMode)
                {
                    if (bYTimeselector)
                    {
                        HistoryState.setSelectedObject(null);
                    }
                }
                else
                {

                    float displayscale = mapPosition.getScale();
                    // Sites are tested first, and only above scale 8. Events come next if they are
                    // shown, then countries. If nothing handles the tap, the selection is cleared
                    // and the quick text is hidden.
                    if (displayscale > 8)
                    {
                        bhandled = handleSiteClicked(eventfromactivity);
                    }

                    boolean handled = false;
                    if (bshowevent && !bhandled)
                    {
                        handled = handleEventsClicked(eventfromactivity);
                    }

                    if (!handled && !bhandled)
                    {
                        boolean countryHandled = handleCountryClicked(eventfromactivity, calculatePointOnMap(mouseCoords));
                        if (!countryHandled)
                        {
                            HistoryState.setSelectedObject(null);
                            noObjectClicked();
                        }
                    }

                }

            }
            // After a pan or pinch the map is redrawn once with touchmode reset, so anti-aliasing
            // comes back.
            if (touchmode == TouchMode.MOVING || touchmode == TouchMode.ZOOMING)
            {
                invalidate();
            }
            touchmode = TouchMode.NOTHING;
            mapismoving = false;
            break;
        }

        // The scale detector sees every event after the pan and tap handling above. The gesture
        // detector's result, true from onDown, keeps the gesture's events coming to this view.
        mScaleDetector.onTouchEvent(eventfromactivity);
        return gestureDetector.onTouchEvent(eventfromactivity);

    }

    @Override
    public void optionDialogPostProcess()
    {
        // The redraw picks up the new option values, because onDraw reads them from the option
        // handler.
        invalidate();
    }

    public void previousDate()
    {
        previousnext(false);
    }

    public boolean processYearBarTouches()
    {
        // mouseCoords must already hold view-relative coordinates, which ACTION_UP sets just
        // before calling this.
        boolean bYearSelected = yearbar.istouched(mouseCoords);
        if (bYearSelected)
        {
            HistoryDate historyDateFromDayId = HistoryDate.getHistoryDateFromDayId(yearbar.getTimeScalaDatemarker());
            // Dates before 1800 are cut down to the year with month and day 0. Later dates keep
            // day precision. The closest event becomes current, and the selection is cleared.
            if (historyDateFromDayId.getYear() < 1800)
            {
                historyDateFromDayId.setDate(historyDateFromDayId.getYear(), 0, 0);
            }
            HistoryState.yearBarClicked(historyDateFromDayId);
            int closestEventIndex = HistoryDataService.getClosestEventIndex(mapData.getMapEvents(), historyDateFromDayId);
            HistoryState.setCurrentObject(mapData.getMapEvents().get(closestEventIndex).getEvent());
            HistoryState.setSelectedObject(null);
            interactivity.updateToolbar();
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * This method saves all names-corrections into dabase
     */
    public void saveCorrections()
    {
        // Each stored correction is written through the database functions. The list itself is
        // left as it is.
        for (int i = 0; i < mapData.getCorrections().size(); i++)
        {
            Correction correction = mapData.getCorrections().get(i);
            databaseFunctions.saveCorrection(correction.getsType(), correction.getsObject(), correction.sValue, correction.sValue2);
        }
    }

    public void setLatLong(final float fLat, final float fLong)
    {
        // 99999 on either coordinate means no position, and the map stays where it is.
        if (fLat != 99999 && fLong != 99999)
        {
            centerToLatLong(fLat, fLong);
        }
    }

    public void setMapPosition(MapPosition mapPosition)
    {
        // Copies into the existing instance so that everything sharing it sees the change. A null
        // scale keeps the current zoom.
        this.mapPosition.set(mapPosition.getCenterX(), mapPosition.getCenterY());
        if (mapPosition.getScale() != null)
        {
            this.mapPosition.setScale(mapPosition.getScale());
        }
    }

    public void setScale(float scale)
    {
        // No redraw is requested here, unlike newZoom.
        mapPosition.setScale(scale);
    }

    public void showCurrentHistoryEntity()
    {
        // Works on the current object, or the selected one if there is no current object. Events
        // are centred with a date change, themes jump to their earliest map position, and saved
        // map positions are restored. Other types do nothing.
        HistoryEntity currentHistoryEntity = HistoryState.getCurrentOrSelected();
        if (currentHistoryEntity == null)
        {
            return;
        }

        if (currentHistoryEntity.getHistoryEntityType() == HistoryEntityType.EVENT)
        {
            showEventCentered(currentHistoryEntity);
        }
        else if (currentHistoryEntity.getHistoryEntityType() == HistoryEntityType.MAPTHEME)
        {
            Theme theme = (Theme) currentHistoryEntity;
            MapdefFunctions mapdefFunctions = new MapdefFunctions(ChronicaApplication.getInstance());
            MapPosition earliestMapPosition = mapdefFunctions.getEarliestMapPosition(theme);
            this.setMapPosition(earliestMapPosition);
        }
        else if (currentHistoryEntity.getHistoryEntityType() == HistoryEntityType.MAPPOSTITIONS)
        {
            MapPosition position = (MapPosition) currentHistoryEntity;
            setMapPosition(position.getMapPosition());
        }
    }

    public void startBackgroundLoading()
    {
        // The MapData flag lets only one loader run at a time. The flag is set before the task
        // starts on the thread pool. The task gets the live screenCoords instance.
        if (!mapData.isbLoadMapObjectsTaskrunning())
        {
            Log.v(LoadMapObjectsTaskNew.LOAD_BACKGROUND_TASK_TAG, "startBackgroundLoading");
            mapData.setbLoadMapObjectsTaskrunning(true);
            loadmapobjectstask = new LoadMapObjectsTaskNew(mapData, this, databaseFunctions, screenCoords);
            loadmapobjectstask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * checks whether the theme is large enough compared to the viewport to show its texts
     * 
     * @param theme
     * @return true if width or height of the theme exceed a fifteenth of the viewport
     */
    public boolean textSizeOk(Theme theme)
    {
        // True when the theme's width or height, multiplied by 15, exceeds the visible size. For
        // example, a screen width of 1000 map units with a theme width of 80 gives 1200 > 1000, so
        // the labels show. A width of 50 gives 750 and falls back to the height test.
        int themeWidth = theme.getMaxX() - theme.getMinX();
        int themeHeight = theme.getMaxY() - theme.getMinY();
        boolean result = screenCoords.getWidth() < themeWidth * 15.0f;
        if (!result)
        {
            result = screenCoords.getHeight() < themeHeight * 15.0f;
        }
        return result;
    }

    public List<Theme> themesToDisplay(List<Theme> allthemes)
    {
        List<Theme> alDraw1 = new ArrayList<Theme>();
        for (Theme theme : allthemes)
        {
            // Keeps the themes that MapData says are shown on the current date within the screen
            // rectangle, in their original order.
            boolean toBeDrawn = mapData.toBeDisplayed(theme, HistoryState.getDate(), screenCoords);
            if (toBeDrawn)
            {
                alDraw1.add(theme);
            }
        }
        return alDraw1;
    }

    /**
     * Scale Listener class used to handle the map zooming gesture
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        float fscaleStart = 0;

        float fscaleEnd   = 0;

        /**
         * This method is called while the user zooms on the screen - when the fingers leave the screen the onScaleEnd method is called
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Sets ZOOMING, so ACTION_MOVE stops panning and drawing turns anti-aliasing off. The
            // factor starts from the map scale at the begin of the gesture and is clamped to 1..9.
            // Example: 2 × 1.5 gives 3, while 8 × 1.5 = 12 is clamped to 9.
            touchmode = TouchMode.ZOOMING;
            scaleFactor *= detector.getScaleFactor();

            scaleFactor = Math.max(1f, Math.min(scaleFactor, 9.0f));
            newZoom(scaleFactor);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            scaleFactor = mapPosition.getScale();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            // Applies the final factor and redraws. touchmode stays ZOOMING until ACTION_UP resets
            // it.
            newZoom(scaleFactor);
            fscaleEnd = mapPosition.getScale();
            invalidate();
            super.onScaleEnd(detector);
        }
    }

    /**
     * Plain int constants with three distinct values for touchmode.
     */
    public class TouchMode
    {
        public static final int NOTHING = 1;
        public static final int MOVING  = 2;
        public static final int ZOOMING = 3;
    }

    /**
     * Results of one hit test. linedistances runs in step with linesclicked, index by index, and
     * all three lists are null until invoke() has run.
     */
    private class TouchedObjects
    {
        private List<MapDef>    countriesclicked;

        private List<MapDef>    linesclicked;

        private List<Double> linedistances;

        public List<MapDef> getCountriesclicked()
        {
            return countriesclicked;
        }

        public List<Double> getLinedistances()
        {
            return linedistances;
        }

        public List<MapDef> getLinesclicked()
        {
            return linesclicked;
        }

        public TouchedObjects invoke()
        {
            countriesclicked = new ArrayList<MapDef>();
            linesclicked = new ArrayList<MapDef>();
            linedistances = new ArrayList<Double>();
            return this;
        }
    }

}
