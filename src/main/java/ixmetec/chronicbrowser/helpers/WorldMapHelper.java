/*
 * Holds static, screen-dependent sizing values for the world map, plus a few label and location
 * helpers. setminimalSizesinPixel reads the density and screen class from Layouts, derives
 * iPixelperCm and overwrites the default minimum sizes, which the getters then return. Until it
 * runs, the getters give the initial literals, and the density fields are zero. getSiteTextSize
 * scales the pixel minimum by the map's current x scale from MapManager, and
 * compactCountryLabelForTitle joins name lines into one title string.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ixmetec.chronicbrowser.worldmap.MapManager;
import ixmetec.library.Layouts;
import ixmetec.library.MobileSize;

public class WorldMapHelper {

    /**
     * Inches per centimetre and screen density in dots per inch; both stay 0 until
     * setminimalSizesinPixel runs.
     */
    private static float finchpercm;
    private static float fpixelperinch;


    /**
     * Initial values only; setminimalSizesinPixel replaces each of these except the route label
     * size, which no branch changes.
     */
    private static float minimalTextSizeEventTextinCM = 0.15f;
    private static float minimalPictureSizeEventinCM = 0.5f;
    private static float minimalTextSizeinPixel = 10;
    private static float minimalTextSizeinPixelforCountrylabels = 10;
    private static float minimalTextSizeCountrylabelsinCM = 0.3f;
    private static float minimalTextSizeRoutelabelsinCM = 0.1f;


    /**
     * Pixels in one centimetre, rounded to nearest; the base for the pixel sizes set in
     * setminimalSizesinPixel.
     */
    private static int iPixelperCm;

    private static float fTextsizeDatumanzeigeganzoben;
    private static int iBreitekleinesDatumoben;

    private WorldMapHelper() {
    }

    public static float getMinimalTextSizeCountrylabelsinCM() {
        return minimalTextSizeCountrylabelsinCM;
    }

    public static float getMinimalTextSizeEventTextinCM() {
        return minimalTextSizeEventTextinCM;
    }

    public static float getMinimalPictureSizeEventinCM() {
        return minimalPictureSizeEventinCM;
    }

    public static int getiPixelperCm() {
        return iPixelperCm;
    }


    public static float getMinimalTextSizeRoutelabelsinCM() {
        return minimalTextSizeRoutelabelsinCM;
    }

    public static float getFpixelperinch() {
        return fpixelperinch;
    }

    public static float getFinchpercm() {
        return finchpercm;
    }

    /**
     * Divides the pixel minimum by 1.1 times the zoom, then adds back a share of the result for
     * each unit of zoom above 1, with a larger share on screens of 5.5 inches or more. With a
     * minimum of 10 and scale 2: 10 / 2.2 = 4.55, plus 4.55 * 0.05 = 4.77 below 5.5 inches, or
     * plus 4.55 * 0.15 = 5.23 otherwise. At scale 1 or less, the minimum is returned unchanged.
     */
    public static float getSiteTextSize(double screenInches) {
        float fReturn;

        if (MapManager.getInstance().getScalex() <= 1) {
            fReturn = minimalTextSizeinPixel;
        } else {
            fReturn = minimalTextSizeinPixel / (1.1f * MapManager.getInstance().getScalex());
            if (screenInches < 5.5) {
                fReturn += (MapManager.getInstance().getScalex() - 1) * fReturn * 0.05f;
            } else {
                fReturn += (MapManager.getInstance().getScalex() - 1) * fReturn * 0.15f;
            }
        }
        return fReturn;
    }

    private static String getSpaces(int iamount) {
        // Pads an empty string to the given width, so 3 gives three spaces.
        return String.format("%1$" + iamount + "s", "");
    }

    /**
     * Returns the longest run of between 10 and 2 spaces found in the text. Longer runs are
     * checked first so that a 3-space gap is not taken for a 2-space one. Single spaces, or none,
     * give an empty string.
     */
    private static String findWordSeparator(final String strWords) {
        String strSeparator = "";
        for (int iL = 10; iL > 1; iL--) {
            strSeparator = getSpaces(iL);
            if (strWords.contains(strSeparator)) return strSeparator;
        }
        return "";
    }

    /**
     * Joins the list entries into one space-separated string. An entry with a run of two or more
     * spaces is split at its longest run, and the spaces inside each part are removed, so "New
     * York  City" gives "New YorkCity". An entry without such a run is trimmed and kept, except
     * when its first space is at index 1; then all its spaces are removed, so "A B" gives "AB". An
     * empty list gives an empty string.
     */
    public static String compactCountryLabelForTitle(final List<String> liNames) {
        String strReturn = "";
        String strSeparator;
        for (String strWords : liNames) {
            strSeparator = findWordSeparator(strWords);
            if (strSeparator.isEmpty() && strWords.indexOf(" ") != 1) {
                strReturn = strReturn + strWords.trim() + " ";
            } else {
                if (strWords.indexOf(strSeparator) != 1 && !strSeparator.isEmpty()) {
                    for (String strPart : Arrays.asList((strWords.split(strSeparator)))) {
                        strReturn = strReturn + strPart.replace(" ", "") + " ";
                    }
                } else {
                    strReturn = strReturn + strWords.replace(" ", "").trim() + " ";

                }
            }
        }

        // Drops the space appended after the last entry.
        return strReturn.trim();

    }


    public static float getfTextsizeDatumanzeigeganzoben() {
        return fTextsizeDatumanzeigeganzoben;
    }

    public static int getiBreitekleinesDatumoben() {
        return iBreitekleinesDatumoben;
    }

    /**
     * False only for exactly 0,0 or exactly 99999,99999; a point with just one zero coordinate,
     * such as 0,5, counts as valid.
     */
    public static boolean isValidLocation(float flatitude, float flogitude) {

        // 0,0 is treated as no location
        if (flatitude != 0 || flogitude != 0) {

            // 99999,99999 marks a location that is not set
            if (flatitude != 99999 || flogitude != 99999) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the minimum sizes for the current screen class. The pixel values scale with
     * iPixelperCm, taken here from the screen density.
     */
    public static void setminimalSizesinPixel() {

        Layouts l = Layouts.getInstance();
        fpixelperinch = l.getfDensityDpi();
        finchpercm = 0.39370078f;
        // Adding 0.5 before the cast rounds to nearest: 420 dpi gives 420 * 0.3937 = 165.35, which
        // becomes 165 after adding 0.5 and truncating.
        iPixelperCm = (int) (fpixelperinch * finchpercm + 0.5);
        Log.v("CheckValue", "screenInches : " + l.getScreenInches());
        MobileSize mobileSize = l.getMobileSize();

        // Each screen class sets its own minimums. The pixel ones are fractions of a centimetre,
        // so at 165 px/cm the smallest class gets 0.15 * 165 = 24.75 px.
        if (mobileSize == MobileSize.INCH_5_SMALLER) {
            minimalTextSizeinPixel = 0.15f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.17f;
            minimalTextSizeinPixelforCountrylabels = minimalTextSizeCountrylabelsinCM * iPixelperCm;
            minimalTextSizeEventTextinCM = 0.1f;
            minimalPictureSizeEventinCM = 1.2f;
        } else if (mobileSize == MobileSize.INCH_7_SMALLER) {
            minimalTextSizeinPixel = 0.12f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.18f;
            minimalTextSizeinPixelforCountrylabels = minimalTextSizeCountrylabelsinCM * iPixelperCm;
            minimalTextSizeEventTextinCM = 0.12f;
            minimalPictureSizeEventinCM = 1.7f;
        } else {
            minimalTextSizeinPixel = 0.16f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.26f;
            minimalTextSizeinPixelforCountrylabels = minimalTextSizeCountrylabelsinCM * iPixelperCm;
            minimalTextSizeEventTextinCM = 0.15f;
            minimalPictureSizeEventinCM = 2.0f;
        }

        // Text size for the date shown at the top: 0.4 cm in pixels.
        fTextsizeDatumanzeigeganzoben = (float) (iPixelperCm * 0.4);

        Paint painttext = new Paint();
        painttext.setTextSize(fTextsizeDatumanzeigeganzoben);
        Rect textsize = new Rect();
        String strSize = "- XX-XX-XXXX -";
        // Only the first 12 characters, "- XX-XX-XXXX", are measured, so the trailing " -" is not
        // part of the stored width.
        painttext.getTextBounds(strSize, 0, 12, textsize);
        int iW = textsize.width();
        int iH = textsize.height();
        // Pixel width of that sample at the date text size, read back by
        // getiBreitekleinesDatumoben.
        iBreitekleinesDatumoben = iW;


    }

}
