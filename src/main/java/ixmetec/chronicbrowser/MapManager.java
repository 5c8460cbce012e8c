/*
 * Holds the shared map state as one instance, created when the class loads and reached through
 * getInstance. That state is the view transform (scale plus a negative translation), the screen
 * size, the current event pointer, and the lists of themes, world objects, sites, corrections and
 * cache indices. loadMapData fills the content lists from the database. centerTo and
 * setscreencoords turn a map point into a translation, a visible rectangle and a center, so the
 * screen size and scale must be set first. Event stepping and gotoEventIndex move actualeventindex
 * through HistoryData; the stepping methods also update ActualDate.
 */
package ixmetec.chronicbrowser;

import android.database.Cursor;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapManager {

    // defines if we show historical names or real GPS names
    boolean showhistoricalnames = true;

    /**
     * Latitude and longitude last copied from an event by setLatLong; both start at 0.
     */
    private float fLat = 0;
    private float fLong = 0;

    private float scalex = 1;
    private float scaley = 1;

    /**
     * Translation added to map coordinates: the map x shown at the left screen edge is
     * -itranslatex, so a more negative value moves the view toward larger map x; y works the same
     * way.
     */
    private int itranslatex = -2290; // iscreenoffsetx
    private int itranslatey = -1593; // iscreenoffsety

    int iScreenWidth = 0;


    public float getfLong() {
        return fLong;
    }

    public void setfLong(float fLong) {
        this.fLong = fLong;
    }

    public List<ThemeCacheIndex> getAlLoadGeoCacheList() {
        return alLoadGeoCacheList;
    }

    public void setAlLoadGeoCacheList(ArrayList<ThemeCacheIndex> alLoadGeoCacheList) {
        this.alLoadGeoCacheList = alLoadGeoCacheList;
    }

    public List<Theme> getAlLoadGeoThemelist() {
        return alLoadGeoThemelist;
    }

    public void setAlLoadGeoThemelist(ArrayList<Theme> alLoadGeoThemelist) {
        this.alLoadGeoThemelist = alLoadGeoThemelist;
    }

    public ArrayList<Theme> getAlGeoThemes() {
        return alGeoThemes;
    }

    public void setAlGeoThemes(ArrayList<Theme> alGeoThemes) {
        this.alGeoThemes = alGeoThemes;
    }

    /**
     * Must be set before calculatecenter, centerTo or setscreencoords, since all three divide
     * these sizes by the scale to get the visible map extent.
     */
    public void setScreenSizes( int width, int height )
    {
        iScreenHeight=height;
        iScreenWidth=width;
    }


    /**
     * Logs the sizes of the content and load lists at verbose level, one line per list, for
     * debugging.
     */
    public void show_state()
    {
        Log.v("DEBUG MapManager", "alWorldObjects : " + alWorldObjects.size());
        Log.v("DEBUG MapManager", "alMapBorders : " + alMapBorders.size());
        Log.v("DEBUG MapManager", "alGeoRivers : "+alGeoRivers.size());
        Log.v("DEBUG MapManager", "alLoadThemeCacheList : "+alLoadThemeCacheList.size());
        Log.v("DEBUG MapManager", "alLoadWorldCacheList : "+alLoadWorldCacheList.size());
        Log.v("DEBUG MapManager", "alLoadWorldCacheList_Prio2 : "+alLoadWorldCacheList_Prio2.size());
        Log.v("DEBUG MapManager", "alThemeCacheIndex : "+alThemeCacheIndex.size());
        Log.v("DEBUG MapManager", "alLoadMaplist : "+alLoadMaplist.size());
        Log.v("DEBUG MapManager", "alLoadTextlist : "+alLoadTextlist.size());
        Log.v("DEBUG MapManager", "alLoadThemelist : "+alLoadThemelist.size());
        Log.v("DEBUG MapManager", "alThemes : "+alThemes.size());
        Log.v("DEBUG MapManager", "alLoadWorldlist : "+alLoadWorldlist.size());
        Log.v("DEBUG MapManager", "alLoadBorderslist : "+alLoadBorderslist.size());
        Log.v("DEBUG MapManager", "alMapSites : "+alMapSites.size());
    }

    public boolean isShowhistoricalnames() {
        return showhistoricalnames;
    }

    public void setShowhistoricalnames(boolean showhistoricalnames) {
        this.showhistoricalnames = showhistoricalnames;
    }

    /**
     * The instance is built in the static initializer, so this returns the same object on every
     * call and never null.
     */
    public static synchronized MapManager getInstance() {

        return instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps the shared map state from being duplicated through clone.
        throw new CloneNotSupportedException("Clone is not allowed.");
    }

    private static MapManager instance = new MapManager();

    boolean bcacheok=true;

    public ArrayList<Correction> getAlCorrections() {
        return alCorrections;
    }

    public void setAlCorrections(ArrayList<Correction> alCorrections) {
        this.alCorrections = alCorrections;
    }


    public float getScalex() {
        return scalex;
    }

    public void setScalex(float m_scalex) {
        scalex = m_scalex;
    }

    public float getScaley() {
        return scaley;
    }

    public void setScaley(float m_scaley) {
        scaley = m_scaley;
    }

    public int getItranslatex() {
        return itranslatex;
    }

    public void setItranslatex(int m_translatex) {
        itranslatex = m_translatex;
    }

    public int getItranslatey() {
        return itranslatey;
    }

    public void setItranslatey(int m_translatey) {
        itranslatey = m_translatey;
    }

    /**
     * The center is the left edge (-itranslatex) plus half the visible width; example: translate
     * -2290, width 1080, scale 2 gives 540 visible units and a center x of 2290 + 270 = 2560.
     */
    public void calculatecenter()
    {

        setiXCenter((0 - itranslatex)+(int)((float)iScreenWidth/scalex )/2);
        setiYCenter((0 - itranslatey)+(int)((float)iScreenHeight/scaley )/2);

    }

    /**
     * Picks the translation that puts (newx, newy) mid-screen, then recomputes the visible
     * rectangle; example: width 1080 at scale 2 shows 540 map units, so newx 1000 gives
     * itranslatex -730, screenXMin 730 and screenXMax 1270.
     */
    public void centerTo( int newx, int newy )
    {
        setItranslatex(0-(newx-(int)((float)iScreenWidth/scalex )/2) );
        setItranslatey(0-(newy-(int)((float)iScreenHeight/scaley )/2) );
        setscreencoords();

        setiXCenter(newx);
        setiYCenter(newy);
    }

    public float getTargetlocation_lat() {
        return targetlocation_lat;
    }

    public void setTargetlocation_lat(float targetlocation_lat) {
        this.targetlocation_lat = targetlocation_lat;
    }

    public float getTargetlocation_long() {
        return targetlocation_long;
    }

    public void setTargetlocation_long(float targetlocation_long) {
        this.targetlocation_long = targetlocation_long;
    }

    float targetlocation_lat;
    float targetlocation_long;



    public int getiScreenHeight() {
        return iScreenHeight;
    }

    public void setiScreenHeight(int m_iScreenHeight) {
        this.iScreenHeight = m_iScreenHeight;
    }

    public int getiScreenWidth() {
        return iScreenWidth;
    }

    public void setiScreenWidth(int m_iScreenWidth) {
        this.iScreenWidth = m_iScreenWidth;
    }

    int iScreenHeight = 0;

    /**
     * alWorldObjects and alGeoRivers are cleared and rebuilt by loadMapData.
     */
    public ArrayList<MapDef> alWorldObjects = new ArrayList<>();
    public ArrayList<Mapobject> alMapBorders = new ArrayList<>();
    public ArrayList<MapDef> alGeoRivers = new ArrayList<>();

    //List and indices that defines what to load and what has loaded
    public List<ThemeCacheIndex> alLoadThemeCacheList = new CopyOnWriteArrayList<ThemeCacheIndex>();
    /**
     * CopyOnWriteArrayList gives each iterator a snapshot, so this list and the cache lists after
     * it can be iterated on one thread while another adds or removes entries without a
     * ConcurrentModificationException.
     */
    public List<ThemeCacheIndex> alLoadGeoCacheList = new CopyOnWriteArrayList<ThemeCacheIndex>();
    public List<ThemeCacheIndex> alLoadWorldCacheList = new CopyOnWriteArrayList<ThemeCacheIndex>();
    public List<ThemeCacheIndex> alLoadWorldCacheList_Prio2 = new CopyOnWriteArrayList<ThemeCacheIndex>();
    public List<ThemeCacheIndex> alThemeCacheIndex = new CopyOnWriteArrayList<ThemeCacheIndex>();

    /**
     * These load lists are plain ArrayLists, so unlike the cache lists above they must not be
     * changed while being iterated.
     */
    public List<MapDef> alLoadMaplist = new ArrayList<>();
    public List<MapDef> alLoadTextlist = new ArrayList<>();
    public List<Theme> alLoadThemelist = new CopyOnWriteArrayList<Theme>();
    public List<Theme> alLoadGeoThemelist = new ArrayList<>();
    public ArrayList<MapDef> alLoadWorldlist = new ArrayList<>();
    public ArrayList<MapDef> alLoadBorderslist = new ArrayList<>();

    /**
     * Sentinel for a missing latitude or longitude; validCoords(Event) and setLatLong compare
     * against it, and it lies outside the range the private validCoords accepts.
     */
    public final static float undefinedLocation = 99999;

    /**
     * Filled by loadMapData; alThemes gets every theme except those named rivers and meere, which
     * go to alGeoThemes.
     */
    ArrayList<Csite> alMapSites = new ArrayList<>();
    ArrayList<Theme> alThemes = new ArrayList<>();
    ArrayList<Theme> alGeoThemes = new ArrayList<>();
    ArrayList<Correction> alCorrections = new ArrayList<>();

    float fpixelperinch;

    public float getFpixelperinch() {
        return fpixelperinch;
    }

    public void setFpixelperinch(float m_fpixelperinch) {
        fpixelperinch = m_fpixelperinch;
    }



    /**
     * Index into HistoryData's events; the stepping methods keep it between 0 and event count - 1,
     * but setiActualEventpointer stores any value unchecked.
     */
    int actualeventindex=0;

    /**
     * Moves the pointer only, leaving ActualDate alone; it stops at the last event.
     */
    public void setNextEvent()
    {
        if ((actualeventindex+1)<HistoryData.getEventSize())
        {
            actualeventindex++;
        }
    }

    /**
     * Moves the pointer back only, leaving ActualDate alone; it stops at 0.
     */
    public void setPreviousEvent()
    {
        if ((actualeventindex-1)>=0)
        {
            actualeventindex--;
        }
    }

    public int getiActualEventpointer() {
        return actualeventindex;
    }

    public void setiActualEventpointer(int m_actualeventindex) {
        actualeventindex = m_actualeventindex;
    }

    private boolean blegend = false;

    public boolean isBlegend() {
        return blegend;
    }

    public void setBlegend(boolean blegend) {
        this.blegend = blegend;
    }

    public float getfLat() {
        return fLat;
    }

    public void setfLat(float fLat) {
        this.fLat = fLat;
    }


    /**
     * Visible map rectangle in map coordinates, written by setscreencoords.
     */
    int screenXMin;
    int screenXMax;
    int iscreen_ymin;
    int iscreen_ymax;

    private int iXCenter;
    private int iYCenter;

    /**
     * The visible extent is the screen size divided by the scale, truncated to int; example:
     * height 1920 at scale 2 with itranslatey -1593 gives ymin 1593, ymax 1593 + 960 = 2553 and
     * center y 2073.
     */
    public void setscreencoords()
    {
        screenXMin = (0 - itranslatex);
        screenXMax = (0 - itranslatex + (int) ((float) iScreenWidth/scalex));

        iscreen_ymin = (0 - itranslatey);
        iscreen_ymax = (0 - itranslatey + (int) ((float) iScreenHeight/scaley));

        setiXCenter((0 - itranslatex)+(int) ((float) iScreenWidth/scalex)/2);
        setiYCenter((0 - itranslatey)+(int) ((float) iScreenHeight/scaley)/2);
    }

    /**
     * Reads the event at the current pointer; the pointer is not range-checked here.
     */
    public Event getActualEvent()
    {
       return HistoryData.getEvent(actualeventindex);
    }

    /**
     * Copies only the event's date into ActualDate; the pointer is unchanged.
     */
    public void setActualDate( Event tmpe )
    {
        ActualDate.setDate(tmpe.getEventDate());
    }

    public void setActualDateWithActualEvent()
    {
        ActualDate.setDate(HistoryData.getEvent(actualeventindex).getEventDate());
    }

    /**
     * Finds the event nearest the requested day by walking from the current pointer rather than
     * from the start, so a request near the current event takes few steps. Day ids drive the walk,
     * and HistoryDate.diffDays picks between the two events that bracket the day.
     */
    public void gotoEventIndex( HistoryDate tmphistorydate )
    {
        int index;
        Event vevent;
        int vday1;
        int tmpactualindex;
        int tmpaeventcounter = actualeventindex;
        int eventcount=HistoryData.getEventSize();
        int requestedday = tmphistorydate.getDayId();
        vevent = HistoryData.getEvent(tmpaeventcounter);
        vday1  = vevent.getDayId();

        // At the last event, a requested day on or after it keeps the pointer at the end; the
        // index 0 test only matters when there is a single event.
        if (tmpaeventcounter>=(eventcount-1) && (vday1 <= requestedday || tmpaeventcounter == 0))
        {
            tmpactualindex=eventcount-1;
        }else
        {
            // A negative pointer restarts at the first event.
            if (tmpaeventcounter<0)
            {
                tmpactualindex=0;
            }else if (vday1 == requestedday)
            {
                tmpactualindex = tmpaeventcounter;
            }else if (vday1 < requestedday) {
                // Walks forward until an event on or after the requested day, or the last event;
                // example: days 10, 20, 30 from index 0 with a request for day 18 stop at index 1
                // (day 20).
                while (vday1 < requestedday && tmpaeventcounter < (eventcount-1)) {
                    tmpaeventcounter++;
                    index = tmpaeventcounter;
                    vevent = HistoryData.getEvent(index);
                    vday1 = vevent.getDayId();
                }
                // now we take the day that is closer
                HistoryDate historyDate1 = HistoryData.getEvent(tmpaeventcounter).getEventDate();
                HistoryDate historyDate2 = HistoryData.getEvent(tmpaeventcounter - 1).getEventDate();
                // Compares diffDays from the requested date to the later and the earlier event;
                // the pointer moves back only when the later event's value is larger, so ties keep
                // the later event.
                if (tmphistorydate.diffDays(historyDate1) > tmphistorydate.diffDays(historyDate2)) {
                    tmpaeventcounter--;
                }

                tmpactualindex = tmpaeventcounter;
            } else {
                // vday1 > requestedday
                while (vday1 > requestedday && tmpaeventcounter != 0) {
                    tmpaeventcounter--;
                    index = tmpaeventcounter;
                    vevent = HistoryData.getEvent(index);
                    vday1 = vevent.getDayId();
                }
                // now we take the day that is closer
                HistoryDate historyDate1 = HistoryData.getEvent(tmpaeventcounter).getEventDate();
                // The loop ran at least once, so tmpaeventcounter + 1 is at most the starting index
                // and still valid.
                HistoryDate historyDate2 = HistoryData.getEvent(tmpaeventcounter + 1).getEventDate();
                // Mirror of the forward case: the pointer moves forward again only when the
                // earlier event's diffDays value is larger, so ties keep the earlier event.
                if (tmphistorydate.diffDays(historyDate1) > tmphistorydate.diffDays(historyDate2)) {
                    tmpaeventcounter++;
                }
                tmpactualindex = tmpaeventcounter;
            }
        }
        // The pointer is written only once the search is done; ActualDate is not updated by this
        // method.
        actualeventindex=tmpactualindex;
    }

    /**
     * Before year 1000, gaps of more than 100 years are crossed in 100-year steps of ActualDate,
     * so the date passes through the centuries in between. Otherwise the pointer moves to the next
     * event and the date jumps to that event's date. Does nothing at the last event.
     */
    public void nextEvent()
    {
        Event vevent1;
        Event vevent2;

        int tmpage = ActualDate.getYear();

        int eventcount=HistoryData.getEventSize();
        if ((actualeventindex+1)<eventcount)
        {
            vevent1 = HistoryData.getEvent(actualeventindex);
            vevent2 = HistoryData.getEvent(actualeventindex+1);

            boolean  bolder = ActualDate.value().getYear() < 1000;

            // Example: current event in year 200, next event in 600, date 200. Successive calls
            // move the date to 300, 400 and 500. The pointer advances on the third call, when 600
            // - 500 = 100 is less than 500 - 200 = 300.
            if ( bolder && (vevent2.getYear()-tmpage)>100)
            {
                ActualDate.value().add100Year();
                // switch to the next event once the date is closer to it than to the current one
                if ((vevent2.getYear()-ActualDate.getYear()) < (ActualDate.getYear()-vevent1.getYear()))
                {
                    actualeventindex++;
                }
            }else
            {
                actualeventindex++;
                ActualDate.setDate(HistoryData.getEvent(actualeventindex).getEventDate());
            }
        }

    }

    /**
     * Mirror of nextEvent going back in time: 100-year steps before year 1000 and a jump to the
     * previous event's date otherwise; does nothing at the first event.
     */
    public void previousEvent()
    {
        Event vevent1;
        Event vevent2;
        int tmpage = ActualDate.getYear();

        if ((actualeventindex-1)>=0)
        {
            vevent1 = HistoryData.getEvent(actualeventindex);
            vevent2 = HistoryData.getEvent(actualeventindex-1);

            boolean bolder = ActualDate.value().getYear() < 1000;

            // bolder tests the current date, not the target event, so stepping back from a date of
            // 1000 or later always jumps straight to the previous event.
            if (bolder && (tmpage-vevent2.getYear())>100)
            {
                ActualDate.value().minus100Year();
                // switch to the previous event once the date is closer to it than to the current one
                if ((ActualDate.getYear()-vevent2.getYear()) < (vevent1.getYear()-ActualDate.getYear()))
                {
                    actualeventindex--;
                }
            }else
            {
                actualeventindex--;
                ActualDate.setDate(HistoryData.getEvent(actualeventindex).getEventDate());
            }
        }
    }

    /**
     * Fills the map lists from the map tables, read through DatabaseFunctions: the themes
     * ("rivers" and "meere" are the geo themes), the world objects, the sites, the corrections, the
     * index of the cached theme and world sections, and the map definitions of the rivers. Then the
     * LRU cache the map loads its objects into is set up. Runs after the database is connected; a
     * database without map tables leaves the lists empty.
     */
    public void loadMapData() {

        // Without the themes table nothing is cleared, so lists from an earlier load stay as they
        // were.
        if (!DatabaseFunctions.tableexists("chronica_themes", DatabaseFunctions.connection_read)) {
            return;
        }
        // Each list is cleared before it is refilled, so calling loadMapData again does not
        // duplicate entries.
        alThemes.clear();
        alGeoThemes.clear();
        // Column indices below follow this select order: 1 and 2 are years, 3 to 6 the bounds, 7
        // and 8 the months, 9 and 10 the days.
        Cursor cur = DatabaseFunctions.connection_read.rawQuery("Select theme,yearfrom,yearto,xmin,xmax,ymin,ymax,monthfrom,monthto,dayfrom,dayto from chronica_themes", null);
        // For an empty result isAfterLast is already true after moveToFirst, so the loop body
        // never runs; the same pattern is used for every query here.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Theme theme = new Theme();
            theme.setThemeName(cur.getString(0));
            // An end year of 2015 or later means the theme still exists; it is kept until 2100.
            int iYearto = cur.getInt(2) >= 2015 ? 2100 : cur.getInt(2);
            theme.setDateFrom(cur.getInt(1), cur.getInt(7), cur.getInt(9));
            theme.setDateTo(iYearto, cur.getInt(8), cur.getInt(10));
            theme.setIxmin(cur.getInt(3));
            theme.setIxmax(cur.getInt(4));
            theme.setIymin(cur.getInt(5));
            theme.setIymax(cur.getInt(6));
            if (theme.getThemeName().equals("rivers") || theme.getThemeName().equals("meere")) {
                alGeoThemes.add(theme);
            } else {
                alThemes.add(theme);
            }
            cur.moveToNext();
        }
        cur.close();

        // World objects are shown at every date; their id is the name, the key of their path.
        alWorldObjects.clear();
        // rowid is SQLite's implicit row key, kept in lRowid.
        cur = DatabaseFunctions.connection_read.rawQuery("Select name,xmin,ymin,xmax,ymax,rowid from chronica_world", null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            MapDef mapdef = new MapDef();
            mapdef.sID = cur.getString(0);
            mapdef.fxmin = cur.getFloat(1);
            mapdef.fymin = cur.getFloat(2);
            mapdef.fxmax = cur.getFloat(3);
            mapdef.fymax = cur.getFloat(4);
            mapdef.lRowid = cur.getLong(5);
            mapdef.dateFrom.setDate(-999999, 1, 1);
            mapdef.dateTo.setDate(999999, 1, 1);
            // Islands get type "01", which hides small ones when the map is zoomed out.
            mapdef.sType = mapdef.sID.contains("insel") ? "01" : "0";
            alWorldObjects.add(mapdef);
            cur.moveToNext();
        }
        cur.close();

        alMapSites.clear();
        // Null text columns in the sites table are stored as empty strings rather than null.
        cur = DatabaseFunctions.connection_read.rawQuery("Select sitename,yearfrom,yearto,symbol,long,lat,visibility,type,historicname,labelpos from chronica_sites", null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Csite csite = new Csite();
            csite.sSitename = cur.getString(0);
            csite.iYearfrom = cur.getInt(1);
            // An end year after 2010 means the site still exists.
            csite.iYearto = cur.getInt(2) > 2010 ? 2100 : cur.getInt(2);
            csite.sSymbol = cur.isNull(3) ? "" : cur.getString(3);
            csite.flong = cur.getFloat(4);
            csite.flat = cur.getFloat(5);
            csite.fvisibility = cur.getFloat(6);
            csite.sType = cur.isNull(7) ? "" : cur.getString(7);
            csite.sHistoricName = cur.isNull(8) ? "" : cur.getString(8);
            csite.sLabelPos = cur.isNull(9) ? "" : cur.getString(9);
            // getcoords takes longitude first, then latitude; the projected point is stored in fx
            // and fy.
            PointF point = ChronicaMap.getcoords(csite.flong, csite.flat);
            csite.fx = point.x;
            csite.fy = point.y;
            alMapSites.add(csite);
            cur.moveToNext();
        }
        cur.close();

        alCorrections.clear();
        // Corrections are optional: without their table the list stays empty.
        if (DatabaseFunctions.tableexists("chronica_corrections", DatabaseFunctions.connection_read)) {
            cur = DatabaseFunctions.connection_read.rawQuery("Select type,object,correction1,correction2 from chronica_corrections", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                alCorrections.add(new Correction(cur.getString(0), cur.getString(1), cur.getString(2),
                        cur.getString(3)));
                cur.moveToNext();
            }
            cur.close();
        }

        alThemeCacheIndex.clear();
        cur = DatabaseFunctions.connection_read.rawQuery("Select identifier,theme,year,year_to,xmin,xmax,ymin,ymax from thememapcache", null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            // Same end-year rule as the themes: 2015 or later becomes 2100.
            int iYearto = cur.getInt(3) >= 2015 ? 2100 : cur.getInt(3);
            alThemeCacheIndex.add(new ThemeCacheIndex(cur.getString(0), cur.getString(1), cur.getInt(2),
                    iYearto, cur.getInt(4), cur.getInt(5), cur.getInt(6), cur.getInt(7)));
            cur.moveToNext();
        }
        cur.close();

        alGeoRivers.clear();
        // Only themes named rivers are passed to loadThemeObjects, so meere themes stay in
        // alGeoThemes without objects loaded here.
        List<Theme> alRivers = new ArrayList<Theme>();
        for (Theme theme : alGeoThemes) {
            if (theme.getThemeName().equals("rivers")) {
                alRivers.add(theme);
            }
        }
        if (alRivers.size() > 0) {
            for (ThemeObjects themeobjects : DatabaseFunctions.loadThemeObjects(alRivers)) {
                alGeoRivers.addAll(themeobjects.getAlMapDefs());
            }
        }

        // Set at the end of every load that gets past the themes check, even when some tables
        // returned no rows.
        LRUCacheManager.getInstance().setMemoryLimit();
    }

    public int getiXCenter() {
        return iXCenter;
    }

    public void setiXCenter(int m_iXCenter) {
        this.iXCenter = m_iXCenter;
    }

    public int getiYCenter() {
        return iYCenter;
    }

    public void setiYCenter(int m_iYCenter) {
        this.iYCenter = m_iYCenter;
    }


    /**
     * A zero or undefined latitude or longitude counts as "no location"; then the event's position is left
     * unchanged and false is returned.
     */
    public static boolean CalculateCoords4Event(Event TmpEvent)
    {
        boolean bfound = false;
        float tmplong = TmpEvent.getFlong();
        float tmplat = TmpEvent.getFlat();

        if (validCoords(TmpEvent))
        {
            // Longitude goes first into getcoords; the projected point becomes the event's map
            // position.
            PointF TmpPointF = ChronicaMap.getcoords(tmplong,tmplat);
            float tmpfX = TmpPointF.x;
            float tmpfY = TmpPointF.y;
            TmpEvent.setiEventPosX(tmpfX);
            TmpEvent.setiEventPosY(tmpfY);
            bfound=true;
        }

        return bfound;
    }

    /**
     * Only the undefined sentinel is rejected here, so an event at latitude or longitude 0 still
     * changes fLat and fLong, unlike validCoords(Event).
     */
    public void setLatLong( Event mapevent )
    {
        float tmplat = mapevent.getFlat();
        float tmplong = mapevent.getFlong();
        if (tmplat != MapManager.undefinedLocation && tmplong != MapManager.undefinedLocation) {
            setfLat(tmplat);
            setfLong(tmplong);
        }
    }

    /**
     * Latitude and longitude must lie strictly inside ±90 and ±180, and a projected point with an
     * x or y of 0 is skipped; in either case the view stays as it was.
     */
    public void centerToLatLong( float flatitude,float flongtitude )
    {
        if (validCoords(flatitude,flongtitude))
        {
            PointF point = ChronicaMap.getcoords(flongtitude, flatitude);
            if (point.x != 0 && point.y != 0) {
                centerTo((int) point.x, (int) point.y);
            }
        }
    }


    /**
     * Zero in either coordinate counts as missing, so an event exactly on the equator or the prime
     * meridian is treated as having no location.
     */
    public static boolean validCoords( Event tmpevent )
    {
         return tmpevent.getFlat()!=0 && tmpevent.getFlong()!=0 && tmpevent.getFlat()!=MapManager.undefinedLocation &&
                 tmpevent.getFlong()!=MapManager.undefinedLocation;
    }

    private boolean validCoords( float lat, float lng )
    {
        return (lat>-90 && lat<90) && (lng>-180 && lng<180);
    }




}
