package ixmetec.chronicbrowser;

public class AppProperties_OLD {

	String sVersionenFile = "versions.txt";
	String sHistoryBrowserPath = "/sdcard/historybrowser/";
	String sDatabasename = "historydb11.db";
	String sDatabasezip = "historydb11.zip";
	String sImagePack = "images.zip";
	String sInfoFile = "demoinfo.txt";
	/**
	 * Both paths are built once, when the object is created. Calling setsHistoryBrowserPath later
	 * changes neither this nor sImagesPath.
	 */
	String sDatabasePath = sHistoryBrowserPath + "db/";
	String sImagesPath = sHistoryBrowserPath + "images/";
	String WebfilesURI = "http://apps.example/android/history_browser/";
	String sBookmarkFile = "bookmarks.txt";
	String sAppType = "";
	String sAppLanguage = "";

	int iYearfrom = 0;
	int iYearto = 0;
	int iStartYear = 0;
	int iGCQueueSize = 50;
	
	/**
	 * Both arguments must be non-null because equals is called on them. The app-type block has to
	 * run before the language block, so the language suffix is added to the type-specific names.
	 */
	public AppProperties_OLD(String sAppType_, String sAppLanguage_) {
		sAppType = sAppType_;
		sAppLanguage = sAppLanguage_;
		// The demo type is the only one that sets a year range here. TEST and the fallback branch
		// leave iYearfrom and iYearto at 0.
		if (sAppType.equals("WGD")) {
			sDatabasename = "historydb11.db";
			sDatabasezip = "historydb11.zip";
			sImagePack = "images.zip";
			WebfilesURI = "http://apps.example/android/history_browser/demo/";
			sInfoFile = "demoinfo.txt";
			sVersionenFile = "demoversions.txt";
			iYearfrom = 1600;
			iYearto = 1800;
			iStartYear = 1617;
			// Every branch sets 100, so the field default of 50 never survives construction.
			iGCQueueSize = 100;

		} else if (sAppType.equals("TEST")) {
			WebfilesURI = "http://apps.example/android/history_browser/test/";
			sInfoFile = "testinfo.txt";
			sVersionenFile = "testversions.txt";
			iStartYear = 1755;
			iGCQueueSize = 100;
		} else if (sAppType.equals("2WK")) {
			sDatabasename = "history2wk.db";
			sDatabasezip = "history2wk.zip";
			WebfilesURI = "http://apps.example/android/history_browser/2wk/";
			sInfoFile = "info2wk.txt";
			sVersionenFile = "versions2wk.txt";
			sImagePack = "images2wk.zip";
			iStartYear = 1940;
			iYearfrom = 1900;
			iYearto = 2000;
			iGCQueueSize = 100;
		} else {
			WebfilesURI = "http://apps.example/android/history_browser/";
			sInfoFile = "info.txt";
			sVersionenFile = "versions.txt";
			iStartYear = 1617;
			iGCQueueSize = 100;
		}

		// German keeps the names unchanged. Any language other than "en" also keeps them
		// unchanged.
		if (sAppLanguage.equals("de")) {

		} else if (sAppLanguage.equals("en")) {
			// Example for 2WK with "en": "versions2wk.txt" becomes "versions2wk_en.txt" and
			// "history2wk.db" becomes "history2wk_en.db". The image pack keeps its name.
			sVersionenFile = sVersionenFile.replace(".txt", "_en.txt");
			sDatabasename = sDatabasename.replace(".db", "_en.db");
			sDatabasezip = sDatabasezip.replace(".zip", "_en.zip");
			// Only names that contain "info.txt" change. "demoinfo.txt" becomes "demoinfo_en.txt",
			// while "info2wk.txt" stays as it is.
			sInfoFile = sInfoFile.replace("info.txt", "info_en.txt");			
		}
	}

	/**
	 * @return the sAppType
	 */
	public String getsAppType() {
		return sAppType;
	}

	/**
	 * @param sAppType
	 *            the sAppType to set
	 */
	public void setsAppType(String sAppType) {
		this.sAppType = sAppType;
	}

	/**
	 * @return the sAppLanguage
	 */
	public String getsAppLanguage() {
		return sAppLanguage;
	}

	/**
	 * @param sAppLanguage
	 *            the sAppLanguage to set
	 */
	public void setsAppLanguage(String sAppLanguage) {
		this.sAppLanguage = sAppLanguage;
	}

	/**
	 * @return the iYearfrom
	 */
	public int getiYearfrom() {
		return iYearfrom;
	}

