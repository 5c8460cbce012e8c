/*
 * Holds one process-wide set of app settings and switches them per app type and language; the
 * object is built eagerly as a static singleton. resetProperties(AppType, String) first writes
 * shared defaults. The branch for the type then sets the database, zip, info, versions and
 * bookmark names, the download folder, and the year and zoom ranges. It picks a storage root with
 * getRightLocation, and the database and image folders are derived from that root last.
 * getRightLocation searches the candidate roots gathered in alPathes, using checkWrite and free
 * space. The database name also depends on the source type kept by PreferenceService, and
 * readDBProps reads extra settings from that database, so readDBProps belongs after a reset.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerConfig;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * 
 * <p/>
 * In dieser Klasse wird verwaltet was Applikations spezifisch ist. Zum Teil
 * sind diese Werte Versionen abhaengig.
 */
public class AppProperties {

    /**
     * Holds the source type setting. It is created last in the constructor, so nothing the
     * constructor calls before it may use getSourceType or getDatabaseName.
     */
    private final PreferenceService preferenceService;

    /**
     * Built when the class loads, so the constructor has run once before any caller gets the
     * instance. The public constructor can still make further objects that do not share this
     * state.
     */
    private static AppProperties instance = new AppProperties();

    /**
     * Instance field initializers run before this body, so supportedLanguages already exists here.
     * The language list must be filled before setAppLanguage, which keeps the device language only
     * when the list holds it.
     */
    public AppProperties() {
        setSupportedLanguages();
        setAppLanguage();
        preferenceService = new PreferenceService(this);
    }

    public synchronized static AppProperties getInstance() {
        return instance;
    }

    /**
     * The names the older callers read. resetProperties(String, String) sets them from the
     * values of the chosen app type.
     */
    public String sAppType = "";
    public String sAppLanguage = "";
    public String sHistoryBrowserPath = "";
    public String sDatabasePath = "";
    public String sDatabasename = "";
    public boolean bdebugversion = false;
    /**
     * The texts and bookmarks the text viewer went through, for its Back key.
     */
    public ArrayList<Bookmark> alAccessHistory = new ArrayList<Bookmark>();

    /**
     * Type chosen by the last resetProperties call, and null until then. isMapsEnabled passes it
     * as it is to VersionService.
     */
    private AppType appType;
    /**
     * Property name to value pairs from the content database's historyproperties table, refilled
     * by readDBProps.
     */
    private final Map<String, String> dbProperties = new HashMap<String, String>();

    /**
     * Sets the properties of the app type with the given id (BuildConfig.appID or a type the
     * language dialog chose) and language.
     */
    public void resetProperties(String appId, String language) {
        // The AppType overload does the work, and the legacy fields are copied afterwards so they
        // carry its results. sAppType keeps the raw id string. sDatabasename freezes the name for
        // the source type at this moment, so a later setSourceType does not show in it until the
        // next reset.
        resetProperties(AppType.fromBuildType(appId), language);
        sAppType = appId;
        sAppLanguage = appLanguage;
        sHistoryBrowserPath = historyBrowserPath;
        sDatabasePath = databasePath;
        sDatabasename = getDatabaseName();
        bdebugversion = isDebugVersion;
    }

    public boolean isMapsEnabled() {
        return VersionService.hasMap(appType);
    }

    /**
     * Unlike the other getters here, this one returns a legacy field. It stays "" until
     * resetProperties(String, String) has run, and calling the AppType overload alone leaves it
     * unchanged.
     */
    public String getsAppType() {
        return sAppType;
    }

    /**
     * Reads the live field, not sAppLanguage, so a later setAppLanguage shows up here at once.
     */
    public String getsAppLanguage() {
        return appLanguage;
    }

    public String getsDatabasePath() {
        return databasePath;
    }

    /**
     * Computed on each call, so the result follows the current source type as getDatabaseName
     * decides it.
     */
    public String getsDatabasename() {
        return getDatabaseName();
    }

    public String getsHistoryBrowserPath() {
        return historyBrowserPath;
    }

    public String getsVersionenFile() {
        return versionenFile;
    }

    public String getsStoragePath() {
        return storagePath;
    }

    public String getsImagesPath() {
        return imagesPath;
    }

    public String getsInfoFile() {
        return infoFile;
    }

    public String getsBookmarkFile() {
        return bookmarkFile;
    }

    /**
     * The height of a timeline row at the current zoom.
     */
    public int getiBalkenbreite() {
        // The ZoomHandler value is cast to int, which drops any fraction; 37.8 becomes 37.
        return (int) ZoomHandler.getInstance().getbalkenbreite();
    }

    public int getRealWorldActualYear() {
        return HistoryDate.REAL_WORLD_CURRENT_YEAR;
    }

