/*
 * Loads the app's history data from SQLite into the static HistoryData and MapData holders on a
 * background thread, and reports progress to a LoadProgressDialog through loadHandler.
 * loadHistoryData is the entry point. It shows the dialog, then starts a thread that clears old
 * data and tries the timeline cache. If the cache does not load, it reads groups, events and
 * phases from the database, arranges the timeline and may write a new cache. It then loads map
 * tables, summary events and the merged chronology list, and validates the events. Progress
 * messages are Bundles keyed "status", "changebackground", "TitleText" or "SmallText". The load
 * ends with a "finish" or "wrongcache" status that the handler acts on.
 */
package ixmetec.chronicbrowser.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.LoadDataActivity;
import ixmetec.chronicbrowser.LoadProgressDialog;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.caching.TimelineCacheService;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.DbToPhaseTransformer;
import ixmetec.chronicbrowser.helpers.EventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.FileHelper;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.MarkUseCacheService;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.helpers.MyRgbColor;
import ixmetec.chronicbrowser.helpers.PhaseSpaceCalculator;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.helpers.ValidationService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.model.WikiReference;
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE;
import ixmetec.chronicbrowser.summaryeventsfetcher.SummaryEventFetcher;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerService;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.ChronicaMap;
import ixmetec.chronicbrowser.worldmap.Correction;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.chronicbrowser.worldmap.MapPoint;
import ixmetec.chronicbrowser.worldmap.Site;
import ixmetec.chronicbrowser.worldmap.SiteCreator;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

/**
 * Collaborators are built once in the constructor. timelineCacheService and progressDialog are
 * only set by loadHistoryData.
 */
public class DataLoaderService {

    /**
     * Table name used in the summary event query built by getSqlSummaryEventData.
     */
    public static final String SUMMARYEVENTS_TABLE = "summaryevents";
    /**
     * Log tag for the steps of loadHistoryData.
     */
    public static final String LOAD_HISTORY_DATA = "loadHistoryData";
    /**
     * Event table that the timeline query reads and that hasLatLongFields inspects for a lat
     * column.
     */
    private static final String HISTORY_EVENTS = "historyevents";
    private final DatabaseFunctions databaseFunctions;
    private final MapData mapData;
    private final TimelinePositionHelper timelinePositionHelper;
    private final TimelineArrangerService timelineArrangerService;
    private final SummaryEventsLoader summaryEventsLoader;
    /**
     * Created in loadHistoryData. The handler and getEventsFromSql dereference it, so
     * loadHistoryData must run before either of them.
     */
    LoadProgressDialog progressDialog;
    /**
     * getEventsFromSql picks a random background from 0 to this value minus one, so 0 to 19 with
     * the default value.
     */
    static int iAnzahlHintergrundbilderDialog = 20;
    /**
     * For WWII builds, getEventsFromSql adds this range on top of the previous count, giving
     * backgrounds 20 to 34 with the defaults.
     */
    static int iAnzahlHintergrundbilderDialogWW2 = 15;
    private VersionService versionService;
    private Resources resources;
    private MapEventManager mapEventManager;
    private ConvertCoords convertCoords;
    private DatabaseService databaseService;
    private Context context;
    private ChronicaApplication chronicaApplication;
    private TimelineCacheService timelineCacheService;
    private AppProperties appprop;
    private SiteCreator siteCreator;