	/**
	 * @param iYearfrom
	 *            the iYearfrom to set
	 */
	public void setiYearfrom(int iYearfrom) {
		this.iYearfrom = iYearfrom;
	}

	/**
	 * @return the iYearto
	 */
	public int getiYearto() {
		return iYearto;
	}

	/**
	 * @param iYearto
	 *            the iYearto to set
	 */
	public void setiYearto(int iYearto) {
		this.iYearto = iYearto;
	}

	/**
	 * @return the iStartYear
	 */
	public int getiStartYear() {
		return iStartYear;
	}

	/**
	 * @param iStartYear
	 *            the iStartYear to set
	 */
	public void setiStartYear(int iStartYear) {
		this.iStartYear = iStartYear;
	}

	/**
	 * @return the iGCQueueSize
	 */
	public int getiGCQueueSize() {
		return iGCQueueSize;
	}

	/**
	 * @param iGCQueueSize
	 *            the iGCQueueSize to set
	 */
	public void setiGCQueueSize(int iGCQueueSize) {
		this.iGCQueueSize = iGCQueueSize;
	}

	/**
	 * @return the sVersionenFile
	 */
	public String getsVersionenFile() {
		return sVersionenFile;
	}

	/**
	 * @param sVersionenFile
	 *            the sVersionenFile to set
	 */
	public void setsVersionenFile(String sVersionenFile) {
		this.sVersionenFile = sVersionenFile;
	}

	/**
	 * @return the sHistoryBrowserPath
	 */
	public String getsHistoryBrowserPath() {
		return sHistoryBrowserPath;
	}

	/**
	 * @param sHistoryBrowserPath
	 *            the sHistoryBrowserPath to set
	 */
	public void setsHistoryBrowserPath(String sHistoryBrowserPath) {
		this.sHistoryBrowserPath = sHistoryBrowserPath;
	}

	/**
	 * @return the sDatabasename
	 */
	public String getsDatabasename() {
		return sDatabasename;
	}

	/**
	 * @param sDatabasename
	 *            the sDatabasename to set
	 */
	public void setsDatabasename(String sDatabasename) {
		this.sDatabasename = sDatabasename;
	}

	/**
	 * @return the sDatabasezip
	 */
	public String getsDatabasezip() {
		return sDatabasezip;
	}

	/**
	 * @param sDatabasezip
	 *            the sDatabasezip to set
	 */
	public void setsDatabasezip(String sDatabasezip) {
		this.sDatabasezip = sDatabasezip;
	}

	/**
	 * @return the sImagePack
	 */
	public String getsImagePack() {
		return sImagePack;
	}

	/**
	 * @param sImagePack
	 *            the sImagePack to set
	 */
	public void setsImagePack(String sImagePack) {
		this.sImagePack = sImagePack;
	}

	/**
	 * @return the sInfoFile
	 */
	public String getsInfoFile() {
		return sInfoFile;
	}

	/**
	 * @param sInfoFile
	 *            the sInfoFile to set
	 */
	public void setsInfoFile(String sInfoFile) {
		this.sInfoFile = sInfoFile;
	}

	/**
	 * @return the sDatabasePath
	 */
	public String getsDatabasePath() {
		return sDatabasePath;
	}

	/**
	 * @param sDatabasePath
	 *            the sDatabasePath to set
	 */
	public void setsDatabasePath(String sDatabasePath) {
		this.sDatabasePath = sDatabasePath;
	}

	/**
	 * @return the sImagesPath
	 */
	public String getsImagesPath() {
		return sImagesPath;
	}

	/**
	 * @param sImagesPath
	 *            the sImagesPath to set
	 */
	public void setsImagesPath(String sImagesPath) {
		this.sImagesPath = sImagesPath;
	}

	/**
	 * @return the webfilesURI
	 */
	public String getWebfilesURI() {
		return WebfilesURI;
	}

	/**
	 * @param webfilesURI
	 *            the webfilesURI to set
	 */
	public void setWebfilesURI(String webfilesURI) {
		WebfilesURI = webfilesURI;
	}

	/**
	 * @return the sBookmarkFile
	 */
	public String getsBookmarkFile() {
		return sBookmarkFile;
	}

	/**
	 * @param sBookmarkFile
	 *            the sBookmarkFile to set
	 */
	public void setsBookmarkFile(String sBookmarkFile) {
		this.sBookmarkFile = sBookmarkFile;
	}
}
