/*
 * Background loader that reads map geometry and theme data from the database into the shared LRU
 * cache, working through queues held by MapData in priority order. doInBackground first drains the
 * world cache queue, then the country theme and theme cache queues, then the geo theme and geo
 * cache queues. Only when the top queues are empty does it load second-priority world caches, one
 * entry at a time. Each loader snapshots its queue, processes the snapshot and removes exactly
 * those entries, so items queued meanwhile stay for a later pass. Progress strings become the load
 * status on the UI thread and trigger redraws.
 */
package ixmetec.chronicbrowser.worldmap;

import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.CustomPath;
import ixmetec.chronicbrowser.MyLong;
import ixmetec.chronicbrowser.StopUhr;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.WorldCache;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Theme;

public class LoadMapObjectsTaskNew extends AsyncTask<String, String, String> {

    View view;

    public static String LOAD_BACKGROUND_TASK_TAG = "LoadMapObjectsTask";

    private MapData mapManager;
    private DatabaseFunctions databaseFunctions;
    private ScreenCoords screenCoords;

    public LoadMapObjectsTaskNew(MapData mapManager, View view, DatabaseFunctions databaseFunctions, ScreenCoords screenCoords) {
        this.mapManager = mapManager;
        this.view = view;
        this.databaseFunctions = databaseFunctions;
        this.screenCoords = screenCoords;
    }

