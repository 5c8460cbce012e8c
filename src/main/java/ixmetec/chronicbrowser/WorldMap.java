package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.helpers.ViewHelper;
import ixmetec.chronicbrowser.options.MapOptionDialog;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.library.Layouts;

/**
 * Zeichenfläche der Weltkarte: Welt, Länder, Flüsse, Städte und Ereignisse zum aktuellen Datum
 * (ActualDate). Position und Maßstab hält der MapManager; fehlende Kartenobjekte werden im
 * Hintergrund (LoadMapObjectsTask) in den LRU-Cache geladen.
 */
public class WorldMap extends View implements GestureDetector.OnGestureListener
{
	static AppProperties appprop = AppProperties.getInstance();

	/** Minimal movement in pixels before a touch moves the map. */
	static final float MINIMUM_SCROLL = 15;
	/** The map reaches from 0 to about this value in map units; its edges stay off screen. */
	static final int MAX_MAP_SIZE = 5060;
	/** Above this scale every event with a picture shows it; below only the current event. */
	static final float SHOW_EVENT_PICTURE_SCALE = 5;
	/** The label positions of a site, in the order the edit mode steps through them. */
	static final String[] LABELPOSITIONS = { "lo", "o", "ro", "ml", "m", "mr", "lu", "u", "ru" };

	MapManager mapmanager = MapManager.getInstance();
	OptionHandler optionHandler;
	Context context;
	private InteractActivity interactivity;
	private QuickTextViewerInterface quickTextViewerInterface;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public YearAndSelector yearandselector;
	YearBar yearbar;
	EventsOnMapManager eventsonmapmanager;
	MapLegend maplegend;
	Timescroller timescroller = null;
	TimeLineButton buttonMapNext, buttonMapPrevious, buttonMapSearch, buttonMapTimeline, buttonMapCalendar,
			buttonOptions;

	/** What the background loading does at the moment; set by LoadMapObjectsTask. */
	public String sLoadStatus = "";
	public boolean bLoadMapObjectsTaskrunning = false;

	Paint paintworld = new Paint(), paintcountries = new Paint(), painttexts = new Paint(),
			paintgrenzen = new Paint(), paintsea = new Paint(), paintriver = new Paint(), paintwalls = new Paint(),
			paintsites = new Paint(), paintEventRect = new Paint(), paintEventText = new Paint(),
			paintstatus = new Paint(), paintbuttons = new Paint(), paintlegend = new Paint(),
			paintdate = new Paint();

	float startX = 0, startY = 0;
	boolean mapismoving = false, bzooming = false;

	/** The theme tapped last; a second tap on it opens its article. */
	String sSelectedTheme = null;
	Event lastselectedEvent = null;
	/** Indices into HistoryData's events of the event boxes drawn in the last frame. */
	List<Integer> alEventsOnScreen = new ArrayList<Integer>();

	/**
	 * The context must implement InteractActivity and QuickTextViewerInterface. The map keeps the
	 * position and scale the MapManager has.
	 */
	public WorldMap(Context context, OptionHandler optionHandler)
	{
		super(context);
		this.context = context;
		interactivity = (InteractActivity) context;
		quickTextViewerInterface = (QuickTextViewerInterface) context;
		this.optionHandler = optionHandler;
		gestureDetector = new GestureDetector(this);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		initPaints();

		WorldMapHelper.setFpixelperinch();
		WorldMapHelper.setminimalSizesinPixel();
		eventsonmapmanager = new EventsOnMapManager(optionHandler.getMapOptions(), WorldMapHelper.iPixelperCm,
				mapmanager.getiScreenHeight(), mapmanager.getiScreenWidth());
		yearbar = new YearBar(appprop.getRealWorldActualYear());
		maplegend = new MapLegend(10, 250, paintlegend);
		yearandselector = new YearAndSelector(mapmanager.getiScreenWidth(), mapmanager.getiScreenHeight(),
				appprop.getiYearfrom(), appprop.getiYearto(), appprop.sAppType,
				Layouts.getInstance().getTimeLineButtonsSizeinPixel(), optionHandler);
		initButtons();
		initGui();
	}