    /**
     * The context is later cast to Activity and LoadDataActivity, and its application context to
     * ChronicaApplication, so it must be an activity of that type. The single
     * timelinePositionHelper is shared by both space calculators, the arranger and the
     * ValidationService built at the end of loading.
     */
    public DataLoaderService(Context context, DatabaseService databaseService, AppProperties appprop, VersionService versionService, Resources resources, MapEventManager mapEventManager) {
        this.appprop = appprop;
        this.versionService = versionService;
        this.resources = resources;
        this.mapEventManager = mapEventManager;
        // Converts event latitude and longitude to map pixel points in createEventFromCursor.
        convertCoords = new ConvertCoords(1.0);
        this.databaseService = databaseService;
        this.databaseFunctions = new DatabaseFunctions(context, databaseService, appprop);
        this.mapData = MapData.getInstance();
        this.context = context;
        this.chronicaApplication = (ChronicaApplication) context.getApplicationContext();
        // The zoom markers come from the app properties, and the timeline density starts at
        // NORMAL.
        timelinePositionHelper = new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), TIMELINEDENSITY.NORMAL);
        timelineArrangerService = new TimelineArrangerService(new PhaseSpaceCalculator(timelinePositionHelper, appprop.getTimelineArrangerConfig()), new EventSpaceCalculator(timelinePositionHelper, appprop.getTimelineArrangerConfig()), timelinePositionHelper);
        summaryEventsLoader = new SummaryEventsLoader(context, appprop);
        siteCreator = new SiteCreator(resources);
    }

    /**
     * True only when the device is online and runs API level 24 or higher.
     */
    public static boolean canSummaryEventsBeFetchedFromWeb() {
        return (OnlineChecker.isOnline() && Build.VERSION.SDK_INT >= 24);
    }

    /**
     * Builds one Event from the current row of the union query in createUnionSqlStatement. Most
     * columns are read by name. Columns 7, 8 and 9 are read by position, and they are the type
     * literal, the display flag and the phase in all three selects of the union.
     */
    private Event createEventFromCursor(Cursor c) {
        Event event = new Event();
        event.setWikiId(getString(c, "wikiid"));
        event.setWikiUrl(getString(c, "wikiurl"));
        // Underscores in stored titles become spaces, so "Battle_of_X" displays as "Battle of X".
        event.setTitle(getString(c, "title").replace("_", " "));
        String image = getString(c, "image");
        int year = getInt(c, "year");
        int month = getInt(c, "month");
        int day = getInt(c, "day");
        String sCategory = getString(c, "category");
        String sGroup = getString(c, "grouptext");
        String sPrecision = getString(c, "precision");
        // The lat, long and locationprecision columns are read only in map builds. In builds
        // without the map, the event keeps whatever coordinates Event starts with.
        if (VersionService.hasMap()) {
            float flat = c.getFloat(c.getColumnIndex("lat"));
            float flong = c.getFloat(c.getColumnIndex("long"));
            String slocationprecision = getString(c,"locationprecision");
            if (slocationprecision==null) slocationprecision="";
            event.setFlat(flat);
            event.setFlong(flong);
            event.setsLocationPrecision(slocationprecision);
            // rowid is 0 for rows from the historydata and summaryevents selects, and the real row
            // id for history events.
            event.setRowid(c.getLong(c.getColumnIndex("rowid")));
        }

        if (sCategory == null) sCategory = "";
        if (sGroup == null) sGroup = "";
        if (image == null) image = "";
        if (sPrecision == null) sPrecision = "";

        event.setCategory(sCategory);
        event.setGroupName(sGroup);

        // Only the exact text "ungenau" gives precision 2. Any other value, including a missing
        // one, gives 1.
        if (sPrecision.equals("ungenau")) {
            event.setPrecision(2);
        } else {
            event.setPrecision(1);
        }

        // An empty or "0" image lets imageCorrections supply a fixed file for two known wikiids.
        // Other events are left without an image set here.
        if (image.equals("") || image.equals("0")) {
            imageCorrections(getString(c, "wikiid"), event);
        } else {
            event.setImage(image);
        }
        // Months above 12 are reset to 0 before the date is set, so a stored 13 becomes 0.
        if (month > 12) {
            month = 0;
        }
        event.getEventDate().setDate(year, month, day);
        // The type literal is 1 only in the history events select, which makes those rows
        // REALEVENT. The literal 2 in the historydata and summary selects makes those rows
        // OVERVIEW.
        event.setEventType((c.getInt(7) == 1) ? EventType.REALEVENT : EventType.OVERVIEW);
        event.setDisplayed(c.getInt(8));
        String sphase = c.getString(9);
        if (sphase == null) sphase = "";
        event.setPhase(sphase);
        // Events that belong to a phase are flagged to show their picture on the map.
        if (!sphase.equals("")) {
            event.setShowPictureOnMap(true);
        }

        // In the demo version, events are clickable only for years 1600 through 1800. For example,
        // 1599 is not clickable and 1800 is.
        if (VersionService.isDemoVersion()) {
            if (event.getYear() < 1600 || event.getYear() > 1800) {
                event.setClickable(false);
            } else {
                event.setClickable(true);
            }
        } else {
            event.setClickable(true);
        }
        // A 0/0 or 99999/99999 coordinate pair means no location, and the event gets
        // MapPoint(-1,-1). Otherwise longitude is used as x and latitude as y for the pixel
        // conversion.
        if ((event.getFlat() == 0 && event.getFlong() == 0) || (event.getFlat() == 99999 && event.getFlong() == 99999)) {
            event.setPosition(new MapPoint(-1, -1));
        } else {
            event.setPosition(convertCoords.fromCoordinatesToPixel(new FloatPoint(event.getFlong(), event.getFlat())));
        }


        return event;
    }

    /**
     * Builds map events from HistoryData's current event list, so it has to run after the events
     * are loaded.
     */
    private void createMapEvents() {
        MessageHandlerHelper.sendMessagetoHandler(loadHandler, "create map events ...", "status");
        mapData.setMapEvents(mapEventManager.getMapEvents(HistoryData.getEvents()));
    }

    /**
     * The selects joined here all produce the same 17 columns in the same order, so UNION can line
     * them up. UNION also drops duplicate rows. The order by at the end of the history events
     * select sorts the whole combined result, while its year filter applies only to history
     * events.
     */
    private String createUnionSqlStatement(int iYearFrom, int iYearTo, String shiftfield, boolean hasLatLongFields) {
        String sql;
        if (summaryTableExist()) {
            sql = getSqlSummaryData() + " " +
                    "union" +
                    getSqlHistoryEvents(iYearFrom, iYearTo, shiftfield, hasLatLongFields);
        } else {
            sql = getSqlHistoryData() +
                    " union" +
                    getSqlHistoryEvents(iYearFrom, iYearTo, shiftfield, hasLatLongFields);
        }
        Log.v("createUnion_sql", sql);
        return sql;
    }

    /**
     * Returns false, which drops the event, for year-0 events whose title matches one of four
     * patterns. In every other case it returns the incoming flag unchanged. Two of the patterns
     * also reset the event's date.
     */
    private boolean dateCorrections(Event event, boolean bAddEvent) {
        int year = event.getYear();

        if (event.getTitle().contains("Ludwig")) {
            if (year == 0) {
                bAddEvent = false;
            }
        }
        if (event.getTitle().contains("Nikephoros")) {
            if (year == 0) {
                event.getEventDate().setDate(757, event.getMonth(), event.getDay());
                bAddEvent = false;
            }
        }
        if (event.getTitle().startsWith("Theudebert")) {
            if (year == 0) {
                bAddEvent = false;
            }
        }
        if (event.getTitle().startsWith("Weberaufstand")) {
            if (year == 0) {
                event.getEventDate().setDate(1844, 6, 4);
                bAddEvent = false;
            }
        }
        return bAddEvent;
    }

    /**
     * Returns the row count and leaves the cursor on the first row, which the caller's loop relies
     * on.
     */
    private int getCount(Cursor c) {
        c.moveToLast();
        int iCount = c.getCount();
        c.moveToFirst();
        return iCount;
    }

    /**
     * Runs the query on the read connection and converts each row with createEventFromCursor,
     * keeping the rows that dateCorrections accepts. It posts a random background change every
     * 2000 rows and a percentage every 5 rows. The percentage is truncated, so row 250 of 1000
     * shows "25 %". An empty result skips the loop, so the count is never divided by.
     */
    private List<Event> getEventsFromSql(Handler loadHandler, String sql) {

        List<Event> alEvents = new ArrayList<>();

        SQLiteDatabase db = databaseService.getConnectionRead();
        Cursor c = db.rawQuery(sql, null);

        int iAnzahl = getCount(c);

        c.moveToFirst();
        int i = 0;
        while (!c.isAfterLast()) {

            Event event = createEventFromCursor(c);
            boolean bAddEvent = true;
            bAddEvent = dateCorrections(event, bAddEvent);
            if (bAddEvent) {
                alEvents.add(event);
            }
            i = i + 1;
            if (i % 2000 == 0) {
                Message textchanged = new Message();
                Bundle spb = new Bundle();

                // WWII builds pick backgrounds above the normal range, from 20 to 34 with the
                // defaults. Other builds pick from 0 to 19.
                if (VersionService.isWWII()) {
                    spb.putString("changebackground", "progress__" + (iAnzahlHintergrundbilderDialog + new Random().nextInt(iAnzahlHintergrundbilderDialogWW2)));
                } else {
                    spb.putString("changebackground", "progress__" + (new Random().nextInt(iAnzahlHintergrundbilderDialog)));
                }

                textchanged.setData(spb);
                loadHandler.sendMessage(textchanged);
            }
            if (i % 5 == 0) {
                Message textchanged = new Message();
                Bundle spb = new Bundle();

                spb.putString("status", String.valueOf((int) (((float) i / (float) iAnzahl) * 100.0f) + " %"));

                textchanged.setData(spb);
                loadHandler.sendMessage(textchanged);
            }


            // Checked after each row. When the dialog's isBtransef() reports false, the activity
            // is finished and the process is killed in the middle of the loop.
            if (progressDialog.isBtransef() == false) {
                ((Activity) context).finish();
                Process.killProcess(Process.myPid());
            }
            c.moveToNext();
        }
        c.close();

        return alEvents;

    }

    /**
     * The shift uses integer division. For rowid 7 the shifted year is year - 1 + 3, so an event
     * stored in 1500 is loaded as 1502. Events sharing a year therefore get different years, and
     * the outer year filter applies to the shifted value.
     */
    private List<Event> getEventsfromDBTimeline(int iYearFrom, int iYearTo, Handler loadHandler) {

        String shiftfield = " (year-(rowid/5)+(rowid/2)) ";  // spread events with the same year

        boolean hasLatLongFields = hasLatLongFields();

        String sql = createUnionSqlStatement(iYearFrom, iYearTo, shiftfield, hasLatLongFields);
        List<Event> alEvents = getEventsFromSql(loadHandler, sql);
        return alEvents;
    }

    private int getInt(Cursor c, String colname) {
        return c.getInt(c.getColumnIndex(colname));
    }

    /**
     * When the lat, long and locationprecision columns are absent, zero and empty placeholders
     * keep the column count at 17 so the union still matches.
     */
    private String getLatLong(boolean hasLatLongFields) {
        return hasLatLongFields ? ",lat,long,locationprecision" :
                ",0 lat, 0 long, '' locationprecision";
    }

    /**
     * Column positions follow the select in loadThemes. An end year of 2015 or later becomes 2100,
     * so 2016 maps to 2100 and 2014 stays 2014. The joined wikireference fills both the wiki id
     * and the wiki url.
     */
    private Theme getNewTheme(Cursor c2) {
        String theme = c2.getString(0);
        int yearfrom = c2.getInt(1);
        int yearto = c2.getInt(2);
        int iXmin = c2.getInt(3);
        int iXmax = c2.getInt(4);
        int iYmin = c2.getInt(5);
        int iYmax = c2.getInt(6);
        int monthfrom = c2.getInt(7);
        int monthto = c2.getInt(8);
        int dayfrom = c2.getInt(9);
        int dayto = c2.getInt(10);
        String wikiref = c2.getString(11);
        Theme themeObject = new Theme();
        themeObject.setThemeName(theme);
        themeObject.setWikiId(wikiref);
        themeObject.setWikiUrl(wikiref);
        themeObject.setHistoryDateRange(new HistoryDateRange(new HistoryDate(yearfrom, monthfrom, dayfrom), new HistoryDate(yearto >= 2015 ? 2100 : yearto, monthto, dayto)));
        themeObject.setMinX(iXmin);
        themeObject.setMaxX(iXmax);
        themeObject.setMinY(iYmin);
        themeObject.setMaxY(iYmax);
        return themeObject;
    }

    private Phase getPhase(String group, MyRgbColor color, Cursor c2) {
        Phase phase = new Phase();
        // 1=year, 2=month, 3=day, 4=year_to, 5=month_to, 6=day_to, 7=title, 8=image, 9=precision
        // 10=wikiid, 11=category, 12=image, 13=wikiurl.
        String vfrom = c2.getString(1);
        String mfrom = c2.getString(2);
        String dfrom = c2.getString(3);
        String vto = c2.getString(4);
        String mto = c2.getString(5);
        String dto = c2.getString(6);
        String title = c2.getString(7);
        String precision = c2.getString(9);
        String category = c2.getString(11);
        String image2 = c2.getString(12);
        String wikiUrl = c2.getString(13);

        // Empty date parts become "0" before parsing. Non-numeric text would make Integer.valueOf
        // throw NumberFormatException.
        if (vfrom.equals("")) vfrom = "0";
        if (mfrom.equals("")) mfrom = "0";
        if (dfrom.equals("")) dfrom = "0";
        phase.getDateFrom().setDate(Integer.valueOf(vfrom).intValue(), Integer.valueOf(mfrom).intValue(), Integer.valueOf(dfrom).intValue());
        if (vto.equals("")) vto = "0";
        if (mto.equals("")) mto = "0";
        if (dto.equals("")) dto = "0";
        phase.getDateTo().setDate(Integer.valueOf(vto).intValue(), Integer.valueOf(mto).intValue(), Integer.valueOf(dto).intValue());
        phase.setTitle(title);
        phase.setWikiId(c2.getString(10));
        phase.setWikiUrl(wikiUrl);
        phase.setsCategory(category);
        phase.setGroupName(group);
        // The three color components are packed into one ARGB int with Color.rgb.
        int rgb = Color.rgb(color.getIsr(), color.getIsg(), color.getIsb());
        phase.setColor(rgb);
        phase.setImage(image2);
        // The precision text is mapped to a phase precision by DbToPhaseTransformer.
        phase.setPhaseprecision(DbToPhaseTransformer.getPhasePrecision(precision));
        return phase;
    }

    /**
     * The outer query lists each grouptext once, joined to historygroups for its stored color. For
     * each group, a second query loads its phases, longest shifted span first. Phase years use the
     * same rowid shift as events.
     */
    private List<Phase> getPhasesfromDB() {
        List<Phase> alPhases = new ArrayList<>();
        String sphasegrouping = " select grouptext, colorr ,colorg ,colorb from" +
                "   (" +
                " select grouptext from historyphases group by grouptext order by (year_to-(rowid/5)+(rowid/2)) - (year-(rowid/5)+(rowid/2)) desc " +
                ") a " +
                " left outer join historygroups on  a.grouptext=historygroups.groupname     ";

        SQLiteDatabase db = databaseService.getConnectionRead();
        Cursor c1 = db.rawQuery(sphasegrouping, null);

        c1.moveToFirst();

        while (!c1.isAfterLast()) {

            String group = c1.getString(0);
            int r = c1.getInt(1);
            int g = c1.getInt(2);
            int b = c1.getInt(3);
            // Single quotes in the group name are doubled so the name stays a valid SQL string
            // literal.
            String sphase = "SELECT grouptext, (year-(rowid/5)+(rowid/2))  year,month,day, (year_to-(rowid/5)+(rowid/2))  year_to,month_to,day_to,title,image,precision,wikiid,category,image,wikiurl FROM historyphases  where grouptext = '" + group.replace("'", "''") + "'  order by ( (year_to-(rowid/5)+(rowid/2))  -  (year-(rowid/5)+(rowid/2)) ) desc,wikiid desc ";

            Cursor c2 = db.rawQuery(sphase, null);
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                // A black (0,0,0) group color is replaced once by random components from 151 to
                // 200. After that the values are non-zero, so every phase of that group shares the
                // same random color.
                if (r == 0 && g == 0 && b == 0) {
                    r = 150 + ((int) (Math.random() * 50d + 1));
                    g = 150 + ((int) (Math.random() * 50d + 1));
                    b = 150 + ((int) (Math.random() * 50d + 1));
                }
                MyRgbColor rgbColor = new MyRgbColor(r, g, b).invoke();
                Phase phase = getPhase(group, rgbColor, c2);
                int von = phase.getDateFrom().getYear();
                int bis = phase.getDateTo().getYear();
                // In the demo version, a phase is unclickable if it ends before 1600 or starts
                // after 1800. A phase that overlaps 1600 to 1800 keeps its default clickability.
                if (VersionService.isDemoVersion()) {
                    if (bis < 1600 || von > 1800) {
                        phase.setBclickable(false);
                    }
                }
                alPhases.add(phase);

                c2.moveToNext();
            }
            c2.close();
            c1.moveToNext();

        }
        c1.close();


        return alPhases;

    }

    /**
     * Reads every site row and turns its longitude and latitude into a map point with
     * ChronicaMap.getcoords. SiteCreator builds the Site. An end year above 2010 becomes 2100, so
     * 2011 maps to 2100.
     */
    private List<Site> getSitesFromDb() {
        Cursor c = null;
        try {
            SQLiteDatabase db = databaseService.getConnectionRead();
            c = db.rawQuery("Select sitename,yearfrom,yearto,symbol,long,lat,visibility_in_texts,visibility,wikiid,type,historicname,labelpos from chronica_sites;",

                    null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }


        List<Site> sites = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {

            String sitename = c.getString(0);
            int yearfrom = c.getInt(1);
            int yearto = c.getInt(2);
            yearto = yearto > 2010 ? 2100 : yearto;
            String symbol = c.getString(3);
            float longitude = c.getFloat(4);
            float latitude = c.getFloat(5);
            MapPoint pos = ChronicaMap.getcoords(longitude, latitude);
            float visibility = c.getFloat(7);
            String wikiid = c.getString(8);
            String historicname = c.getString(10);
            String labelpos = c.getString(11);

            Site site = siteCreator.createSite(sitename, yearfrom, yearto, symbol, longitude, latitude, pos, visibility, historicname, labelpos, wikiid);
            sites.add(site);
            c.moveToNext();
        }
        c.close();
        return sites;
    }

    /**
     * Empty month or day becomes 0. The literal 2 marks these rows as overview events. Zero
     * coordinates and rowid 0 give them no map position.
     */
    private String getSqlHistoryData() {
        return
                " select wikiid,wikiid wikiurl, eventtitle title,image,year" +
                        ",case when month='' then 0 else month end month,case when day='' then 0 else day end day" +
                        ",2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision" +
                        ",0 rowid" +
                        " from historydata";

    }

    /**
     * Both year bounds are exclusive. With the ±30 widening in loadEvents, a 1500 to 1900 setting
     * keeps shifted years 1471 to 1929. Rows with an empty wikiid are excluded.
     */
    private String getSqlHistoryEvents(int iYearFrom, int iYearTo, String shiftfield, boolean hasLatLongFields) {
        return " select wikiid,wikiurl,title,image,year,month,day,1,display,phase,category,grouptext, precision"
                + getLatLong(hasLatLongFields) + ",rowid"
                + " from ("
                + getSqlHistoryEventsSubquery(shiftfield, hasLatLongFields)
                + " ) "
                + "   where  year<" + iYearTo + " and year>" + iYearFrom +
                " and wikiid!='' order by year,month,day,wikiid asc;";
    }

    /**
     * Inner select that applies the year shift and turns empty month or day into 0. Its columns
     * are then reordered by the outer select.
     */
    private String getSqlHistoryEventsSubquery(String shiftfield, boolean hasLatLongFields) {
        return
                " select wikiid,title,image,  " + shiftfield + " year" +
                        ",case when month='' then 0 else month end month,case when day='' then 0 else day end day" +
                        ",1,display,phase,category,grouptext,precision, wikiurl" +
                        getLatLong(hasLatLongFields) + ",rowid"
                        + " from "
                        + HISTORY_EVENTS + " ";
    }

    /**
     * Summary rows before 1888 give one overview per wikiid and year, with month 0. Rows from 1888
     * to 2199 give one per wikiid and month, with month 0 turned into 1. The wikiid also serves as
     * url and title.
     */
    private String getSqlSummaryData() {
        return "select distinct wikiid wikiid,wikiid wikiurl,wikiid title,'' image,wikiyear year,0 month,0 day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid from summaryevents where year < 1888 group by wikiid, wikiyear union " +
                "select distinct wikiid wikiid,wikiid wikiurl,wikiid title,'' imgage,year,case when month=0 then 1 else month end month,0 day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid from summaryevents where year >= 1888 and year < 2200 group by wikiid, month";
    }

    /**
     * Selects the summary events of category 'Events', with rowid.
     */
    private String getSqlSummaryEventData() {
        return " select year, month, day, wikiId, exact," +
                "text, category, rowid rowid from " + SUMMARYEVENTS_TABLE + " where category = 'Events';";

    }

    private String getString(Cursor c, String colname) {
        return c.getString(c.getColumnIndex(colname));
    }

    /**
     * Decides whether the event query reads real coordinate columns or the placeholders from
     * getLatLong.
     */
    private boolean hasLatLongFields() {
        return DatabaseFunctions.fieldexists(DatabaseFunctions.getFieldsofTable(HISTORY_EVENTS, DatabaseService.getConnectionRead()), "lat");
    }

    /**
     * Assigns a fixed image file to two known wikiids and reports whether one matched.
     */
    private boolean imageCorrections(String sWikiid, Event event) {
        if (sWikiid.equals("Antonio Vivaldi")) {
            event.setImage("antonio vivaldi.jpa");
            return true;
        } else if (sWikiid.equals("The Iron Bridge")) {
            event.setImage("the iron bridge.jpa");
            return true;
        }
        return false;
    }

    /**
     * Widens the configured year range by 30 years on each side before querying, then stores the
     * full event list in HistoryData.
     */
    private void loadEvents() {

        List<Event> alEvents = getEventsfromDBTimeline(appprop.getiYearfrom() - 30, appprop.getiYearto() + 30, loadHandler);
        List<Event> overViewEvents = new ArrayList<>();
        Log.d("DEBUG_SETIMAGE", "start");
        for (Event event : alEvents) {
            if (event.isOverview()) {
                overViewEvents.add(event);
            }
        }
        Log.d("DEBUG_SETIMAGE", "end");

        HistoryData.setEvents(alEvents);


    }

    /**
     * Derives the subset of events shown in the timeline from HistoryData's events, so it must
     * follow loadEvents.
     */
    private void loadEventsInTimeline() {
        HistoryDataService historyDataService = new HistoryDataService();
        List<Event> eventsInTimeline = historyDataService.getEventsInTimeline(HistoryData.getEvents());

        HistoryData.setEventsinTimeline(eventsInTimeline);
    }

    /**
     * Loads both history groups and visual groups into HistoryData. The cache path and
     * arrangeTimeline also call it.
     */
    private void loadGroups() {
        HistoryData.setHistoryGroups(loadHistoryGroups());
        HistoryData.setVisualGroups(loadVisualGroups());
    }

    /**
     * Order matters here. Groups load first, then events and phases, and the timeline subset is
     * derived last from the loaded events.
     */
    private void loadHistoryDataFromDb() {

        Log.v("DataLoaderService : ", "loadHistoryDataFromDb");
        loadGroups();
        loadEvents();
        loadPhases();
        loadEventsInTimeline();
        Log.v("DataLoaderService : ", "loadHistoryDataFromDb fertig !");
    }

    /**
     * The left join keeps history groups that have no matching visual group.
     */
    private List<HistoryGroup> loadHistoryGroups() {

        List<HistoryGroup> historyGroups = new ArrayList<>();

        SQLiteDatabase db = DatabaseService.getConnectionRead();
        Cursor c = db.rawQuery("select groupname, hg.visualgroup, displayOrder, sortorder from historygroups hg LEFT JOIN visualgroups vg on hg.visualgroup = vg.visualgroup;", null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            historyGroups.add(new HistoryGroup(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3)));

            c.moveToNext();
        }

        c.close();

        return historyGroups;
    }

    /**
     * Runs only when the map tables exist. Themes are read before sites and wiki references, and
     * map events need the loaded events. The theme cache index loads only when MapData reports its
     * cache as OK.
     */
    private void loadMapData(Handler loadHandler) {
        if (databaseFunctions.mapTablesExists()) {
            databaseFunctions.setLoadHandler(loadHandler);
            loadCorrections();
            loadThemes(mapData);
            loadSites();
            loadMapWikireferences();
            createMapEvents();
            loadWorldObjects();
            loadRiverObjects();
            if (mapData.isCacheOk()) {
                loadThemeCacheIndex();
            }

        }
    }

    /**
     * Debug builds load phases only when the bloadphases flag is set. Other builds always load
     * them.
     */
    private void loadPhases() {
        if (appprop.isDebugVersion()) {
            if (appprop.isBloadphases()) {
                HistoryData.setAlPhases(getPhasesfromDB());
            }
        } else {
            HistoryData.setAlPhases(getPhasesfromDB());
        }
    }

    /**
     * Starts from the database summary events. On API 24 and above it appends events fetched from
     * the web. Any exception is logged and the database list is kept, including addAll failing on
     * a null fetch result or an unknown language in valueOf.
     */
    private void loadSummaryEvents() {
        List<SummaryEvent> alSummaryEvents = summaryEventsLoader.getSummaryEventsfromDB(progressDialog);
        Log.i("SummaryEventsCount", "" + alSummaryEvents.size());
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                alSummaryEvents.addAll(loadSummaryEventsFromWiki());
            } catch (Exception e) {
                Log.e("Summaryevents", "could not be fetched.", e);
            }
        }
        HistoryData.setSummaryEvents(alSummaryEvents);
    }

    /**
     * Returns null when offline or below API 24, and on IO or JSON failures. The fetcher language
     * is the app language uppercased to a LANGUAGE constant. Only the real-world current year is
     * fetched.
     */
    private List<SummaryEvent> loadSummaryEventsFromWiki() {
        if (canSummaryEventsBeFetchedFromWeb()) {
            SummaryEventFetcher summaryEventFetcher = new SummaryEventFetcher(LANGUAGE.valueOf(appprop.getAppLanguage().toUpperCase()));
            try {
                return summaryEventFetcher.getSummaryEventsForYear(HistoryDate.REAL_WORLD_CURRENT_YEAR);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the theme cache index from thememapcache. Each range runs from 1 January of the
     * start year to 30 December of the end year. An end year of 2015 or later becomes 2100. An
     * SQLite error is logged and leaves the index with the entries read so far.
     */
    private void loadThemeCacheIndex() {
        Message textchanged = new Message();
        Bundle spb = new Bundle();
        spb.putString("status", "Preparing ...");
        textchanged.setData(spb);
        loadHandler.sendMessage(textchanged);

        mapData.getThemeCacheIndex().clear();
        try {
            SQLiteDatabase db = databaseService.getConnectionRead();
            Cursor c = db.rawQuery("select identifier,theme,year,year_to,xmin,xmax,ymin,ymax from thememapcache ", null);
            c.moveToFirst();

            while (!c.isAfterLast()) {
                String identifier = c.getString(0);
                String theme = c.getString(1);
                int year = c.getInt(2);
                int yearto = c.getInt(3);
                yearto = yearto >= 2015 ? 2100 : yearto;
                int xmin = c.getInt(4);
                int xmax = c.getInt(5);
                int ymin = c.getInt(6);
                int ymax = c.getInt(7);
                ThemeCacheIndex themeCacheIndex = new ThemeCacheIndex();
                themeCacheIndex.setIdentifier(identifier);
                themeCacheIndex.setThemeName(theme);

                themeCacheIndex.setHistoryDateRange(new HistoryDateRange(new HistoryDate(year, 1, 1), new HistoryDate(yearto, 12, 30)));
                themeCacheIndex.setMinX(xmin);
                themeCacheIndex.setMaxX(xmax);
                themeCacheIndex.setMinY(ymin);
                themeCacheIndex.setMaxY(ymax);

                mapData.getThemeCacheIndex().add(themeCacheIndex);
                c.moveToNext();
            }
            c.close();
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());

        }
    }

    /**
     * Reads each visual group with its sort order.
     */
    private List<VisualGroup> loadVisualGroups() {
        List<VisualGroup> visualGroups = new ArrayList<>();

        SQLiteDatabase db = DatabaseService.getConnectionRead();
        Cursor c = db.rawQuery("select visualGroup, sortorder from visualgroups;", null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            VisualGroup visualGroupDef = new VisualGroup(c.getString(0), c.getInt(1));
            visualGroups.add(visualGroupDef);

            c.moveToNext();
        }

        c.close();

        return visualGroups;
    }

    /**
     * Posts a "status" text. The handler treats "finish" and "wrongcache" as commands rather than
     * text to show.
     */
    private void sendStatus(String stringFinish) {
        MessageHandlerHelper.sendMessagetoHandler(loadHandler, stringFinish, "status");
    }

    /**
     * Looks up the title string resource named by the prefix followed by the app language code.
     * The "setTitle" status tells the handler to use TitleText.
     */
    private void sendTitleChange(String status) {
        Message textchanged = new Message();
        Bundle sdb = new Bundle();
        sdb.putString("TitleText", ResourceHelper.getStringResourceByName(context, status + appprop.getAppLanguage()));
        sdb.putString("status", "setTitle");
        textchanged.setData(sdb);
        loadHandler.sendMessage(textchanged);
    }

    /**
     * Set the global list including all Events and Summaryevents ordered by Date
     */
    public static void setChronologyEvents() {

        // Only real events are merged here, while all summary events are included.
        List<HistoryEntity> eventsummaryEvents = new ArrayList<>();
        for (final Event event : HistoryData.getEvents()) {
            if (event.isRealEvent()) {
                eventsummaryEvents.add(event);
            }
        }
        for (SummaryEvent summaryEvent : HistoryData.getSummaryEvents()) {
            eventsummaryEvents.add(summaryEvent);
        }

        // Collections.sort is stable, so entries with equal dates keep insertion order, with
        // events before summary events. The result is appended to the existing chronology list.
        Collections.sort(eventsummaryEvents, (final HistoryEntity o1, final HistoryEntity o2) -> {
            HistoryDate cpo1 = o1.getDate();
            HistoryDate cpo2 = o2.getDate();
            if (cpo1.equals(cpo2)) {
                return 0;
            }
            if (cpo1.isLessThen(cpo2)) {
                return -1;
            } else {
                return 1;
            }
        });

        HistoryData.getChronologyEvents().addAll(eventsummaryEvents);
    }

    /**
     * Shows a message whose only button finishes the activity and kills the process.
     */
    private void showWrongCacheDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setMessage("Please restart the App.");
        DialogInterface.OnClickListener dialogClickListener;

        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ((Activity) context).finish();
                Process.killProcess(Process.myPid());
            }
        };
        adb.setNeutralButton("Ok", dialogClickListener);
        adb.show();
    }

    /**
     * Reloads groups before handing the handler to the arranger for its progress messages.
     */
    public void arrangeTimeline(final Handler loadHandler) {
        Log.v("DataLoaderService", "arrangeTimeline");
        loadGroups();
        timelineArrangerService.arrangeTimeLine(loadHandler);
        Log.v("DataLoaderService", "arrangeTimeline finished.");
    }

    /**
     * Relies on timelineCacheService, which is created only inside the loadHistoryData thread.
     */
    public void clearTimelineCache() {
        timelineCacheService.deleteCacheTable();
    }

    public List<SummaryEvent> getSummaryEvents(String stringYear, String stringMonth) {

        return HistoryData.getSummaryEvents(stringYear, stringMonth);

    }

    /**
     * Clears the corrections and refills them only when chronica_corrections exists. Otherwise the
     * list stays empty.
     */
    public void loadCorrections() {

        Message textchanged = new Message();
        Bundle spb = new Bundle();
        spb.putString("status", "Loading Sites ...");
        textchanged.setData(spb);
        loadHandler.sendMessage(textchanged);

        mapData.getCorrections().clear();

        if (DatabaseFunctions.tableexists("chronica_corrections", DatabaseService.getConnectionRead())) {
            Cursor c = null;
            try {
                SQLiteDatabase db = DatabaseService.getConnectionRead();
                c = db.rawQuery("select type, object,correction1,correction2 from chronica_corrections;",

                        null);
            } catch (SQLiteException e) {
                Log.v("SQLite Excetion", e.getMessage());
            }

            c.moveToFirst();

            while (!c.isAfterLast()) {
                String type = c.getString(0);
                String object = c.getString(1);
                String correction1 = c.getString(2);
                String correction2 = c.getString(3);

                Correction correction = new Correction();
                correction.setsObject(object);
                correction.setsType(type);
                correction.setsValue(correction1);
                correction.setsValue2(correction2);
                mapData.getCorrections().add(correction);
                c.moveToNext();
            }
            c.close();
        }
    }

    public void loadDataForPrePerformance() {
        SQLiteDatabase db = DatabaseService.getConnectionRead();
        int wikitextCount = DatabaseFunctions.getWikitextCount(db);
    }

    /**
     * Must be called on a thread that can show the dialog. All database work then runs on the new
     * thread, and UI updates go back through loadHandler.
     */
    public void loadHistoryData() {
        chronicaApplication.getGoogleanalyticstracker().setScreenName("LOAD EVENTS");
        progressDialog = new LoadProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread() {
            public void run() {

                // Previous timeline events, events and phases are cleared before anything is
                // reloaded.
                HistoryData.clearEventsInTimeline();
                HistoryData.clearEvents();

                HistoryData.clearPhases();

                Message textchanged = new Message();
                Bundle spb = new Bundle();

                // The opening background comes from 27 to 42 for WWII builds and from 0 to 26
                // otherwise.
                if (VersionService.isWWII()) {
                    spb.putString("changebackground", "progress__" + (new Random().nextInt(16) + 27));
                } else {
                    spb.putString("changebackground", "progress__" + (new Random().nextInt(27)));
                }
                textchanged.setData(spb);
                loadHandler.sendMessage(textchanged);

                boolean bcacheok = false;

                timelineCacheService = new TimelineCacheService(
                        context, loadHandler, appprop, databaseService);
                // A new cache is written only when the database is writable.
                boolean bcreatecache = databaseService.isWriteable();

                // The cache is tried only after a previous load marked it ready. bcacheok stays
                // false otherwise, which forces the database path.
                if (MarkUseCacheService.canCacheBeLoaded()) {
                    bcacheok = timelineCacheService.loadCache(false, bcreatecache);
                    loadGroups();
                }
                ZoomHandler.getInstance();
                ZoomHandler.loadZoomMarkers(appprop);

                // Database path: the events are loaded, the timeline is arranged, and if the
                // database is writable the result is cached for the next start.
                if (!bcacheok) {
                    sendTitleChange("warten_");
                    loadHistoryDataFromDb();
                    MarkUseCacheService.markReadyForLoadCache();

                    sendTitleChange("kalkulieren_");
                    arrangeTimeline(loadHandler);

                    if (bcreatecache) {
                        Log.v(LOAD_HISTORY_DATA, "cacheEventsPhases");
                        timelineCacheService.cacheEventsPhases(HistoryData.getEvents(), HistoryData.getEventsIntimeline(), HistoryData.getPhases());
                        MarkUseCacheService.markReadyForLoadCache();
                    }
                }
                // Map data loads on both the cache path and the database path.
                if (VersionService.hasMap()) {
                    loadMapData(loadHandler);
                }

                sendTitleChange("warten_");
                loadSummaryEvents();

                setChronologyEvents();

                // Invalid events delete the timeline cache so the next start reads from the
                // database. The handler then shows the restart dialog.
                boolean cacheDataValid = HistoryData.validateEvents();

                Log.v(LOAD_HISTORY_DATA, "cacheDataValid : " + cacheDataValid);
                if (cacheDataValid) {
                    // The memory limit and data validation run only for valid data, before
                    // "finish" is posted.
                    LRUCacheManager.getInstance().setMemoryLimit();
                    Log.v("DataLoaderService", "cache ok finished.");

                    ValidationService validationService = new ValidationService(timelinePositionHelper,appprop.getTimelineArrangerConfig());
                    validationService.validateData();

                    sendStatus("finish");
                } else {
                    clearTimelineCache();
                    sendStatus("wrongcache");
                }
            }
        }.start();
    }

    /**
     * Clears and refills the name-to-wiki-reference pairs from chronica_mapwikireference.
     */
    public void loadMapWikireferences() {
        MessageHandlerHelper.sendMessagetoHandler(loadHandler, "Loading Wikireferences ...", "status");

        mapData.getWikireferences().clear();

        Cursor c = null;
        try {
            SQLiteDatabase db = databaseService.getConnectionRead();
            c = db.rawQuery("select name, wikireference from chronica_mapwikireference;", null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }


        c.moveToFirst();

        while (!c.isAfterLast()) {
            String name = c.getString(0);
            String wikireference = c.getString(1);

            mapData.getWikireferences().add(new WikiReference(name, wikireference));
            c.moveToNext();

        }
        c.close();
    }

    /**
     * Each blob in the rivers rows is deserialized as ThemeObjects, and its map definitions are
     * appended to the geo rivers without clearing the list. A row that fails to read or
     * deserialize is printed and skipped.
     */
    public void loadRiverObjects() {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseService.getConnectionRead();
            c = db.rawQuery("Select identifier,theme,cache from mapdefcache where theme like '%rivers%' ",

                    null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }

        c.moveToFirst();

        while (!c.isAfterLast()) {
            byte[] mapdefs = null;

            try {
                mapdefs = c.getBlob(2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mapdefs != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(mapdefs);
                try {
                    ObjectInputStream ois = null;

                    ois = new ObjectInputStream(bais);

                    ThemeObjects tm = null;

                    tm = (ThemeObjects) ois.readObject();
                    mapData.getGeoRivers().addAll(tm.getAlMapDefs());

                } catch (StreamCorruptedException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }


            }

            c.moveToNext();

        }
        c.close();

    }

    /**
     * Sites are sorted by ascending importance, so lower values come first, before they replace
     * the map's site list.
     */
    public void loadSites() {
        MessageHandlerHelper.sendMessagetoHandler(loadHandler, "Loading Sites ...", "status");

        List<Site> siteList = getSitesFromDb();
        mapData.getMapSites().clear();

        Collections.sort(siteList, (final Site cp1, final Site cp2) -> {
            int d1 = cp1.getImportance();
            int d2 = cp2.getImportance();
            if (d1 < d2) {
                return -1;
            } else if (d1 > d2) {
                return 1;
            } else {
                return 0;
            }
        });

        for (Site site : siteList) {

            mapData.getMapSites().add(site);
        }
    }

    /**
     * Themes named exactly "rivers" or "meere" go to the passed MapData's geo themes. All others
     * go to the static theme list. Neither list is cleared here. Unlike the other loaders, an
     * SQLite error is rethrown after logging.
     */
    public void loadThemes(MapData mapmanager) {

        Message textchanged = new Message();
        Bundle spb = new Bundle();
        spb.putString("status", "Loading Themes ...");
        textchanged.setData(spb);
        loadHandler.sendMessage(textchanged);

        String sthemes =
                "Select theme,yearfrom,yearto,xmin,xmax,ymin,ymax,monthfrom,monthto,dayfrom,dayto,wikireference from chronica_themes left join chronica_mapwikireference ON chronica_themes.theme = chronica_mapwikireference.name";

        Cursor c2;
        try {
            SQLiteDatabase db = databaseService.getConnectionRead();
            c2 = db.rawQuery(sthemes, null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
            throw e;
        }

        c2.moveToFirst();
        while (!c2.isAfterLast()) {
            Theme theme = getNewTheme(c2);

            String sThemeName = theme.getThemeName();

            if (sThemeName.equals("rivers") || sThemeName.equals("meere")) {

                mapmanager.getAlGeoThemes().add(theme);
            } else {

                MapData.getThemes().add(theme);
            }
            c2.moveToNext();
        }
        c2.close();

    }

    /**
     * Clears and refills the world objects from chronica_world. Each one gets a date range wide
     * enough to include any timeline date.
     */
    public void loadWorldObjects() {
        Message textchanged = new Message();
        Bundle spb = new Bundle();
        spb.putString("status", "Loading World Objects ...");
        textchanged.setData(spb);
        loadHandler.sendMessage(textchanged);

        mapData.getWorldObjects().clear();

        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseService.getConnectionRead();
            c = db.rawQuery("Select filename,name,xmin,ymin,xmax,ymax,rowid from chronica_world ",

                    null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }


        c.moveToFirst();

        while (!c.isAfterLast()) {
            String filename = c.getString(0);    // Filename
            String name = c.getString(1);    // name
            float coordx1 = c.getFloat(2);    // xmin
            float coordy1 = c.getFloat(3);    // ymin
            float coordx2 = c.getFloat(4);    // xmax
            float coordy2 = c.getFloat(5);    // ymax
            long rowid = c.getLong(6);


            MapDef def = new MapDef();
            def.setsID(name);
            // The literal strings parse to -999999 and 999999, with 1 January as month and day.
            def.getDateFrom().setDate(Integer.valueOf("-999999").intValue(), Integer.valueOf("1").intValue(), Integer.valueOf("1").intValue());
            def.getDateTo().setDate(Integer.valueOf("999999").intValue(), Integer.valueOf("1").intValue(), Integer.valueOf("1").intValue());
            def.setFxmin(coordx1);
            def.setFxmax(coordx2);
            def.setFymin(coordy1);
            def.setFymax(coordy2);

            def.lRowid = rowid;

            // Names containing "insel" get type "01". All others get type "0".
            if (name.contains("insel")) {
                def.setsType("01");
            } else {
                def.setsType("0");
            }

            mapData.getWorldObjects().add(def);

            c.moveToNext();

        }
        c.close();

    }

    public boolean summaryTableExist() {
        return DatabaseFunctions.tableexists("summaryevents", DatabaseService.getConnectionRead());
    }

    /**
     * Created with the Looper of the thread that constructs this service, so messages from the
     * loading thread are handled there. Only one action runs per message, in priority order:
     * background change, "wrongcache", SmallText, "setTitle", "finish", then plain status text.
     */
    private final Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            Bundle b = inputMessage.getData();
            String s = b.getString("status");
            String changebackground = b.getString("changebackground");
            String titleText = b.getString("TitleText");
            String smallText = b.getString("SmallText");

            if (s == null) {
                s = "";
            }
            if (changebackground == null) {
                changebackground = "";
            }
            if (titleText == null) {
                titleText = "";
            }
            if (smallText == null) {
                smallText = "";
            }

            if (!changebackground.equals("")) {
                progressDialog.setImage(changebackground);
            } else if (s.equals("wrongcache")) {
                showWrongCacheDialog();

            } else if (!smallText.equals("")) {
                progressDialog.setSmallText(Html.fromHtml(smallText));
            } else if (s.equals("setTitle")) {
                progressDialog.setTitelText(Html.fromHtml(titleText));

            } else if (s.equals("finish")) {
                Log.v("check nomedia files ", " start");
                // Before the activity is told loading finished, the media files in the images
                // folder under the history browser path are checked.
                FileHelper.checkMediaFIles(new File(appprop.getHistoryBrowserPath() + "/images"));
                Log.v("check nomedia files ", " end");
                ((LoadDataActivity) context).loadDataFinished();
                progressDialog.dismiss();
            } else {
                progressDialog.setText(Html.fromHtml(s));
            }
        }
    };
}
