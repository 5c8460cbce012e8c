package ixmetec.library;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebSettings;

/**
 * Screen sizes and the sizes, texts and fonts derived from them, for the whole app. The activity
 * creates it at the start with its display and resources; every view reads from it.
 */
public class Layouts {

	private static Layouts instance;

	private static Resources resources;
	private static String packageName = "";
	private static String language = "en";

	private static int iScreenWidth = 0;
	private static int iScreenHeight = 0;
	private static float fDensityDpi = DisplayMetrics.DENSITY_DEFAULT;

	/** Background of the date labels on the timeline. */
	public static int yearLabel = Color.rgb(255, 236, 160);

	private int iTimeTableHeight = 0;
	private float fTimelineYearrange = 150;
	private float fBalkenbreite = 30;
	private float fAbstandvonZeitskala = 0;
	private float fJareszahlenabstaende = 0;
	private float fJahresZahlTextGroesse = 0;
	private float fTextscalePhase = 0.33f;
	private boolean bnightreadingmode = false;
	private Typeface tfww2 = Typeface.DEFAULT;
	private Typeface menutypeface = Typeface.DEFAULT;

	private Layouts() {
	}

	/**
	 * Takes the sizes of the display and the resources and language the texts come from.
	 */
	public static Layouts getInstance(Display display, Resources res, String pkg, String lang) {
		if (instance == null)
			instance = new Layouts();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		iScreenWidth = metrics.widthPixels;
		iScreenHeight = metrics.heightPixels;
		fDensityDpi = metrics.densityDpi;
		initLanguage(res, pkg, lang);
		return instance;
	}

	public static Layouts getInstance() {
		if (instance == null)
			instance = new Layouts();
		return instance;
	}

	public static void initLanguage(Resources res, String pkg, String lang) {
		resources = res;
		packageName = pkg;
		language = lang;
	}

	/**
	 * A string resource by its name, or "" when there is none.
	 */
	public static String getStringResourceByName(String name) {
		if (resources == null)
			return "";
		int resId = resources.getIdentifier(name, "string", packageName);
		return resId == 0 ? "" : resources.getString(resId);
	}

	public static int getiScreenWidth() {
		return iScreenWidth;
	}

	public static void setiScreenWidth(int width) {
		iScreenWidth = width;
	}

	public static int getiScreenHeight() {
		return iScreenHeight;
	}

	public static void setiScreenHeight(int height) {
		iScreenHeight = height;
	}

	public static float getfDensityDpi() {
		return fDensityDpi;
	}

	public static int getPixelPerCm() {
		return (int) (fDensityDpi / 2.54f + 0.5f);
	}

	/**
	 * The screen diagonal in inches.
	 */
	public static double getScreenInches() {
		return Math.sqrt((double) iScreenWidth * iScreenWidth + (double) iScreenHeight * iScreenHeight)
				/ fDensityDpi;
	}

	public static int getScreenSizeLongSide() {
		return Math.max(iScreenWidth, iScreenHeight);
	}

	/** The year bar along the top of the timeline and the map is 0.6 cm high. */
	public static int getYearBarHeighinPixel() {
		return (int) (getPixelPerCm() * 0.6f);
	}

	/** The gallery takes two tenths of the screen height. */
	public static int getiAnzahlZehntelGalleryHeight() {
		return 2;
	}

	/**
	 * Short name of a month, 1 to 12, in the app's language (string monthshort_ + language, the
	 * twelve names separated by ";").
	 */
	public static String getMonthShort(int month) {
		String[] months = getStringResourceByName("monthshort_" + language).split(";");
		if (month < 1 || month > months.length)
			return "";
		return months[month - 1];
	}

	/** The label of years before Christ. */
	public static String getsVorChr() {
		return getStringResourceByName("bc_" + language);
	}

	/** The label of years after Christ. */
	public static String getsNachChr() {
		return getStringResourceByName("ad_" + language);
	}

	/**
	 * The size of pictures in the text viewer for a text size option (0 very small to 4 very
	 * large).
	 */
	public static int getTextImageSizeFromTextSize(int iTextsize) {
		return (int) (getPixelPerCm() * (1.5f + 0.5f * iTextsize));
	}

	public static WebSettings.TextSize getWebSettingsTextSizeFromTextSize(int iTextsize) {
		switch (iTextsize) {
		case 0:
			return WebSettings.TextSize.SMALLEST;
		case 1:
			return WebSettings.TextSize.SMALLER;
		case 3:
			return WebSettings.TextSize.LARGER;
		case 4:
			return WebSettings.TextSize.LARGEST;
		default:
			return WebSettings.TextSize.NORMAL;
		}
	}

	/** The radius of the timeline buttons: half a centimetre. */
	public int getTimeLineButtonsSizeinPixel() {
		return getPixelPerCm() / 2;
	}

	public int getiTimeTableHeight() {
		return iTimeTableHeight;
	}

	public void setiTimeTableHeight(int iTimeTableHeight) {
		this.iTimeTableHeight = iTimeTableHeight;
	}

	/** The years the width of the timeline shows. */
	public float getfTimelineYearrange() {
		return fTimelineYearrange;
	}

	public float getTimelineYearRange() {
		return fTimelineYearrange;
	}

	public void setfTimelineYearrange(float fTimelineYearrange) {
		this.fTimelineYearrange = fTimelineYearrange;
	}

	/** The height of a row of phases. */
	public float getfBalkenbreite() {
		return fBalkenbreite;
	}

	public void setfBalkenbreite(float fBalkenbreite) {
		this.fBalkenbreite = fBalkenbreite;
	}

	/** Where the rows start below the year bar. */
	public float getfAbstandvonZeitskala() {
		return fAbstandvonZeitskala;
	}

	public void setfAbstandvonZeitskala(float fAbstandvonZeitskala) {
		this.fAbstandvonZeitskala = fAbstandvonZeitskala;
	}

	public float getfJareszahlenabstaende() {
		return fJareszahlenabstaende;
	}

	public void setfJareszahlenabstaende(float fJareszahlenabstaende) {
		this.fJareszahlenabstaende = fJareszahlenabstaende;
	}

	public float getfJahresZahlTextGroesse() {
		return fJahresZahlTextGroesse;
	}

	public void setfJahresZahlTextGroesse(float fJahresZahlTextGroesse) {
		this.fJahresZahlTextGroesse = fJahresZahlTextGroesse;
	}

	/** Text size of phase titles, as a part of the row height. */
	public float getfTextscalePhase() {
		return fTextscalePhase;
	}

	public void setfTextscalePhase(float fTextscalePhase) {
		this.fTextscalePhase = fTextscalePhase;
	}

	public boolean isBnightreadingmode() {
		return bnightreadingmode;
	}

	public void setBnightreadingmode(boolean bnightreadingmode) {
		this.bnightreadingmode = bnightreadingmode;
	}

	/** The font of the Second World War app. */
	public Typeface getTfww2() {
		return tfww2;
	}

	public void setTfww2(Typeface tfww2) {
		this.tfww2 = tfww2;
	}

	public void setMenutypeface(Typeface menutypeface) {
		this.menutypeface = menutypeface;
	}
}