    /**
     * Runs on the UI thread for each publishProgress call; a missing or null message leaves the
     * status text unchanged but still redraws the view.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        if ((progress.length > 0) && (progress[0] != null)) {
            mapManager.setLoadStatus(progress[0]);
        }

        view.invalidate();

    }

    /**
     * Runs on the UI thread after doInBackground returns; it clears the status text, redraws and
     * then resets the running flag on mapManager.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mapManager.setLoadStatus("");
        view.invalidate();
        Log.d("BGTask onPostExecute ", " onPostExecute");
        mapManager.setbLoadMapObjectsTaskrunning(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected String doInBackground(String... params) {
        Log.d(LOAD_BACKGROUND_TASK_TAG, "doInBackground");
        loadWorldObjects(mapManager.getLoadWorldCacheList());
        // loadWorldObjects removes what it took, so this list is non-empty only if entries were
        // added while it ran; in that case country and theme loading wait for a later run.
        if (mapManager.getLoadWorldCacheList().size() == 0) {
            loadCountryObjects(mapManager.getLoadThemelist(), mapManager.getLoadThemeCacheList(), screenCoords);

        }
        // Geo themes and geo caches load only when the country theme list is empty. It is normally
        // empty after loadCountryObjects, unless that step was skipped above with entries pending.
        if (mapManager.getLoadThemelist().size() == 0) {

            loadThemeObjects(mapManager.getLoadGeoThemelist(), screenCoords);
            publishProgress("loadMapDefsForThemes finished");
            loadThemeCache(mapManager.getLoadGeoCacheList());
            publishProgress("alLoadGeoCacheList finished");
        }
        LRUCacheManager lruCache = LRUCacheManager.getInstance();
        // Second-priority world caches load only when all three higher-priority queues are empty.
        if (mapManager.getLoadWorldCacheList().size() == 0 && mapManager.getLoadThemeCacheList().size() == 0 && mapManager.getLoadThemelist().size() == 0) {
            WorldCache<Path> alNewWorldCache = null;
            List<ThemeCacheIndex> toremove = new ArrayList<ThemeCacheIndex>();
            List<ThemeCacheIndex> loadWorldCacheList_Prio2 = mapManager.getLoadWorldCacheList_Prio2();
            int iSize = loadWorldCacheList_Prio2.size();
            int iCount = 0;
            boolean bContinue = true;
            for (int i = 0; i < iSize && bContinue; i++) {
                ThemeCacheIndex cacheIndex = loadWorldCacheList_Prio2.get(i);
                String key = cacheIndex.getIdentifier();
                MyLong lSize = new MyLong();
                alNewWorldCache = getWorldCachefromDb(key, lSize);
                if (alNewWorldCache != null) {
                    // Cost per path is the stored size divided by the path count, times three. For
                    // example, size 9000 over 30 paths gives 9000/30*3 = 900; the integer division
                    // runs first, so any remainder is dropped.
                    long lCost = lSize.getlValue()
                            / alNewWorldCache.getAlPathes()
                            .size() * 3;
                    for (int j = 0; j < alNewWorldCache.getAlPathes().size(); j++) {
                        if (alNewWorldCache.getAlPathes().get(j).getSID() != null)
                            lruCache.put(alNewWorldCache.getAlPathes()
                                            .get(j).getSID(),
                                    alNewWorldCache.getAlPathes().get(j),
                                    lCost);

                    }
                }
                // Entries are marked done even when the database returned no cache, so a missing
                // cache is not retried from this queue.
                toremove.add(cacheIndex);
                publishProgress("Loading World Cache Prio 2 " + key + " " + i
                        + "/" + iSize);
                iCount++; // nur zum Anzeigen

                // abbrechen, sobald wieder Objekte hoeherer Prioritaet zu laden sind
                if (mapManager.getLoadWorldCacheList().size() > 0
                        || mapManager.getLoadThemeCacheList().size() > 0
                        || mapManager.getLoadThemelist().size() > 0) {
                    bContinue = false;
                }

            }
            // Only entries actually processed are removed, so entries after an early stop remain
            // in the second-priority list.
            for (int t = 0; t < toremove.size(); t++) {
                mapManager.getLoadWorldCacheList_Prio2().remove(
                        toremove.get(t));
            }
        }


        publishProgress("finished Loading Maps ...");

        return "finished";
    }

    /**
     * Returns null when the database has no object for the identifier. ObjectSize goes to the
     * database lookup, and callers read it afterwards as the object's size for the cache cost.
     * Stored custom paths and patterns with at least one action are converted to Android paths
     * before the cache is returned.
     */
    public WorldCache<Path> getWorldCachefromDb(String sIdentifier,
                                                MyLong ObjectSize) {
        Object obj = databaseFunctions.getCachefromDb(sIdentifier, ObjectSize);
        WorldCache<Path> retval = null;
        if (obj != null) {
            retval = (WorldCache<Path>) obj;
            ArrayList<Cpath> alPathes = (ArrayList<Cpath>) retval.getAlPathes();
            for (Cpath p : alPathes) {
                CustomPath path = p.getPath();
                CustomPath pattern = p.getPathpattern();
                if (path.actions.size() > 0) {
                    ChronicaBuffer.convertToAndroidPath(path);
                }
                if (pattern.actions.size() > 0) {
                    ChronicaBuffer.convertToAndroidPath(pattern);
                }
            }
        }

        return retval;
    }

    /**
     * Returns only when both queues are empty; theme objects are loaded before theme cache
     * entries.
     */
    public void loadCountryObjects(List<Theme> loadThemeList,
                                   List<ThemeCacheIndex> loadThemeCacheList, ScreenCoords screenCoords) {
        Log.d(LOAD_BACKGROUND_TASK_TAG, "start loadMapdefs (alLoadThemelist)...");

        Log.v(LOAD_BACKGROUND_TASK_TAG, "loadThemeList : " + loadThemeList.size() + " loadThemeCacheList: " + loadThemeCacheList.size());
        // Each call removes the entries it took, so this loops again only if the list was refilled
        // during a pass.
        while (loadThemeList.size() > 0) {
            loadThemeObjects(loadThemeList, screenCoords);
        }
        publishProgress("loadMapDefsForThemes finished");
        Log.d(LOAD_BACKGROUND_TASK_TAG, "start loadThemeCache");
        while (loadThemeCacheList.size() > 0) {
            loadThemeCache(loadThemeCacheList);
        }
        Log.d(LOAD_BACKGROUND_TASK_TAG, "end ThemeCacheList (loadThemeCacheList)...");
        Log.d(LOAD_BACKGROUND_TASK_TAG, "loadThemeCacheList finished");
        publishProgress("alLoadThemeCacheList finished");
    }