	private void initPaints()
	{
		paintworld.setStyle(Paint.Style.FILL);
		paintworld.setStrokeWidth(0F);

		paintcountries.setAntiAlias(true);
		paintcountries.setStyle(Paint.Style.FILL);

		painttexts.setAntiAlias(true);
		painttexts.setStyle(Paint.Style.FILL);

		// today's borders: dashes 5, 2, 1, 2
		paintgrenzen.setColor(Color.DKGRAY);
		paintgrenzen.setStyle(Paint.Style.STROKE);
		paintgrenzen.setPathEffect(new DashPathEffect(new float[] { 5, 2, 1, 2 }, 0));

		paintwalls.setColor(Color.DKGRAY);
		paintwalls.setAlpha(200);
		paintwalls.setStyle(Paint.Style.STROKE);
		paintwalls.setStrokeWidth(4);
		paintwalls.setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 0));

		paintriver.setColor(Color.BLUE);
		paintriver.setAlpha(80);
		paintriver.setStyle(Paint.Style.STROKE);
		paintriver.setStrokeWidth(0F);

		paintsea.setAntiAlias(true);
		paintsea.setColor(Color.rgb(184, 230, 250));

		paintsites.setAntiAlias(true);

		paintEventRect.setAntiAlias(true);
		paintEventText.setAntiAlias(true);
		paintEventText.setColor(Color.BLACK);

		paintbuttons.setAntiAlias(true);
		paintlegend.setColor(Color.BLACK);
		paintdate.setAntiAlias(true);
	}

	public MapManager getMapmanager()
	{
		return mapmanager;
	}

	public void init_screensizes(int iScreenWidth, int iScreenHeight)
	{
		mapmanager.setScreenSizes(iScreenWidth, iScreenHeight);
		mapmanager.setscreencoords();
		eventsonmapmanager.EventsOnMapManager(15, 2, 4, 50, WorldMapHelper.iPixelperCm, iScreenHeight,
				iScreenWidth);
	}

	/**
	 * Previous, search, timeline and next sit in a row at the bottom, as on the timeline; calendar
	 * and options are stacked above next.
	 */
	public void initButtons()
	{
		int iReal_buttonsize = Layouts.getInstance().getTimeLineButtonsSizeinPixel();
		int reservedspacebetweenbuttonandpos = iReal_buttonsize + iReal_buttonsize / 2;
		int iButtonY = mapmanager.getiScreenHeight() - (reservedspacebetweenbuttonandpos + iReal_buttonsize / 4);
		int abstandrechtslinks = (mapmanager.getiScreenWidth() - 2 * reservedspacebetweenbuttonandpos)
				/ TimelineNew.ANZAHL_BUTTON_ABSTAENDE;

		buttonMapPrevious = createButton("backward", iReal_buttonsize, reservedspacebetweenbuttonandpos, iButtonY);
		buttonMapSearch = createButton("binocular", iReal_buttonsize,
				reservedspacebetweenbuttonandpos + abstandrechtslinks, iButtonY);
		buttonMapTimeline = createButton("totimeline", iReal_buttonsize,
				reservedspacebetweenbuttonandpos + abstandrechtslinks * 3, iButtonY);
		buttonMapNext = createButton("forward", iReal_buttonsize,
				reservedspacebetweenbuttonandpos + abstandrechtslinks * 4, iButtonY);
		buttonMapCalendar = createButton("newcalendar", iReal_buttonsize,
				reservedspacebetweenbuttonandpos + abstandrechtslinks * 4, iButtonY - iReal_buttonsize * 3);
		buttonOptions = createButton("newoptions", iReal_buttonsize,
				reservedspacebetweenbuttonandpos + abstandrechtslinks * 4, iButtonY - iReal_buttonsize * 6);
	}

	/**
	 * The bitmap is scaled to twice the button size, as on the timeline.
	 */
	private TimeLineButton createButton(String sDrawable, int iButtonsize, int iX, int iY)
	{
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier(sDrawable, "drawable", context.getPackageName()));
		bm = Bitmap.createScaledBitmap(bm, iButtonsize * 2, iButtonsize * 2, true);
		return new TimeLineButton(iButtonsize, iX, iY, 1.0f, bm, "1");
	}

	/**
	 * Sets the sizes that depend on the screen. Position and scale of the map stay as they are.
	 */
	public void initGui()
	{
		WorldMapHelper.setFpixelperinch();
		WorldMapHelper.setminimalSizesinPixel();
		maplegend.setfTextSize(WorldMapHelper.getMinimalTextSizeinPixel());
		LRUCacheManager.getInstance().init(20, appprop.getsImagesPath(),
				WorldMapHelper.minimalPictureSizeEventinCM * WorldMapHelper.iPixelperCm);
		mapmanager.setscreencoords();
	}

	public void setAllSiteLabelsDefault()
	{
		WorldMapHelper.setAllSiteLabels(paintsites, mapmanager.isShowhistoricalnames());
	}

	public void setMapforEvent(Event event)
	{
		setMapforEvent(event, HistoryData.getEventIndex(event.getsWikiid()));
	}

	/**
	 * Makes the event at the position the current one and centres the map on it when it has a
	 * location.
	 */
	public void setMapforEvent(Event event, int position)
	{
		mapmanager.setiActualEventpointer(position);
		ActualDate.setDate(event.getEventDate());
		centerToEvent(event);
	}

	private void centerToEvent(Event event)
	{
		if (MapManager.validCoords(event))
		{
			mapmanager.setLatLong(event);
			mapmanager.centerToLatLong(mapmanager.getfLat(), mapmanager.getfLong());
		}
	}

	public boolean themeToBeDisplayed(Theme theme, HistoryDate date)
	{
		return ChronicaMap.to_be_displayed(theme, date, date);
	}

	/**
	 * A cache is needed when its years contain the year of the date (0/0: every year) and its area
	 * lies on the screen.
	 */
	public boolean toBeDisplayed(ThemeCacheIndex tci, HistoryDate date)
	{
		boolean bYear = (tci.getYearFrom() == 0 && tci.getYearTo() == 0)
				|| (tci.getYearFrom() <= date.getYear() && tci.getYearTo() >= date.getYear());
		return bYear && onScreen(tci.getMinX(), tci.getMinY(), tci.getMaxX(), tci.getMaxY());
	}

	/**
	 * A correction of type "color" for a theme ("RRGGBB") replaces the fill of the paths of its
	 * caches, whose identifiers start with the theme name; "" when there is none.
	 */
	public String doCorrectColors(String identifier)
	{
		for (Correction correction : mapmanager.alCorrections)
		{
			if ("color".equals(correction.sType) && identifier.startsWith(correction.sObject + "_"))
				return correction.sValue;
		}
		return "";
	}

	/**
	 * Strict overlap with the visible area, in map units.
	 */
	private boolean onScreen(float fxmin, float fymin, float fxmax, float fymax)
	{
		return fxmin < mapmanager.screenXMax && fxmax > mapmanager.screenXMin && fymin < mapmanager.iscreen_ymax
				&& fymax > mapmanager.iscreen_ymin;
	}

	/**
	 * Map layers are drawn in map units (canvas scaled, then translated): sea, world, countries and
	 * overlays, rivers and seas, country names, sites, events. Year bar, date, selector, buttons,
	 * legend and messages follow in screen pixels.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		MapOptions mapOptions = optionHandler.getMapOptions();
		float fscale = mapmanager.getScalex();
		if (mapmanager.isBlegend())
			maplegend.clear();
		mapmanager.setscreencoords();

		canvas.save();
		canvas.scale(mapmanager.getScalex(), mapmanager.getScaley());
		canvas.translate(mapmanager.getItranslatex(), mapmanager.getItranslatey());
		canvas.drawPaint(paintsea);

		// no anti-aliasing while the map moves, so it follows the finger
		boolean bAntiAlias = !mapismoving && !bzooming;
		paintworld.setAntiAlias(bAntiAlias);
		paintcountries.setAntiAlias(bAntiAlias);
		paintriver.setAntiAlias(bAntiAlias);
		painttexts.setAntiAlias(bAntiAlias);

		if (mapOptions.isShowWorld())
			drawWorld(canvas, mapOptions.isShowBorders());

		if (mapOptions.isShowCountries())
		{
			// outlines stay 0.22 pixels wide at every scale
			paintcountries.setStrokeWidth(0.22f / fscale);
			drawThemes(canvas, mapmanager.alThemes, mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList,
					"Country", true, false);
			drawThemes(canvas, mapmanager.alThemes, mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList,
					"Overcountries", true, false);
		}

		if (mapOptions.isShowGeo())
			drawThemes(canvas, mapmanager.alGeoThemes, mapmanager.alLoadGeoThemelist,
					mapmanager.alLoadGeoCacheList, "Geo", true, true);

		if (mapOptions.isShowTexts())
		{
			// the more the map is zoomed, the fainter the names: scale 1 gives 240, scale 9 120
			painttexts.setAlpha((int) (255 - 15 * fscale));
			drawThemes(canvas, mapmanager.alThemes, mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList,
					"Country", false, true);
		}

		if (mapOptions.isShowCities())
			drawSites(canvas, fscale);

		if (mapOptions.isShowEvents())
			drawEvents(canvas, fscale);

		canvas.restore();

		startBackgroundLoading();

		boolean bDateSelectionMode = yearandselector.isDateSelectionMode();
		buttonMapNext.setEnabled(!bDateSelectionMode);
		buttonMapPrevious.setEnabled(!bDateSelectionMode);
		buttonMapSearch.setEnabled(!bDateSelectionMode);
		buttonMapTimeline.setEnabled(!bDateSelectionMode);

		drawYearBar(canvas);
		drawSmallDate(canvas);
		yearandselector.drawYearAndSelector(canvas, appprop.getsAppLanguage(), ActualDate.value());

		buttonMapPrevious.drawButton(canvas, paintbuttons);
		buttonMapSearch.drawButton(canvas, paintbuttons);
		buttonMapTimeline.drawButton(canvas, paintbuttons);
		buttonMapNext.drawButton(canvas, paintbuttons);
		buttonMapCalendar.drawButton(canvas, paintbuttons);
		buttonOptions.drawButton(canvas, paintbuttons);

		if (mapmanager.isBlegend())
			maplegend.draw(canvas);

		if (bLoadMapObjectsTaskrunning || interactivity.isLoading())
			loadingText(canvas);

		if (MainActivityHelperClass.isDemoVersion() && !MainActivityHelperClass.isInDemoRange())
			MainActivityHelperClass.demoMessage.draw(canvas, Color.RED, mapmanager.getiScreenWidth() / 2,
					mapmanager.getiScreenHeight() / 2.0f);
	}

	/**
	 * Continents, islands, lakes and, if chosen, today's borders. A shape not cached yet queues the
	 * first World cache of its kind that covers it: continents first, the others second.
	 */
	@SuppressWarnings("unchecked")
	private void drawWorld(Canvas canvas, boolean bShowBorders)
	{
		LRUCacheManager lru = LRUCacheManager.getInstance();
		for (MapDef mapdef : mapmanager.alWorldObjects)
		{
			if (!mapdef.sID.contains("frame") && ChronicaMap.mapdefVisible(mapdef))
			{
				Object object = lru.lrucache.get(mapdef.sID);
				if (object == null)
				{
					queueWorldCache(mapdef);
				} else
				{
					Cpath<Path> cpath = (Cpath<Path>) object;
					String sID = cpath.getSID();
					if (sID.contains("kontinen") || sID.contains("seen") || sID.contains("insel"))
						ChronicaMap.draw_world_path(canvas, cpath, paintworld);
					else if (sID.contains("grenzen") && bShowBorders)
						canvas.drawPath(cpath.path.androidpath, paintgrenzen);
				}
			}
		}
	}

	private void queueWorldCache(MapDef mapdef)
	{
		String sID = mapdef.sID;
		boolean bsearch = true;
		for (int i = 0; i < mapmanager.alThemeCacheIndex.size() && bsearch; i++)
		{
			ThemeCacheIndex tci = mapmanager.alThemeCacheIndex.get(i);
			String sName = tci.getIdentifier();
			boolean bsamekind = (sID.contains("inseln") && sName.startsWith("world_inseln"))
					|| (sID.contains("kontinente") && sName.startsWith("world_kontinente"))
					|| (sID.startsWith("seen") && sName.startsWith("world_seen"))
					|| (sID.startsWith("grenzen") && sName.startsWith("world_grenzen"));
			if (tci.getThemeName().equals("World") && bsamekind && tci.getMinX() < mapdef.fxmax
					&& tci.getMaxX() > mapdef.fxmin && tci.getMinY() < mapdef.fymax && tci.getMaxY() > mapdef.fymin)
			{
				if (!mapmanager.alLoadWorldCacheList.contains(tci) && !mapmanager.alLoadWorldCacheList_Prio2.contains(tci))
				{
					if (sName.startsWith("world_kontinente"))
						mapmanager.alLoadWorldCacheList.add(tci);
					else
						mapmanager.alLoadWorldCacheList_Prio2.add(tci);
				}
				bsearch = false;
			}
		}
	}

	/**
	 * Draws the themes shown at the current date. Themes not loaded yet go to the load list, themes
	 * whose cache is queued wait. The texts of all themes are drawn together at the end.
	 */
	private void drawThemes(Canvas canvas, ArrayList<Theme> altheme, List<Theme> alLoadThemelist,
			List<ThemeCacheIndex> alLoadCacheList, String sDrawType, boolean bShapes, boolean bTexts)
	{
		HistoryDate date = ActualDate.value();
		List<Theme> alDraw = ChronicaMap.themesToLoad(ChronicaMap.themesToDisplay(altheme, date, date),
				alLoadThemelist);
		List<MapDef> alMapTexts = new ArrayList<MapDef>();
		for (Theme theme : alDraw)
		{
			ThemeObjects themeobjects = ChronicaMap.getThemeObjects(theme);
			if (themeobjects != null && !isThemeInCacheList(theme.getThemeName(), alLoadCacheList))
			{
				if (bShapes)
					drawThemeShapes(canvas, themeobjects, theme.getThemeName(), sDrawType, alLoadCacheList);
				if (bTexts)
				{
					for (MapDef mapdef : themeobjects.alMapTexts)
					{
						if (ChronicaMap.mapdefVisible(mapdef, date, date))
							alMapTexts.add(mapdef);
					}
				}
			}
		}
		if (alMapTexts.size() > 0)
			drawTexts(canvas, alMapTexts, sDrawType, alLoadCacheList);
	}

	/**
	 * "Country" draws the filled areas and walls, "Overcountries" unions, outlines and lines,
	 * "Geo" the rivers. At the first visible shape not cached yet the theme's cache is queued and
	 * the rest of the theme waits.
	 */
	@SuppressWarnings("unchecked")
	private void drawThemeShapes(Canvas canvas, ThemeObjects themeobjects, String sTheme, String sDrawType,
			List<ThemeCacheIndex> alLoadCacheList)
	{
		LRUCacheManager lru = LRUCacheManager.getInstance();
		HistoryDate date = ActualDate.value();
		float fscale = mapmanager.getScalex();
		boolean bSelected = sTheme.equals(sSelectedTheme);
		boolean bContinue = true;
		for (int i = 0; i < themeobjects.alMapDefs.size() && bContinue; i++)
		{
			MapDef mapdef = themeobjects.alMapDefs.get(i);
			if (ChronicaMap.mapdefVisible(mapdef, date, date))
			{
				Object object = lru.lrucache.get(mapdef.sID);
				if (object == null)
				{
					add2themecachelist(sTheme, alLoadCacheList);
					bContinue = false;
				} else
				{
					Cpath<Path> cpath = (Cpath<Path>) object;
					if (sDrawType.equals("Geo"))
					{
						if (sTheme.contains("river"))
							ChronicaMap.draw_river(canvas, cpath, cpath.isBclosed() ? paintsea : paintriver);
					} else if (sDrawType.equals("Overcountries"))
					{
						if (sTheme.startsWith("union-"))
							ChronicaMap.draw_union(canvas, cpath, paintcountries, fscale, bSelected);
						else if (cpath.isBclosed() && cpath.getsFill().equals("none"))
							ChronicaMap.draw_path(canvas, cpath, paintcountries, fscale, bSelected);
						else if (!cpath.isBclosed())
						{
							if (sTheme.startsWith("traderoute-"))
								ChronicaMap.draw_traderoute(canvas, cpath, paintcountries, fscale, bSelected);
							else if (hasThemeSimpleLines(sTheme))
								ChronicaMap.draw_line(canvas, cpath, paintcountries, fscale, bSelected);
							else
								// the arrow head is 3 mm long on the screen
								ChronicaMap.draw_line_with_arrow(canvas, cpath, paintcountries, fscale, bSelected,
										WorldMapHelper.iPixelperCm * 0.3f);
						}
					} else
					{
						if (sTheme.equals("grossemauer") || sTheme.equals("limes"))
							ChronicaMap.draw_wall(canvas, cpath, paintwalls);
						else if (cpath.isBclosed() && !sTheme.startsWith("union-") && !cpath.getsFill().equals("none"))
							ChronicaMap.draw_path(canvas, cpath, paintcountries, fscale, bSelected);
					}
				}
			}
		}
	}

	/**
	 * These themes draw their lines without arrow heads.
	 */
	private boolean hasThemeSimpleLines(String sTheme)
	{
		for (String sPrefix : new String[] { "grossemauer", "limes", "reichsteilung", "rivers", "treatyOfParis1763" })
		{
			if (sTheme.startsWith(sPrefix))
				return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void drawTexts(Canvas canvas, List<MapDef> alMapTexts, String sDrawType,
			List<ThemeCacheIndex> alLoadCacheList)
	{
		LRUCacheManager lru = LRUCacheManager.getInstance();
		for (MapDef mapdef : alMapTexts)
		{
			Object object = lru.lrucache.get(mapdef.sID);
			if (object == null)
			{
				add2themecachelist(mapdef.sTheme, alLoadCacheList);
			} else if (!(sDrawType.equals("Geo") && mapdef.sTheme.contains("river")))
			{
				Ctext<Path> ctext = (Ctext<Path>) object;
				ChronicaMap.drawText(canvas, ctext, sDrawType.equals("Geo") ? paintriver : painttexts,
						appprop.isbEditTexts(), mapmanager.getScalex(), 0);
				if (mapmanager.isBlegend())
					maplegend.addLabel(ctext.getsText(), 255);
			}
		}
	}

	/**
	 * Queues the caches of the theme needed now that are not queued yet.
	 */
	private void add2themecachelist(String sTheme, List<ThemeCacheIndex> alLoadCacheList)
	{
		for (ThemeCacheIndex tci : mapmanager.alThemeCacheIndex)
		{
			if (tci.getThemeName().equalsIgnoreCase(sTheme) && !alLoadCacheList.contains(tci)
					&& toBeDisplayed(tci, ActualDate.value()))
				alLoadCacheList.add(tci);
		}
	}

	private boolean isThemeInCacheList(String sTheme, List<ThemeCacheIndex> alLoadCacheList)
	{
		for (ThemeCacheIndex tci : alLoadCacheList)
		{
			if (tci.getThemeName().equals(sTheme))
				return true;
		}
		return false;
	}

	/**
	 * A site shows from the scale given by its visibility on, in the years it exists, once its
	 * label is measured (setAllSiteLabelsDefault).
	 */
	private void drawSites(Canvas canvas, float fscale)
	{
		int iYear = ActualDate.getYear();
		for (Csite csite : mapmanager.alMapSites)
		{
			if (csite.getLabelposition() != null && fscale >= csite.getFvisibility() && csite.getiYearfrom() <= iYear
					&& csite.getiYearto() >= iYear && onScreen(csite.getFx(), csite.getFy(), csite.getFx(), csite.getFy()))
				ChronicaMap.draw_Site(canvas, csite, paintsites, false, mapmanager.isShowhistoricalnames(), true);
		}
	}

	/**
	 * The events of the last years before the current one get a free place for their box around
	 * their location, newest first; then they are drawn oldest first, so the newest lie on top.
	 */
	private void drawEvents(Canvas canvas, float fscale)
	{
		List<Event> events = HistoryData.getEvents();
		if (events.size() > 0)
		{
			int pointer = mapmanager.getiActualEventpointer();
			eventsonmapmanager.setEventbehaviour(fscale, ActualDate.getYear(),
					WorldMapHelper.minimalTextSizeEventTextinCM, WorldMapHelper.minimalPictureSizeEventinCM,
					WorldMapHelper.minimalAbstandEventText2LocationinCM);
			ArrayList<Integer> alShow = eventsonmapmanager.getEventsToShow(events, pointer, mapmanager);
			List<Integer> alPlaced = new ArrayList<Integer>();
			List<Bitmap> alBitmaps = new ArrayList<Bitmap>();
			for (int i : alShow)
			{
				Event event = events.get(i);
				Bitmap bm = null;
				if (!event.getsImage().equals("") && (fscale > SHOW_EVENT_PICTURE_SCALE || i == pointer))
					bm = LRUCacheManager.getInstance().getBitmap(appprop.getsImagesPath(), event.getsImage());
				event.setbShowPictureonMap(bm != null);
				alBitmaps.add(bm);
				eventsonmapmanager.freeSpace(event, alPlaced, events);
				alPlaced.add(i);
			}
			for (int j = alShow.size() - 1; j >= 0; j--)
			{
				int i = alShow.get(j);
				eventsonmapmanager.draw_Event(canvas, events.get(i), paintEventRect, paintEventText, alBitmaps.get(j),
						fscale, alBitmaps.get(j) != null, i == pointer, true, mapmanager);
			}
			alEventsOnScreen = alShow;
		}
	}

	/**
	 * Starts the background loading when objects are queued and it does not run yet.
	 */
	private void startBackgroundLoading()
	{
		boolean bWaitForMap = mapmanager.alLoadWorldCacheList.size() > 0
				|| mapmanager.alLoadWorldCacheList_Prio2.size() > 0 || mapmanager.alLoadThemelist.size() > 0
				|| mapmanager.alLoadThemeCacheList.size() > 0 || mapmanager.alLoadGeoThemelist.size() > 0
				|| mapmanager.alLoadGeoCacheList.size() > 0;
		if (bWaitForMap && !bLoadMapObjectsTaskrunning)
		{
			bLoadMapObjectsTaskrunning = true;
			new LoadMapObjectsTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void drawYearBar(Canvas canvas)
	{
		boolean bWW2 = appprop.getsAppType().startsWith("WW2");
		yearbar.setDimension(mapmanager.getiScreenWidth(), Layouts.getYearBarHeighinPixel(),
				calculateYearRange(ActualDate.getYear(), bWW2), WorldMapHelper.iPixelperCm * 0.6f);
		yearbar.setYear(ActualDate.value());
		yearbar.draw(1f, bWW2, canvas);
	}

	/**
	 * Years the year bar shows, by linear interpolation within the epoch of the year. Example:
	 * 1900 lies in 1800..2100 and gives (100 × -250) / 300 + 300 = 217. WW2 versions show 2 years.
	 */
	private int calculateYearRange(int iYear, boolean bWW2)
	{
		if (bWW2)
			return 2;
		int yearFrom, yearTo, rangeFrom, rangeTo;
		if (iYear < -2000 || iYear >= 2100)
		{
			yearFrom = -10000;
			yearTo = -2000;
			rangeFrom = 2000;
			rangeTo = 1200;
		} else if (iYear < 0)
		{
			yearFrom = -2000;
			yearTo = 0;
			rangeFrom = 1200;
			rangeTo = 800;
		} else if (iYear < 1000)
		{
			yearFrom = 0;
			yearTo = 1000;
			rangeFrom = 800;
			rangeTo = 500;
		} else if (iYear < 1800)
		{
			yearFrom = 1000;
			yearTo = 1800;
			rangeFrom = 500;
			rangeTo = 300;
		} else
		{
			yearFrom = 1800;
			yearTo = 2100;
			rangeFrom = 300;
			rangeTo = 50;
		}
		return (iYear - yearFrom) * (rangeTo - rangeFrom) / (yearTo - yearFrom) + rangeFrom;
	}

	/**
	 * The current date in a small box below the middle of the year bar.
	 */
	private void drawSmallDate(Canvas canvas)
	{
		String sDate = ActualDate.value().getDateLabelFull(appprop.getsAppLanguage());
		float fTextsize = WorldMapHelper.fTextsizeDatumanzeigeganzoben;
		paintdate.setTextSize(fTextsize);
		float fWidth = Math.max(WorldMapHelper.iBreitekleinesDatumoben, paintdate.measureText(sDate)) + fTextsize / 2;
		float fx = mapmanager.getiScreenWidth() / 2f;
		float fy = Layouts.getYearBarHeighinPixel();
		paintdate.setColor(Layouts.yearLabel);
		paintdate.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(fx - fWidth / 2, fy, fx + fWidth / 2, fy + fTextsize * 1.4f), 6, 6, paintdate);
		paintdate.setColor(Color.BLACK);
		paintdate.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(sDate, fx, fy + fTextsize * 1.1f, paintdate);
	}

	private void loadingText(Canvas canvas)
	{
		float fx = mapmanager.getiScreenWidth() / 2f;
		float fy = mapmanager.getiScreenHeight() / 2f;
		paintstatus.setColor(Color.RED);
		paintstatus.setAlpha(100);
		paintstatus.setTextAlign(Paint.Align.CENTER);
		paintstatus.setTextSize(WorldMapHelper.iPixelperCm);
		canvas.drawText("Loading", fx, fy, paintstatus);
		paintstatus.setTextSize(WorldMapHelper.iPixelperCm * 0.25f);
		canvas.drawText(sLoadStatus, fx, fy + WorldMapHelper.iPixelperCm * 0.5f, paintstatus);
	}

	/**
	 * Records the start of a drag and shows the pressed button. Returning true keeps the gesture
	 * coming to this view.
	 */
	public boolean onDown(MotionEvent me)
	{
		startX = me.getRawX();
		startY = me.getRawY();
		ViewHelper.checkActivateButtons((int) me.getX(), (int) me.getY(), new TimeLineButton[] { buttonMapPrevious,
				buttonMapSearch, buttonMapTimeline, buttonMapNext, buttonMapCalendar, buttonOptions });
		invalidate();
		return true;
	}

	/**
	 * Dragging with one finger moves the map once it has gone MINIMUM_SCROLL pixels; pinching with
	 * two zooms it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !yearandselector.isDateSelectionMode())
		{
			float x = event.getRawX();
			float y = event.getRawY();
			if (mapismoving || Math.abs(x - startX) > MINIMUM_SCROLL || Math.abs(y - startY) > MINIMUM_SCROLL)
			{
				mapismoving = true;
				if (!bzooming)
				{
					quickTextViewerInterface.hideQuickTextViewer();
					moveMap(x, y);
				}
			}
		}
		// Both detectors see every event; the taps are evaluated before the flags are reset.
		mScaleDetector.onTouchEvent(event);
		boolean bresult = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			if (timescroller != null)
			{
				timescroller.stop();
				timescroller = null;
				centerToEvent(mapmanager.getActualEvent());
			}
			releaseButtons();
			mapismoving = false;
			bzooming = false;
			invalidate();
		}
		return bresult;
	}

	/**
	 * The map follows the finger: moving right shows what lies further left. An axis stops where
	 * the edge of the map would come into view.
	 */
	private void moveMap(float x, float y)
	{
		float fXmove = x - startX;
		float fYmove = y - startY;
		boolean bxlimit = (fXmove < 0 && mapmanager.screenXMax >= MAX_MAP_SIZE) || (fXmove > 0 && mapmanager.screenXMin <= 0);
		boolean bylimit = (fYmove < 0 && mapmanager.iscreen_ymax >= MAX_MAP_SIZE)
				|| (fYmove > 0 && mapmanager.iscreen_ymin <= 0);
		int imovex = bxlimit ? 0 : (int) (fXmove / mapmanager.getScalex());
		int imovey = bylimit ? 0 : (int) (fYmove / mapmanager.getScaley());
		mapmanager.setItranslatex(mapmanager.getItranslatex() + imovex);
		mapmanager.setItranslatey(mapmanager.getItranslatey() + imovey);
		mapmanager.setscreencoords();
		// The part of the movement smaller than a map unit stays for the next move.
		startX = bxlimit ? x : startX + imovex * mapmanager.getScalex();
		startY = bylimit ? y : startY + imovey * mapmanager.getScaley();
		invalidate();
	}

	private void releaseButtons()
	{
		buttonMapPrevious.release();
		buttonMapSearch.release();
		buttonMapTimeline.release();
		buttonMapNext.release();
		buttonMapCalendar.release();
		buttonOptions.release();
	}

	/**
	 * The order is year bar, buttons, then the map: in the edit mode a site, else an event box, a
	 * line or country. A tap on nothing clears the selection.
	 */
	public boolean onSingleTapUp(MotionEvent me)
	{
		int x = (int) me.getX();
		int y = (int) me.getY();

		if (yearBarPressed(x, y) || checkButtons(x, y))
		{
			quickTextViewerInterface.hideQuickTextViewer();
		} else if (!yearandselector.isDateSelectionMode())
		{
			float fmapx = x / mapmanager.getScalex() - mapmanager.getItranslatex();
			float fmapy = y / mapmanager.getScaley() - mapmanager.getItranslatey();
			boolean bhandled = appprop.isbEditCities() && editSiteLabel(fmapx, fmapy);
			if (!bhandled && optionHandler.getMapOptions().isShowEvents())
				bhandled = eventClicked(fmapx, fmapy, me);
			if (!bhandled)
				bhandled = countryClicked(fmapx, fmapy, me);
			if (!bhandled)
			{
				sSelectedTheme = null;
				lastselectedEvent = null;
				quickTextViewerInterface.hideQuickTextViewer();
			}
		}
		invalidate();
		return true;
	}

	private boolean yearBarPressed(int x, int y)
	{
		if (yearbar.istouched(x, y))
		{
			ActualDate.setDate(HistoryDate.getHistoryDateFromDayId(yearbar.itimescaladatemarker));
			mapmanager.gotoEventIndex(ActualDate.value());
			return true;
		}
		return false;
	}

	private boolean checkButtons(int x, int y)
	{
		if (yearandselector.isDateSelectionMode())
			return handleDateSelection(x, y);

		if (buttonMapPrevious.istouched(x, y))
		{
			previousnext(false);
			return true;
		}
		if (buttonMapNext.istouched(x, y))
		{
			previousnext(true);
			return true;
		}
		if (buttonMapSearch.istouched(x, y))
		{
			interactivity.interact("showsearchdialog", null);
			return true;
		}
		if (buttonMapTimeline.istouched(x, y))
		{
			List<Object> parms = new ArrayList<Object>();
			parms.add(ActualDate.getYear());
			parms.add(ActualDate.getMonth());
			parms.add(ActualDate.getDay());
			interactivity.interact("switchToTimeline", parms);
			return true;
		}
		if (buttonOptions.istouched(x, y))
		{
			new MapOptionDialog(context, (OptionDialogPostProcess) context, optionHandler).showDialog();
			return true;
		}
		if (buttonMapCalendar.istouched(x, y))
		{
			yearandselector.setDateSelectionMode(true);
			return true;
		}
		return false;
	}

	/**
	 * A step button changes the date within the years of the app and moves to the event nearest to
	 * it; any other tap closes the selector.
	 */
	private boolean handleDateSelection(int x, int y)
	{
		String sWhattouched = yearandselector.buttontouched(x, y);
		HistoryDate date = ActualDate.value();
		if (sWhattouched.equals("Monthplus"))
			date.addMonth();
		else if (sWhattouched.equals("Monthminus"))
			date.minusMonth();
		else if (sWhattouched.equals("Yearplus"))
			date.addYear();
		else if (sWhattouched.equals("Yearminus"))
			date.minusYear();
		else if (sWhattouched.equals("Decadeplus"))
			date.add10Year();
		else if (sWhattouched.equals("Decademinus"))
			date.minus10Year();
		else if (sWhattouched.equals("Centuryplus"))
			date.add100Year();
		else if (sWhattouched.equals("Centuryminus"))
			date.minus100Year();
		else if (sWhattouched.equals("Milleniumplus"))
			date.add1000Year();
		else if (sWhattouched.equals("Milleniumminus"))
			date.minus1000Year();

		if (sWhattouched.equals(""))
		{
			yearandselector.setDateSelectionMode(false);
		} else
		{
			if (ActualDate.getYear() > appprop.getiYearto())
				ActualDate.setYear(appprop.getiYearto());
			if (ActualDate.getYear() < appprop.getiYearfrom())
				ActualDate.setYear(appprop.getiYearfrom());
			mapmanager.gotoEventIndex(ActualDate.value());
		}
		return true;
	}

	/**
	 * Goes to the next or previous event and centres it. A change of the map that comes before the
	 * new date stops the step there.
	 */
	private void previousnext(boolean bforward)
	{
		HistoryDate hdMapchange = ChronicaMap.getMapChange(mapmanager.alThemes, ActualDate.value(), bforward);
		if (bforward)
			mapmanager.nextEvent();
		else
			mapmanager.previousEvent();

		if (hdMapchange != null && (bforward ? hdMapchange.isLessThen(ActualDate.value())
				: hdMapchange.isGreaterThen(ActualDate.value())))
		{
			ActualDate.setDate(hdMapchange);
			mapmanager.gotoEventIndex(ActualDate.value());
		} else
		{
			centerToEvent(mapmanager.getActualEvent());
		}
		lastselectedEvent = null;
	}

	/**
	 * The first event box of the last frame under the point is the newest there. A first tap shows
	 * its quick text, a second one opens its article, or the purchase offer when it is not part of
	 * the content.
	 */
	private boolean eventClicked(float fmapx, float fmapy, MotionEvent me)
	{
		Event eventclicked = null;
		for (int i = 0; i < alEventsOnScreen.size() && eventclicked == null; i++)
		{
			Event event = HistoryData.getEvent(alEventsOnScreen.get(i));
			LabelPosition lp = event.getLabelposition();
			// a picture is drawn twice the size of the box it is placed with, around its middle
			float fHalf = event.isbShowPictureonMap() ? 1f : 0.5f;
			if (lp != null && EventsOnMapManager.pointinsquare(lp.getfXKastenMitte() - lp.getfKastenWidth() * fHalf,
					lp.getfYKastenMitte() - lp.getfKastenHeight() * fHalf, lp.getfXKastenMitte() + lp.getfKastenWidth() * fHalf,
					lp.getfYKastenMitte() + lp.getfKastenHeight() * fHalf, fmapx, fmapy))
				eventclicked = event;
		}
		if (eventclicked == null)
			return false;

		sSelectedTheme = null;
		if (eventclicked == lastselectedEvent)
		{
			List<Object> parms = new ArrayList<Object>();
			if (eventclicked.isBclickable())
			{
				parms.add(eventclicked);
				interactivity.interact("Eventdoubleclicked_inWorldMap", parms);
			} else
			{
				parms.add(Boolean.TRUE);
				interactivity.interact("showPurchaseAlertBox", parms);
			}
		} else if (OptionHandler.isShowQuicktext())
		{
			quickTextViewerInterface.showWikiQuickText(eventclicked, me, ViewType.WORLDMAP);
		}
		lastselectedEvent = eventclicked;
		return true;
	}

	/**
	 * Finds the shapes of the themes shown under the point, in map units: a line within 2 mm wins,
	 * else the smallest area that contains the point. A first tap selects its theme and shows the
	 * quick text with the theme's names, a second one opens the theme.
	 */
	@SuppressWarnings("unchecked")
	private boolean countryClicked(float fmapx, float fmapy, MotionEvent me)
	{
		LRUCacheManager lru = LRUCacheManager.getInstance();
		HistoryDate date = ActualDate.value();
		FloatPoint fpoint = new FloatPoint(fmapx, fmapy);
		float fMaxDistance = WorldMapHelper.iPixelperCm * 0.2f / mapmanager.getScalex();
		MapDef mapdefLine = null, mapdefArea = null;
		Theme themeLine = null, themeArea = null;
		float fSmallestArea = -1;

		for (Theme theme : mapmanager.alThemes)
		{
			ThemeObjects themeobjects = ChronicaMap.getThemeObjects(theme);
			if (themeobjects != null && themeToBeDisplayed(theme, date))
			{
				for (MapDef mapdef : themeobjects.alMapDefs)
				{
					Object object = lru.lrucache.get(mapdef.sID);
					if (object != null && ChronicaMap.mapdefVisible(mapdef, date, date))
					{
						Cpath<Path> cpath = (Cpath<Path>) object;
						if (cpath.isBclosed())
						{
							float fArea = (mapdef.fxmax - mapdef.fxmin) * (mapdef.fymax - mapdef.fymin);
							if ((fSmallestArea == -1 || fArea < fSmallestArea)
									&& GeometryFunctions.checkPathRegiotouched(cpath, fmapx, fmapy))
							{
								mapdefArea = mapdef;
								themeArea = theme;
								fSmallestArea = fArea;
							}
						} else if (mapdefLine == null && !theme.getThemeName().startsWith("rivers"))
						{
							double dDistance = GeometryFunctions.distancePathPoint(cpath.path.androidpath, fpoint,
									fMaxDistance);
							if (dDistance >= 0 && dDistance < fMaxDistance)
							{
								mapdefLine = mapdef;
								themeLine = theme;
							}
						}
					}
				}
			}
		}

		MapDef mapdef = (mapdefLine != null) ? mapdefLine : mapdefArea;
		Theme theme = (mapdefLine != null) ? themeLine : themeArea;
		if (mapdef == null)
			return false;

		List<MapDef> alMapDefs = new ArrayList<MapDef>();
		alMapDefs.add(mapdef);
		lastselectedEvent = null;
		if (theme.getThemeName().equals(sSelectedTheme))
		{
			quickTextViewerInterface.countryDoubleClicked(alMapDefs, me);
		} else
		{
			sSelectedTheme = theme.getThemeName();
			if (OptionHandler.isShowQuicktext())
				quickTextViewerInterface.showWikiQuickTextForCountry(alMapDefs,
						WorldMapHelper.compactCountryLabelForTitle(getThemeNames(theme, date)), me);
		}
		return true;
	}

	/**
	 * The names the theme has at the date, also where they lie off the screen, or the theme name
	 * when none is loaded.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getThemeNames(Theme theme, HistoryDate date)
	{
		List<String> alNames = new ArrayList<String>();
		int iDayId = date.getDayId();
		for (MapDef mapdef : ChronicaMap.getThemeObjects(theme).alMapTexts)
		{
			Object object = LRUCacheManager.getInstance().lrucache.get(mapdef.sID);
			if (object != null && mapdef.getDateFrom().getDayId() <= iDayId && mapdef.getDateTo().getDayId() >= iDayId)
			{
				String sName = ((Ctext<Path>) object).getsText();
				if (!alNames.contains(sName))
					alNames.add(sName);
			}
		}
		if (alNames.size() == 0)
			alNames.add(theme.getThemeName());
		return alNames;
	}

	/**
	 * Edit mode: a tap on a site moves its label to the next position and saves that as a
	 * correction.
	 */
	private boolean editSiteLabel(float fmapx, float fmapy)
	{
		for (Csite csite : mapmanager.alMapSites)
		{
			float fSize = (csite.getLabelposition() == null) ? 0 : csite.getLabelposition().getfTextsizeinPixel();
			if (Math.abs(csite.getFx() - fmapx) < fSize && Math.abs(csite.getFy() - fmapy) < fSize)
			{
				int iPos = (Arrays.asList(LABELPOSITIONS).indexOf(csite.getsLabelPos()) + 1) % LABELPOSITIONS.length;
				csite.setsLabelPos(LABELPOSITIONS[iPos]);
				csite.setLabelpositionProperties(fSize, paintsites, mapmanager.isShowhistoricalnames(), new Rect());
				mapmanager.alCorrections.add(new Correction("labelposition", csite.getsSitename(), csite.getsLabelPos(), ""));
				DatabaseFunctions.saveCorrection("labelposition", csite.getsSitename(), csite.getsLabelPos(), "");
				return true;
			}
		}
		return false;
	}

	/**
	 * Holding previous or next runs through the events until the finger is lifted. In the edit
	 * mode holding search mails the corrections.
	 */
	@Override
	public void onLongPress(MotionEvent me)
	{
		int x = (int) me.getX();
		int y = (int) me.getY();
		if (buttonMapNext.istouched(x, y) || buttonMapPrevious.istouched(x, y))
		{
			timescroller = new Timescroller(this, mapmanager);
			if (buttonMapNext.istouched(x, y))
				timescroller.go_up();
			else
				timescroller.go_down();
			timescroller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if (appprop.isbEditCities() && buttonMapSearch.istouched(x, y))
		{
			List<Object> parms = new ArrayList<Object>();
			parms.add(DatabaseFunctions.getCorrectionasText());
			interactivity.interact("sendEmail", parms);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	/**
	 * Pinching zooms around the centre of the screen, between scale 1 and 9; the site labels are
	 * sized anew when the fingers leave.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			bzooming = true;
			int iXCenter = mapmanager.getiXCenter();
			int iYCenter = mapmanager.getiYCenter();
			float fscale = Math.max(1f, Math.min(mapmanager.getScalex() * detector.getScaleFactor(), 9.0f));
			mapmanager.setScalex(fscale);
			mapmanager.setScaley(fscale);
			mapmanager.centerTo(iXCenter, iYCenter);
			invalidate();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			setAllSiteLabelsDefault();
			invalidate();
		}
	}
}