    /**
     * Reads the properties the content database carries (table historyproperties, columns
     * property and value). A property "imageextension" sets the extension of the pictures.
     */
    public void readDBProps() {
        // Cleared first so that properties of a database read earlier do not linger when this one
        // has none.
        dbProperties.clear();
        SQLiteDatabase db = null;
        try {
            // The file is databasePath plus the name for the current source type, opened
            // read-only. For example, /sdcard/historybrowser/db/ with historydb11_en.db in offline
            // mode.
            db = SQLiteDatabase.openDatabase(databasePath + getDatabaseName(), null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery("select property, value from historyproperties", null);
            while (cursor.moveToNext()) {
                dbProperties.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("DEBUG DBPROPS", "no properties in the database: " + e.getMessage());
        } finally {
            // db stays null when opening failed, hence the check.
            if (db != null)
                db.close();
        }
        // resetProperties sets sImageExtension back to "jpa", so this override survives only if
        // readDBProps runs after the reset.
        if (dbProperties.containsKey("imageextension"))
            sImageExtension = dbProperties.get("imageextension");
    }

    /**
     * A property readDBProps read, or "" when the database has none of that name.
     */
    public String getDBProperty(String property) {
        // A key stored with a null value also yields "".
        String value = dbProperties.get(property);
        return value == null ? "" : value;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Throwing here keeps the singleton from being copied through clone.
        throw new CloneNotSupportedException("Clone is not allowed.");
    }

    /**
     * Looks up a removable card mount point in /system/etc/vold.fstab. It takes the third
     * whitespace-separated field of each line that starts with dev_mount, skips entries equal to
     * the primary external storage path, and stops at the first other entry. Without the file, or
     * without any dev_mount line, it returns "sdcardnotfound". When every dev_mount entry is the
     * primary path, the last one read, that primary path, is returned.
     */
    private String findExternalSDCard() {
        String extSdCard = "sdcardnotfound";

        File fileVoldFstab = new File("/system/etc/vold.fstab");
        FileReader fileReader = null;

        try {
            // A missing file is only printed; fileReader stays null and the reading block below is
            // skipped.
            fileReader = new FileReader(fileVoldFstab);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fileReader != null) {
            BufferedReader bufReader = null;
            try {
                bufReader = new BufferedReader(fileReader);
                String line;
                while ((line = bufReader.readLine()) != null) {
                    if (line.startsWith("dev_mount")) {
                        String[] sLine = line.split("\\s");
                        extSdCard = sLine[2];

                        String sPrimary = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // The primary storage is not the card being sought, so the search goes on.
                        // extSdCard keeps this value if no later line replaces it.
                        if (sPrimary.equals(extSdCard))
                            continue;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                    if (bufReader != null) {
                        bufReader.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return extSdCard;
    }

    /**
     * Candidate storage roots in search order, without duplicates. getRightLocation tries them
     * front to back, so earlier entries win in its first pass and in ties of its second.
     */
    List<String> alPathes = new ArrayList<String>();

    /**
     * Appends the application's storage directories first and the fixed guesses after them.
     * Entries already present keep their earlier place, so calling this again adds only new ones.
     */
    public void addallfixpathes() {
        ChronicaApplication application = ChronicaApplication.getInstance();
        List<String> allD = allPossibleInstallPathes(application.externalStoragePathes);

        for (String s : allD)
            addnewPath(s);
    }

    /**
     * The contains check keeps the list free of duplicates; the fixed list names /mnt/extSdCard
     * twice and it is stored once.
     */
    public void addnewPath(String snewpath) {
        if (!alPathes.contains(snewpath))
            alPathes.add(snewpath);
    }

    public void addnewPath(ArrayList<String> alnewPathes) {
        // Null entries are skipped; the rest go through the single-path overload and its duplicate
        // check.
        for (int i = 0; i < alnewPathes.size(); i++) {
            String s = alnewPathes.get(i);
            if (s != null)
                addnewPath(s);
        }
    }

    /**
     * Builds a fresh list on each call: the passed paths in their order, then the primary external
     * storage, then the fixed mount points. Duplicates are kept here and are only dropped later by
     * addnewPath.
     */
    public List<String> allPossibleInstallPathes(List<String> alPossibleExternalStoragePathes) {
        List<String> alDirs = new ArrayList<String>();
        
        for (int i = 0; i < alPossibleExternalStoragePathes.size(); i++)
            alDirs.add(alPossibleExternalStoragePathes.get(i));

        // Placed after the caller's paths, so the app-specific directories come earlier in the
        // search order.
        alDirs.add(Environment.getExternalStorageDirectory().getPath());

        alDirs.add("/sdcard");
        alDirs.add("/mnt/sdcard/tflash");
        alDirs.add("/mnt/external_sd");
        alDirs.add("/mnt/sdcard/external_sd");
        alDirs.add("/mnt/extSdCard");
        alDirs.add("/storage/extSdCard");
        alDirs.add("/mnt/ext_sdcard");
        alDirs.add("storage/external SD");
        alDirs.add("/sdcard/sd");
        alDirs.add("/mnt/sdcard/bpemmctest");
        alDirs.add("/mnt/sdcard/_ExternalSD");
        alDirs.add("/mnt/sdcard-ext");
        alDirs.add("/mnt/Removable/MicroSD");
        alDirs.add("/Removable/MicroSD");
        alDirs.add("/mnt/external1");
        alDirs.add("/mnt/extSdCard");
        alDirs.add("/mnt/extsd");
        alDirs.add("/mnt/sdcard2");
        alDirs.add("/mnt/sdcard3");
        alDirs.add("/mnt/sdcard4");
        alDirs.add("/mnt/sdcard5");
        alDirs.add("/mnt/sdcard6");

        return alDirs;
    }

    /**
     * Tests writability by creating testwriteable.txt in sPath, writing four bytes to it and
     * deleting it. Any exception, such as a missing folder or denied access, gives false; a run
     * without an exception gives true.
     */
    public boolean checkWrite(String sPath) {
        boolean canBeWritten = false;
        try {
            String sTestFile = sPath + "/testwriteable.txt";
            File testFile = new File(sTestFile);
            testFile.createNewFile();

            byte[] buffer = new byte[] { 1, 1, 0, 0 };
            if (testFile.exists()) {
                // The stream is closed and the file deleted even if the write throws, and that
                // exception still reaches the outer catch.
                OutputStream out = new FileOutputStream(testFile);
                try {
                    out.write(buffer);
                } finally {
                    try {
                        out.close();
                    } finally {
                        testFile.delete();
                    }
                }
            }

            // A second delete covers the run where exists() was false. File.delete on a missing
            // file only returns false.
            testFile.delete();
            canBeWritten = true;
        } catch (Exception e) {
            Log.d("WRITE_CHECK", "Path " + sPath + " not writable !");
            canBeWritten = false;
        }
        return canBeWritten;
    }

    /**
     * 
     * @return Liste mit allen data files (Filenamen)
     */
    public List<String> getFilesfrom(String sPath) {
        // Collects plain names, not full paths, of the entries in sPath that are not directories.
        List<String> files = new ArrayList<String>();

        File[] allFiles = new File(sPath).listFiles();

        for (File file : allFiles) {
            if (!file.isDirectory())
                files.add(file.getName());
          
        }
        return files;
    }

    // Main web uri
    /**
     * Generelle URI unter der Daten abgelegt werden. resetProperties takes the system property
     * contentserver.url instead where a run sets it (README).
     */
    private static final String WEBFILES_URI_MAIN = "http://chronicle-files.example/android/history_browser/";
    /**
     * Starts at the constant and is replaced on each resetProperties, with the contentserver.url
     * system property taking precedence over the constant.
     */
    private String webfilesURIMain = WEBFILES_URI_MAIN;
    /**
     * URI unter der die Versionen file abgelegt werden
     */
    private String webfilesURI = "";
    /**
     * Generelle Einstellungen, Werte, die unabhaengig von der Version sind Diese
     * Parameter koennen mit resetProperties pro Version angepasst werden.
     */
    private String appLanguage = "";
    /**
     * Defines if map editing is allowed
     */
    private boolean bEditCities = false;
    private boolean bEditTexts = false;

    private boolean bloadphases = true;

    /**
     * Filled by setSupportedLanguages; setAppLanguage checks the device language against it.
     */
    private List<String> supportedLanguages = new ArrayList<>();
    private String sPackageName = "";
    private String bookmarkFile = "bookmarks.txt";
    /**
     * Set to true only by the TIMELINE and MAP branches and to false by the TIMELINE_TEST and
     * MAP_TEST branches. Other types keep whatever value was there before.
     */
    private boolean bsipro = false;

    /**
     * Only changed through setTimelineArranger; resetProperties leaves it as it is.
     */
    private boolean timelineArranger = false;

    public boolean isTimelineArranger() {
        return timelineArranger;
    }

    /**
     * Package-visible. resetProperties sets it back to "jpa", and readDBProps replaces it when the
     * database names another extension.
     */
    String sImageExtension = "jpa";
    /**
     * Base name for the offline database; getDatabaseName derives the online name from it.
     */
    private String databaseName = "historydb11.db";
    private boolean bMessagehandler = false;

    private int iBalkenlaengelesbarkeitinJahre = 180;

    private int iStartYear = 0;
    private int iGCQueueSize = 50;
    private int iInitYearRange = 150;

    private int iZoommin = 30;
    private int iZoommax = 300;
    private String versionenFile = "versions.txt";
    private String oldVersionFile = "";
    private String storagePath = "/sdcard";
    /**
     * Field initializers run in textual order, so this path and the ones below are built from the
     * storagePath above. Before any reset, databasePath is /sdcard/historybrowser/db/ and
     * imagesPath is /sdcard/historybrowser/images/.
     */
    private String historyBrowserPath = storagePath + "/historybrowser/";
    private String sDatabasename2upgrade = "";
    private String sDatabasezip = "historydb11.zip";
    private String imagePack = "images.zip";
    private String imageUpgradeMapsPack = "upgrade2maps_images_en.zip";
    private String infoFile = "demoinfo.txt";
    private String databasePath = historyBrowserPath + "db/";

    private String popupmessage = "popupmessage.txt";
    private String imagesPath = historyBrowserPath + "images/";

    /**
     * Web-Unterordner der Vollversionen
     */
    private String webfolderWgFullVersion = "voll/";
    private boolean isDebugVersion = false;
    private int iYearfrom = 0;
    private int iYearto = 0;
    private float laltidude = (float) 47.44;
    private float longidude = (float) 8.36;
    /**
     * Fixed marker string handed out by getReloadEventPhaseCacheMarker; resetProperties does not
     * change it.
     */
    private String reloadEventPhaseCacheMarker = "VERSION2020";

    public String getReloadEventPhaseCacheMarker() {
        return reloadEventPhaseCacheMarker;
    }

    private boolean allowWikipediaLinks= true;

    /**
     * Rebuilt by TimelineArrangerConfigFactory on every resetProperties, and null before the first
     * reset.
     */
    private TimelineArrangerConfig timelineArrangerConfig;

    // -----------------------------------------------

    public List<String> getAlPathes() {
        // Returns the live list, so changes the caller makes affect later searches in
        // getRightLocation.
        return alPathes;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getBookmarkFile() {
        return bookmarkFile;
    }

    public String getDatabaseName() {
        // OFFLINE and UNDEFINED use the stored name, and any other source type gives "". ONLINE
        // inserts _online before .db, so historydb11_maps_fr.db becomes
        // historydb11_maps_fr_online.db. String.replace changes every ".db" in the name, not just
        // the last one.
        SourceType sourceType = getSourceType();
        if (sourceType == SourceType.OFFLINE
                || sourceType == SourceType.UNDEFINED)
            return databaseName;
        else
        if (sourceType == SourceType.ONLINE)
            return databaseName.replace(".db","_online.db");
            else
            return "";
    }

    public String getDatabasePath() {
        return databasePath;
    }

    public String getHistoryBrowserPath() {
        return historyBrowserPath;
    }

    public String getImagePack() {
        return imagePack;
    }

    public String getImageUpgradeMapsPack() {
        return imageUpgradeMapsPack;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    public String getInfoFile() {
        return infoFile;
    }

    public float getLaltidude() {
        return laltidude;
    }

    public float getLongidude() {
        return longidude;
    }

    public String getOldVersionFile() {
        return oldVersionFile;
    }

    public String getPopupmessage() {
        return popupmessage;
    }

    /**
     * Wo lohnt es sich zu speichern
     */
    public String getRightLocation(String sModulePath, String sVersionfile) {

        // Each call first merges the current candidate roots into alPathes, so storage newly
        // reported by the application is considered.
        addallfixpathes();
        String bestPath = "";
        boolean bParEvaluated = false;

        // First pass: an existing installation wins. The first root holding
        // <module>/<versionsfile> whose module folder passes checkWrite is taken, and the loop
        // stops.
        for (int i = 0; i < alPathes.size() && !bParEvaluated; i++) {
            String sPFile = alPathes.get(i) + "/" + sModulePath + "/"
                    + sVersionfile;
            File fFind = new File(sPFile);
            if (fFind.exists()) {
                if (checkWrite(alPathes.get(i) + "/" + sModulePath)) {
                    bestPath = alPathes.get(i);
                    bParEvaluated = true;
                }
            }
        }

        if (!bParEvaluated) {
            float maxspace = 0;
            // Second pass, run only if no installation was found, picks among existing writable
            // roots by free space. The first qualifying root is taken at once because maxspace is
            // 0, and a later root replaces it only with more than 10 MB extra. For example, with A
            // at 500 MB, a B at 505 MB keeps A, while a B at 511 MB takes over.
            for (int i = 0; i < alPathes.size() && !bParEvaluated; i++) {

                File fpath = new File(alPathes.get(i));
                if (fpath.exists()) {
                    if (checkWrite(alPathes.get(i))) {
                        StatFs stat = new StatFs(alPathes.get(i));

                        // Block size times available blocks is computed in long, then divided by
                        // 1048576 to get MB. 4096-byte blocks times 256000 free blocks give 1000
                        // MB.
                        @SuppressWarnings("deprecation")
                        float MBAvailable = (((long) stat.getBlockSize()
                                * (long) stat.getAvailableBlocks() / (1024 * 1024.f)));
                        Log.v("DEBUG SPACE", "checking " + alPathes.get(i)
                                + " MBAvailable " + MBAvailable);
                        // A root reporting 0 MB leaves maxspace at 0, so the next qualifying root
                        // replaces it whatever its space.
                        if (maxspace == 0 || maxspace < MBAvailable - 10) {
                            Log.v("DEBUG SPACE",
                                    "Neuer Pfad " + bestPath + " MBAvailable "
                                            + MBAvailable);
                            bestPath = alPathes.get(i);
                            maxspace = MBAvailable;
                        }
                    }

                }
            }
        }

        // Neither pass found a usable root, for instance when none exists or none is writable. The
        // primary external storage path is then used without a write check.
        if (bestPath.equals("")) {
            bestPath = Environment.getExternalStorageDirectory().getPath();
        }
        Log.v("DEBUG SPACE", "Pfad evaluiert :  " + bestPath);
        return bestPath;
    }

    public SourceType getSourceType() {
        // Read from PreferenceService on each call, so it reflects the last setSourceType.
        return preferenceService.getSourceType();
    }

    public String getStoragePath() {
        return storagePath;
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public TimelineArrangerConfig getTimelineArrangerConfig() {
        return timelineArrangerConfig;
    }

    public String getVersionenFile() {
        return versionenFile;
    }

    public String getWebfilesURI() {
        return webfilesURI;
    }

    public String getWebfilesURIMain() {
        return webfilesURIMain;
    }

    public int getiBalkenlaengelesbarkeitinJahre() {
        return iBalkenlaengelesbarkeitinJahre;
    }

    public int getiGCQueueSize() {
        return iGCQueueSize;
    }

    public int getiInitYearRange() {
        return iInitYearRange;
    }

    public int getiStartYear() {
        return iStartYear;
    }

    public int getiYearfrom() {
        return iYearfrom;
    }

    public int getiYearto() {
        return iYearto;
    }

    public int getiZoommax() {
        return iZoommax;
    }

    public int getiZoommin() {
        return iZoommin;
    }

    public String getsDatabasename2upgrade() {
        return sDatabasename2upgrade;
    }

    // Databases management
    public String getsDatabasezip() {
        return sDatabasezip;
    }

    public String getsImageExtension() {
        return sImageExtension;
    }

    public String getsPackageName() {
        return sPackageName;
    }

    public boolean isAllowWikipediaLinks() {
        return allowWikipediaLinks;
    }

    public boolean isBloadphases() {
        return bloadphases;
    }

    public boolean isBsipro() {
        return bsipro;
    }

    public boolean isDebugVersion() {
        return isDebugVersion;
    }

    public boolean isbEditCities() {
        return bEditCities;
    }

    public boolean isbEditTexts() {
        return bEditTexts;
    }

    public boolean isbMessagehandler() {
        return bMessagehandler;
    }

    /**
     * On KitKat and later, asks for the app-specific files directory on every storage volume. The
     * array can hold null for a volume that is not available, and those entries are skipped. Older
     * versions get only the internal files directory.
     */
    public ArrayList<String> possibleExternalStoragePathes(Context ctx) {
        ArrayList<String> possibleExternalStoragePathes = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] files = ctx.getExternalFilesDirs(null);
            for (int i = 0; i < files.length; i++) {
                if (files[i] == null || files[i].getAbsolutePath() == null)
                    continue;
                possibleExternalStoragePathes.add(files[i].getAbsolutePath());
            }
        } else {
            File f = ctx.getFilesDir();
            possibleExternalStoragePathes.add(f.getAbsolutePath());
        }
        return possibleExternalStoragePathes;
    }

    /**
     * Sets the app-specific values for appType and language. It writes shared defaults, then one
     * branch per type sets names with the language suffix, the download folder under
     * webfilesURIMain, the year, zoom and row limits, and a storage root. The general paths are
     * derived last. language must not be null, since it is compared with equals. Fields a branch
     * leaves out, such as bsipro, isDebugVersion, oldVersionFile, sDatabasename2upgrade or
     * imageUpgradeMapsPack, keep whatever an earlier call or setter gave them.
     */
    public void resetProperties(AppType appType, String language) {
        this.appType = appType;
        appLanguage = language;
        // Read on every reset, so setting contentserver.url before the call redirects every
        // download folder built below.
        webfilesURIMain = System.getProperty("contentserver.url", WEBFILES_URI_MAIN);

        // DEFAULT VALUES
        versionenFile = "versions.txt";

        imagePack = "images.zip";
        infoFile = "demoinfo.txt";

        popupmessage = "popupmessage.txt";
        databaseName = "historydb11.db";
        sDatabasezip = "historydb11.zip";

        // ------------------------------
        iYearfrom = -10000;

        // German is the base language and gets no suffix; any other language adds _<code>. For
        // example, "en" turns historydb11.db into historydb11_en.db and images.zip into
        // images_en.zip.
        String slangappendix = "";
        if (!language.equals("de"))
            slangappendix = "_" + language;

        // Timeline demo: demo download folder and a year range from -10000 up to the current year.
        if (appType == AppType.TIMELINE_DEMO) {
            sPackageName = "ixmetec.chronicbrowser";
            infoFile = "demoinfo" + slangappendix + ".txt";
            versionenFile = "demoversions" + slangappendix + ".txt";
            databaseName = "historydb11" + slangappendix + ".db";
            sDatabasezip = "historydb11" + slangappendix + ".zip";

            imagePack = "images" + slangappendix + ".zip";

            webfilesURI = webfilesURIMain + "demo/";
            iInitYearRange = 160;
            iYearfrom = -10000;
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
            iStartYear = 1709;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            bookmarkFile = "bookmarkswgd.txt";
            // versionenFile must be set before this call, since getRightLocation looks for that
            // file under historybrowser to find an existing installation.
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
            // These checks come after the default start year of 1709 is set, so Spanish and French
            // override it with their own years.
            if (language.equals("es"))
                iStartYear = 1698;
            if (language.equals("fr"))
                iStartYear = 1708;

        }

         else if (appType == AppType.MAP_DEMO) {
            // Map demo: same layout as the timeline demo, but with the _maps database and versions
            // names and a start year of 1770.
            sPackageName = "ixmetec.chronicbrowser_wgd_maps";
            infoFile = "demoinfo" + slangappendix + ".txt";
            versionenFile = "demoversionsmaps" + slangappendix + ".txt";

            databaseName = "historydb11_maps" + slangappendix + ".db";
            sDatabasezip = "historydb11_maps" + slangappendix + ".zip";
            imagePack = "images" + slangappendix + ".zip";
            webfilesURI = webfilesURIMain + "demo/";

            iInitYearRange = 160;
            iYearfrom = -10000;
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
            iStartYear = 1770;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            bookmarkFile = "bookmarkswgd.txt";
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
            if (language.equals("es"))
                iStartYear = 1698;
            if (language.equals("fr"))
                iStartYear = 1708;
        }

        else if (appType == AppType.MAP_DEMO_TEST) {
            // Test build of the map demo. It differs from MAP_DEMO in the package name and the
            // testdemo download folder, and it supports further languages in
            // setSupportedLanguages.
            sPackageName = "ixmetec.chronicbrowser_wgd_maps_test";
            infoFile = "demoinfo" + slangappendix + ".txt";
            versionenFile = "demoversionsmaps" + slangappendix + ".txt";

            databaseName = "historydb11_maps" + slangappendix + ".db";
            sDatabasezip = "historydb11_maps" + slangappendix + ".zip";
            imagePack = "images" + slangappendix + ".zip";
            webfilesURI = webfilesURIMain + "testdemo/";

            iInitYearRange = 160;
            iYearfrom = -10000;
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
            iStartYear = 1770;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            bookmarkFile = "bookmarkswgd.txt";
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
            if (language.equals("es"))
                iStartYear = 1698;
            if (language.equals("fr"))
                iStartYear = 1708;
        }

        else if (appType == AppType.TIMELINE_DEMO_TEST) {
            // Test timeline demo. Unlike the release demo, it sets no Spanish or French start year
            // and marks the build as debug.
            sPackageName = "ixmetec.chronicbrowser_wgd_test";

            webfilesURI = webfilesURIMain + "testdemo/";
            infoFile = "demoinfo" + slangappendix + ".txt";
            versionenFile = "demoversions" + slangappendix + ".txt";

            iGCQueueSize = 100;

            databaseName = "historydb11" + slangappendix + ".db";
            sDatabasezip = "historydb11" + slangappendix + ".zip";
            imagePack = "images" + slangappendix + ".zip";
            iInitYearRange = 160;
            iYearfrom = -10000;
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
            iStartYear = 1708;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            bookmarkFile = "bookmarkswgd.txt";
            bMessagehandler = false;
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
            isDebugVersion = true;
        }

        else if (appType == AppType.WW2_TEST) {

            // WW2 test: its own historybrowser_ww2 folder, a 1910 to 2010 year range, and zoom
            // from 1 to 10 with a readability value of 1, far finer than the timeline types.
            sPackageName = "ixmetec.chronicbrowser_ww2_en_test";
            databaseName = "history_ww2" + slangappendix + ".db";
            sDatabasezip = "history_ww2" + slangappendix + ".zip";

            webfilesURI = webfilesURIMain + "ww2_test/";
            infoFile = "infoww2" + slangappendix + ".txt";
            versionenFile = "versionsww2" + slangappendix + ".txt";
            imagePack = "images_ww2" + slangappendix + ".zip";
            iInitYearRange = 3;
            iStartYear = 1942;
            iYearfrom = 1910;
            iYearto = 2010;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 1;
            iZoommin = 1;
            iZoommax = 10;

            bookmarkFile = "bookmarksww2.txt";
            // The module folder differs from the timeline types. getRightLocation therefore
            // searches for historybrowser_ww2/<versionsfile>, and historyBrowserPath ends in
            // /historybrowser_ww2/.
            storagePath = getRightLocation("historybrowser_ww2", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser_ww2/";
            isDebugVersion = true;
        }

        else if (appType == AppType.WW2) {

            sPackageName = "ixmetec.chronicbrowser_ww2_en";
            databaseName = "history_ww2" + slangappendix + ".db";
            sDatabasezip = "history_ww2" + slangappendix + ".zip";

            webfilesURI = webfilesURIMain + "ww2_full/";
            // In this branch the info file name carries no language suffix, unlike in WW2_TEST.
            infoFile = "infoww2.txt";
            versionenFile = "versionsww2" + slangappendix + ".txt";
            imagePack = "images_ww2" + slangappendix + ".zip";
            iInitYearRange = 3;
            iStartYear = 1942;
            iYearfrom = 1910;
            iYearto = 2006;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 1;
            iZoommin = 1;
            iZoommax = 10;

            bookmarkFile = "bookmarksww2.txt";
            storagePath = getRightLocation("historybrowser_ww2", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser_ww2/";
        }

        else if (appType == AppType.TIMELINE_TEST) {
            // Timeline test: test download folder, years from -12000, and a bookmark file ending
            // in _test so it stays apart from the release file.
            sPackageName = "ixmetec.chronicbrowser_wg_en_test";
            bsipro = false;
            webfilesURI = webfilesURIMain + "test/";
            infoFile = "fullinfo" + slangappendix + ".txt";
            versionenFile = "fullversions" + slangappendix + ".txt";
            iGCQueueSize = 100;
            databaseName = "historydb11" + slangappendix + ".db";
            sDatabasezip = "historydb11" + slangappendix + ".zip";
            imagePack = "images" + slangappendix + ".zip";

            iInitYearRange = 160;
            iYearfrom = -12000;
            iYearto = 3000;
            iStartYear = 1712;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            bookmarkFile = "bookmarkswg" + slangappendix + "_test.txt";
            bMessagehandler = false;
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
            isDebugVersion = true;
        }

        else if (appType == AppType.TIMELINE) {
            // Full timeline: webfolderWgFullVersion selects the download folder and bsipro is
            // switched on. German starts at 1720 instead of 1712.
            sPackageName = "ixmetec.chronicbrowser_wg_en";
            bsipro = true;
            webfilesURI = webfilesURIMain + webfolderWgFullVersion;
            infoFile = "fullinfo" + slangappendix + ".txt";
            versionenFile = "fullversions" + slangappendix + ".txt";
            iGCQueueSize = 100;
            databaseName = "historydb11" + slangappendix + ".db";
            sDatabasezip = "historydb11" + slangappendix + ".zip";
            imagePack = "images" + slangappendix + ".zip";

            iInitYearRange = 160;

            iYearfrom = -12000;
            iYearto = 3000;
            iStartYear = 1712;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            bookmarkFile = "bookmarkswg" + slangappendix + ".txt";
            bMessagehandler = false;
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
            if (language.equals("de"))
                iStartYear = 1720;

        }

        else if (appType == AppType.MAP_TEST) {

            // Map test: besides the map names, it sets the plain timeline versions file and
            // database name as the old and upgrade names, and the image pack for moving to maps.
            sPackageName = "ixmetec.chronicbrowser_maps_en_test";
            bsipro = false;
            isDebugVersion = true;
            bEditCities = false;
            bEditTexts = false;
            bloadphases = true;
            webfilesURI = webfilesURIMain + "test/";
            infoFile = "fullinfo" + slangappendix + ".txt";
            versionenFile = "fullversionsmaps" + slangappendix + ".txt";
            oldVersionFile = "fullversions" + slangappendix + ".txt";
            iGCQueueSize = 100;

            databaseName = "historydb11_maps" + slangappendix + ".db";
            sDatabasezip = "historydb11_maps" + slangappendix + ".zip";
            imageUpgradeMapsPack = "upgrade2maps_images" + slangappendix
                    + ".zip";
            sDatabasename2upgrade = "historydb11" + slangappendix + ".db";

            imagePack = "images" + slangappendix + ".zip";

            iInitYearRange = 160;
            iYearfrom = -12000;
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
            iStartYear = 1712;

            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            bookmarkFile = "bookmarkswg" + slangappendix + ".txt";
            bMessagehandler = false;
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
        }

        else if (appType == AppType.MAP) {

            // Full map version: the same names as MAP_TEST, but with the full download folder and
            // bsipro on. isDebugVersion is not touched here.
            sPackageName = "ixmetec.chronicbrowser_maps_en";
            bsipro = true;
            webfilesURI = webfilesURIMain + webfolderWgFullVersion;
            infoFile = "fullinfo" + slangappendix + ".txt";
            versionenFile = "fullversionsmaps" + slangappendix + ".txt";
            oldVersionFile = "fullversions" + slangappendix + ".txt";
            iGCQueueSize = 100;
            databaseName = "historydb11_maps" + slangappendix + ".db";
            sDatabasezip = "historydb11_maps" + slangappendix + ".zip";
            imageUpgradeMapsPack = "upgrade2maps_images" + slangappendix
                    + ".zip";
            sDatabasename2upgrade = "historydb11" + slangappendix + ".db";

            imagePack = "images" + slangappendix + ".zip";

            iInitYearRange = 160;
            iYearfrom = -12000;
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
            iStartYear = 1712;

            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;
            bookmarkFile = "bookmarkswg" + slangappendix + ".txt";
            bMessagehandler = false;
            storagePath = getRightLocation("historybrowser", versionenFile);
            historyBrowserPath = storagePath + "/historybrowser/";
        }

        else {
            // DEFAULT VALUES
            sPackageName = "";
            // Any type not handled above, including a null appType, falls here. It gets demo names
            // and an empty package name.
            databaseName = "historydb11.db";
            sDatabasezip = "historydb11.zip";
            imagePack = "images.zip";

            // Language suffixes are not applied anywhere in this fallback branch.
            webfilesURI = webfilesURIMain + "demo/";

            infoFile = "demoinfo.txt";
            versionenFile = "demoversions.txt";

            iInitYearRange = 160;
            iYearfrom = -10000;
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
            iStartYear = 1708;

            iGCQueueSize = 100;
            iBalkenlaengelesbarkeitinJahre = 180;
            iZoommin = 30;
            iZoommax = 300;

            infoFile = "demoinfo.txt";
            bookmarkFile = "bookmarkswg.txt";
            storagePath = getRightLocation("historybrowser", versionenFile);

            historyBrowserPath = storagePath + "/historybrowser/";

        }


        timelineArrangerConfig = TimelineArrangerConfigFactory.createTimelineArrangerConfig();
        
        // GENERAL DEFAULT PROPERTIES
        databasePath = historyBrowserPath + "db/";
        // Both paths are derived here, after the branches, so they follow the storage root each
        // branch chose. For example, root /storage/emulated/0 with a WW2 type gives
        // /storage/emulated/0/historybrowser_ww2/db/.
        imagesPath = historyBrowserPath + "images/";
        // Any extension that readDBProps set earlier is dropped here.
        sImageExtension = "jpa";


        if (iYearto > HistoryDate.REAL_WORLD_CURRENT_YEAR) {
            iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
        }

        iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;

    }

    public void setAlPathes(ArrayList<String> alPathes) {
        // Keeps the caller's list object itself, so later changes through either reference affect
        // the search order.
        this.alPathes = alPathes;
    }

    public void setAllowWikipediaLinks(boolean b) {
        allowWikipediaLinks = b;
    }

    /**
     * Uses the device language when supportedLanguages holds it, otherwise "en". For the WW2 types
     * a French device therefore gets "en".
     */
    public String setAppLanguage() {
        String language = LanguageHelper.getDeviceLanguage();
        if (supportedLanguages.contains(language)) {
            appLanguage = language;
        } else {
            appLanguage = "en";
        }
        return appLanguage;
    }

    /**
     * Sets the language without checking it against supportedLanguages.
     */
    public void setAppLanguage(String language) {
        appLanguage = language;
    }

    public void setBloadphases(boolean bloadphases) {
        this.bloadphases = bloadphases;
    }

    public void setBookmarkFile(String bookmarkFile) {
        this.bookmarkFile = bookmarkFile;
    }

    public void setBsipro(boolean bsipro) {
        this.bsipro = bsipro;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
    }

    public void setDebugVersion(boolean b) {
        isDebugVersion = b;
    }

    public void setHistoryBrowserPath(String historyBrowserPath) {
        this.historyBrowserPath = historyBrowserPath;
    }

    public void setImagePack(String imagePack) {
        this.imagePack = imagePack;
    }

    public void setImageUpgradeMapsPack(String imageUpgradeMapsPack) {
        this.imageUpgradeMapsPack = imageUpgradeMapsPack;
    }

    public void setImagesPath(String imagesPath) {
        this.imagesPath = imagesPath;
    }

    public void setInfoFile(String infoFile) {
        this.infoFile = infoFile;
    }

    public void setLaltidude(float laltidude) {
        this.laltidude = laltidude;
    }

    public void setLongidude(float longidude) {
        this.longidude = longidude;
    }

    public void setOldVersionFile(String oldVersionFile) {
        this.oldVersionFile = oldVersionFile;
    }

    public void setPopupmessage(String popupmessage) {
        this.popupmessage = popupmessage;
    }

    public void setSourceType(SourceType sourceType) {
        // Persisted through PreferenceService. getDatabaseName reads it back on each call, so the
        // returned database name changes at once, while sDatabasename waits for the next reset.
        preferenceService.saveSourceType(sourceType);
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public void setSupportedLanguages() {
        // Uses the build's type from VersionService, not the appType field, so a type chosen later
        // through resetProperties does not change this list. Every type starts with de, en, es and
        // fr, and MAP_DEMO or any unlisted type keeps just those. TIMELINE_DEMO adds it; the other
        // timeline and map types add it and ru. Both WW2 types replace the list with en and de.
        AppType appType = VersionService.getAppType();
        supportedLanguages.clear();
        supportedLanguages.add("de");
        supportedLanguages.add("en");
        supportedLanguages.add("es");
        supportedLanguages.add("fr");
        switch (appType) {
            case TIMELINE_DEMO:
                supportedLanguages.add("it");
                break;
            case MAP_DEMO_TEST:
                supportedLanguages.add("it");
                supportedLanguages.add("ru");
                break;
            case TIMELINE_DEMO_TEST:
                supportedLanguages.add("it");
                supportedLanguages.add("ru");
                break;
            case TIMELINE_TEST:
                supportedLanguages.add("it");
                supportedLanguages.add("ru");
                break;
            case TIMELINE:
                supportedLanguages.add("it");
                supportedLanguages.add("ru");
                break;
            case MAP_TEST:
                supportedLanguages.add("it");
                supportedLanguages.add("ru");
                break;
            case MAP:
                supportedLanguages.add("it");
                supportedLanguages.add("ru");
                break;
            case WW2:
                supportedLanguages.clear();
                supportedLanguages.add("en");
                supportedLanguages.add("de");

                break;
            case WW2_TEST:
                supportedLanguages.clear();
                supportedLanguages.add("en");
                supportedLanguages.add("de");

                break;
        }
    }

    public void setTimelineArranger(boolean b) {
        timelineArranger = b;
    }

    public void setVersionenFile(String versionenFile) {
        this.versionenFile = versionenFile;
    }

    public void setWebfilesURI(String webfilesURI) {
        this.webfilesURI = webfilesURI;
    }

    public void setbEditCities(boolean bEditCities) {
        this.bEditCities = bEditCities;
    }

    public void setbEditTexts(boolean bEditTexts) {
        this.bEditTexts = bEditTexts;
    }

    public void setbMessagehandler(boolean bMessagehandler) {
        this.bMessagehandler = bMessagehandler;
    }

    public void setiBalkenlaengelesbarkeitinJahre(
            int iBalkenlaengelesbarkeitinJahre) {
        this.iBalkenlaengelesbarkeitinJahre = iBalkenlaengelesbarkeitinJahre;
    }

    public void setiGCQueueSize(int iGCQueueSize) {
        this.iGCQueueSize = iGCQueueSize;
    }

    public void setiInitYearRange(int iInitYearRange) {
        this.iInitYearRange = iInitYearRange;
    }

    public void setiStartYear(int iStartYear) {
        this.iStartYear = iStartYear;

    }

    public void setiYearfrom(int iYearfrom) {
        this.iYearfrom = iYearfrom;
    }

    public void setiYearto(int iYearto) {
        this.iYearto = iYearto;
    }

    public void setiZoommax(int iZoommax) {
        this.iZoommax = iZoommax;
    }

    public void setiZoommin(int iZoommin) {
        this.iZoommin = iZoommin;
    }

    public void setsDatabasename2upgrade(String sDatabasename2upgrade) {
        this.sDatabasename2upgrade = sDatabasename2upgrade;
    }

    // Databases management
    public void setsDatabasezip(String sDatabasezip) {
        this.sDatabasezip = sDatabasezip;
    }

    public void setsImageExtension(String sImageExtension) {
        this.sImageExtension = sImageExtension;
    }

    public void setsPackageName(String sPackageName) {
        this.sPackageName = sPackageName;
    }

}