    /**
     * Loads the caches in a snapshot of themeCacheList that toBeDisplayed accepts for the current
     * history date and screen area. It then removes the whole snapshot from the list, including
     * entries that were not shown, so those must be queued again to load later.
     */
    public void loadThemeCache(List<ThemeCacheIndex> themeCacheList){
        LRUCacheManager lruCache = LRUCacheManager.getInstance();
        List<ThemeCacheIndex> inThemeCacheList = new ArrayList<ThemeCacheIndex>();
        for (int i = 0; i < themeCacheList.size(); i++) {
            ThemeCacheIndex currentTheme = themeCacheList.get(i);
            inThemeCacheList.add(currentTheme);
        }
        int iMajCount = inThemeCacheList.size();


        if (inThemeCacheList.size() > 0) {
            for (int i = 0, iCount = inThemeCacheList.size(); i < iCount; i++) {
                ThemeCacheIndex cacheIndex = inThemeCacheList.get(i);
                boolean toshow = mapManager.toBeDisplayed(cacheIndex, HistoryState.getDate(), screenCoords);
                String sFilename = cacheIndex.getIdentifier();
                if (toshow) {
                    ThemeCache themeCache;
                    StopUhr uhr = new StopUhr();
                    uhr.start();
                    MyLong lSize = new MyLong();
                    themeCache = databaseFunctions.getThemeCachefromDb_externalized(sFilename, lSize);
                    String sColor = mapManager.doCorrectColors(sFilename);
                    // An empty string from doCorrectColors means no override; otherwise that
                    // colour replaces the fill of every cached path from this file.
                    boolean bColor = !sColor.equals("");
                    int diff = uhr.stop();
                    Log.d("Cache Loaded " + sFilename, String.valueOf(diff) + " miliseconds");
                    if (themeCache != null) {
                        int iItems = themeCache.getAlPathes().size() + themeCache.getAlTexts().size();
                        // Paths and texts share one per-item cost, and an empty cache gives cost 0
                        // instead of dividing by zero. For example, size 6000 over 20 items gives
                        // 300, and 900 after multiplying by three.
                        long lCost = iItems > 0 ? lSize.getlValue() / iItems : 0;
                        lCost = lCost * 3;
                        if (themeCache.getAlPathes() != null) {
                            for (int j = 0; j < themeCache.getAlPathes().size(); j++) {
                                if (themeCache.getAlPathes().get(j).getSID() != null) {
                                    if (bColor) {
                                        themeCache.getAlPathes().get(j).setsFill(sColor);
                                    }
                                    lruCache.put(themeCache.getAlPathes()
                                                    .get(j).getSID(),
                                            themeCache.getAlPathes().get(
                                                    j), lCost);
                                }
                            }
                        }
                        if (themeCache.getAlTexts() != null) {
                            for (int j = 0; j < themeCache.getAlTexts().size(); j++) {
                                if (themeCache.getAlTexts().get(j).getsID() != null) {
                                    lruCache.put(themeCache.getAlTexts()
                                                    .get(j).getsID(),
                                            themeCache
                                                    .getAlTexts()
                                                    .get(j),
                                            lCost);
                                }
                            }
                        }
                    }
                }
                // Reported for every entry, shown or skipped, with a zero-based index.
                publishProgress("Loading " + iMajCount + " Theme Cache "
                        + sFilename + " " + i + "/" + iCount);

            }

        }

        for (int t = 0; t < inThemeCacheList.size(); t++) {
            themeCacheList.remove(inThemeCacheList.get(t));
        }
    }

    /**
     * Laedt die Objekte der anzuzeigenden Themen aus loadThemeList in den Cache
     * und entfernt die bearbeiteten Themen danach aus der Liste.
     *
     * @param loadThemeList
     * @param screenCoords
     */
    public void loadThemeObjects(List<Theme> loadThemeList,
                                 ScreenCoords screenCoords) {
        if (loadThemeList.size() > 0) {
            List<Theme> inLoadThemeList = new ArrayList<Theme>();

            // Copy of the queue, so that afterwards the caller's list can be trimmed by exactly
            // the themes seen here.
            List<Theme> syncLoadThemeList = new ArrayList<Theme>();
            for (int i = 0; i < loadThemeList.size(); i++) {
                syncLoadThemeList.add(loadThemeList.get(i));
            }

            synchronized (syncLoadThemeList) {
                for (Theme currentTheme : syncLoadThemeList) {
                    if (currentTheme != null) {
                        boolean toshow = mapManager.themeToBeDisplayed(currentTheme, HistoryState.getDate(), screenCoords);
                        if (toshow) {
                            inLoadThemeList.add(currentTheme);
                        }
                    }
                }
            }
            // All accepted themes are fetched in one database call, and the result is cached under
            // "_theme_" plus each theme name.
            List<ThemeObjects> themeObjects = databaseFunctions.loadThemeObjects(inLoadThemeList);
            putThemeobjectstoCache(themeObjects, "_theme_");
            // The themes taken in this pass are removed, including those that were filtered out, so
            // those must be queued again to load later.
            for (int t = 0; t < syncLoadThemeList.size(); t++) {
                loadThemeList.remove(syncLoadThemeList.get(t));
            }

        }

    }

    /**
     * Laedt die Welt-Caches aus worldObjectsToLoad in den Cache und entfernt
     * sie danach aus der Liste.
     *
     * @param worldObjectsToLoad
     */
    public void loadWorldObjects(List<ThemeCacheIndex> worldObjectsToLoad) {
        // Snapshot of the queue; only these entries are removed at the end, so entries appended
        // during loading stay queued.
        ArrayList<ThemeCacheIndex> inWorldObjectsToLoad = new ArrayList<ThemeCacheIndex>();
        for (int i = 0; i < worldObjectsToLoad.size(); i++) {
            ThemeCacheIndex currentTheme = worldObjectsToLoad.get(i);
            inWorldObjectsToLoad.add(currentTheme);
        }
        if (inWorldObjectsToLoad.size() > 0) {
            for (ThemeCacheIndex cacheIndex : inWorldObjectsToLoad) {
                String key = cacheIndex.getIdentifier();
                MyLong lSize = new MyLong();
                WorldCache<Path> alNewWorldCache = getWorldCachefromDb(key, lSize);
                if (alNewWorldCache != null) {
                    // Same cost rule as the second-priority loop: stored size per path, times
                    // three.
                    long lCost = (lSize.getlValue() / alNewWorldCache.getAlPathes().size()) * 3;
                    for (int j = 0; j < alNewWorldCache.getAlPathes().size(); j++) {
                        if (alNewWorldCache.getAlPathes().get(j).getSID() != null) {
                            if (alNewWorldCache.getAlPathes().get(j).getSID().contains("seen"))
                                Log.d("SEECACHE Loaded", alNewWorldCache.getAlPathes().get(j).getSID());
                            LRUCacheManager lruCache = LRUCacheManager.getInstance();
                            lruCache.put(
                                    alNewWorldCache.getAlPathes().get(j).getSID(),
                                    alNewWorldCache.getAlPathes().get(j), lCost);
                        }
                    }
                }
                // The index in this message is always 0; only the total reflects the snapshot
                // size.
                publishProgress("Loading World Cache " + key + " " + 0 + "/" + inWorldObjectsToLoad.size());
            }
        }
        for (int t = 0; t < inWorldObjectsToLoad.size(); t++) {
            worldObjectsToLoad.remove(inWorldObjectsToLoad.get(t));
        }
    }

    /**
     * Each entry is cached under the prefix joined with its theme name, using the object's own
     * size as cost; with the prefix "_theme_" and theme "X", the key is "_theme_X".
     */
    public void putThemeobjectstoCache(List<ThemeObjects> loadedObjects, String sIdentifier) {
        for (ThemeObjects themeObjects : loadedObjects) {
            String key = sIdentifier + themeObjects.getsTheme();
            LRUCacheManager lruCache = LRUCacheManager.getInstance();
            lruCache.put(key, themeObjects, themeObjects.getSize());
        }
    }
}
