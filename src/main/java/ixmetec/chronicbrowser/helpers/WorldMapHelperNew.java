/*
 * Keeps static world map sizing values the same way WorldMapHelper does, with three differences.
 * The density step and the minimum sizes are set by separate calls, the map scale is passed in
 * instead of being read from MapManager, and it adds a conversion from map to screen coordinates.
 * setFpixelperinch must run before setminimalSizesinPixel, because the pixel minimums are
 * fractions of iPixelperCm. If setminimalSizesinPixel runs first, that field is still 0, and every
 * pixel minimum and the date text size come out 0.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.worldmap.MapPoint;
import ixmetec.library.Layouts;
import ixmetec.library.MobileSize;

public class WorldMapHelperNew {

    private static float finchpercm;
    private static float fpixelperinch;


    /**
     * Starting values that setminimalSizesinPixel overwrites, all except the route label size.
     */
    private static float minimalTextSizeEventTextinCM = 0.15f;
    private static float minimalPictureSizeEventinCM = 0.5f;
    private static float minimalTextSizeinPixel = 10;
    private static float minimalTextSizeCountrylabelsinCM = 0.3f;
    private static float minimalTextSizeRoutelabelsinCM = 0.1f;


    private static int iPixelperCm;

    private static float fTextsizeDatumanzeigeganzoben;
    private static int iBreitekleinesDatumoben;

    private WorldMapHelperNew() {
    }


    public static float getMinimalTextSizeCountrylabelsinCM() {
        return minimalTextSizeCountrylabelsinCM;
    }


    public static int getiPixelperCm() {
        return iPixelperCm;
    }


    public static float getMinimalTextSizeRoutelabelsinCM() {
        return minimalTextSizeRoutelabelsinCM;
    }

    public static float getMinimalTextSizeinPixel() {
        return minimalTextSizeinPixel;
    }

    public static float getFinchpercm() {
        return finchpercm;
    }

    /**
     * Same formula as WorldMapHelper.getSiteTextSize, but with the scale as a parameter. A minimum
     * of 12 at scale 3 on a 6-inch screen gives 12 / 3.3 = 3.64, plus 2 * 3.64 * 0.15 = 4.73.
     */
    public static float getSiteTextSize(final double screenInches, final float scaleX) {
        float fReturn;

        if (scaleX <= 1) {
            fReturn = minimalTextSizeinPixel;
        } else {
            fReturn = minimalTextSizeinPixel / (1.1f * scaleX);
            if (screenInches < 5.5) {
                fReturn += (scaleX - 1) * fReturn * 0.05f;
            } else {
                fReturn += (scaleX - 1) * fReturn * 0.15f;
            }
        }
        return fReturn;
    }


    public static int getiBreitekleinesDatumoben() {
        return iBreitekleinesDatumoben;
    }

    /**
     * Rejects only the exact pairs 0,0 and 99999,99999; any other pair, including one with a
     * single zero, is accepted.
     */
    public static boolean isValidLocation(float latitude, float longitude) {

        // 0,0 is treated as no location
        if (latitude != 0 || longitude != 0) {

            // 99999,99999 marks a location that is not set
            //noinspection RedundantIfStatement
            if (latitude != 99999 || longitude != 99999) {
                return true;
            }
        }

        return false;
    }

    /**
     * Chooses minimums by the screen class from Layouts. Each pixel minimum is a share of
     * iPixelperCm, for example 0.12 * 165 = 19.8 px for the 7-inch class.
     */
    public static void setminimalSizesinPixel() {

        final Layouts l = Layouts.getInstance();
        Log.v("CheckValue", "screenInches : " + l.getScreenInches());
        MobileSize mobileSize = l.getMobileSize();

        if (mobileSize == MobileSize.INCH_5_SMALLER) {
            minimalTextSizeinPixel = 0.15f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.17f;
            minimalTextSizeEventTextinCM = 0.1f;
            minimalPictureSizeEventinCM = 1.2f;
        } else if (mobileSize == MobileSize.INCH_7_SMALLER) {
            minimalTextSizeinPixel = 0.12f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.18f;
            minimalTextSizeEventTextinCM = 0.12f;
            minimalPictureSizeEventinCM = 1.7f;
        } else {
            minimalTextSizeinPixel = 0.16f * iPixelperCm;
            minimalTextSizeCountrylabelsinCM = 0.26f;
            minimalTextSizeEventTextinCM = 0.15f;
            minimalPictureSizeEventinCM = 2.0f;
        }
        Log.v("DEBUG PictureSize", "fminimalPictureSizeEventinCM : " + minimalPictureSizeEventinCM);

        fTextsizeDatumanzeigeganzoben = (float) (iPixelperCm * 0.4);

        Paint painttext = new Paint();
        painttext.setTextSize(fTextsizeDatumanzeigeganzoben);
        Rect textsize = new Rect();
        String strSize = "- XX-XX-XXXX -";
        // Measures the first 12 characters of the sample, leaving out the final " -".
        painttext.getTextBounds(strSize, 0, 12, textsize);
        iBreitekleinesDatumoben = textsize.width();
    }

    /**
     * Stores the density from Layouts and the rounded pixels per centimetre; 320 dpi gives
     * (int)(125.98 + 0.5) = 126.
     */
    public static void setFpixelperinch() {
        Layouts l = Layouts.getInstance();
        fpixelperinch = l.getfDensityDpi();
        finchpercm = 0.39370078f;
        iPixelperCm = (int) (fpixelperinch * finchpercm + 0.5);
    }

    public static void setAllSiteLabels() {
    }

    /**
     * Converts a map point to view pixels: its offset from the view centre in map units is
     * multiplied by the scale and measured off from the middle of the view. With centre 100,50,
     * point 90,50, scale 2 and a 400 by 300 view, the x offset is 20, so x = 200 - 20 = 180 and y
     * = 150.
     */
    public static FloatPoint getScreenPos(final MapPoint mapPosition,final MapPosition mapView, final ViewSize viewSize) {

        float xMap = (mapView.getCenterX() - mapPosition.getX());
        float yMap = (mapView.getCenterY() - mapPosition.getY());
        xMap *= mapView.getScale();
        yMap *= mapView.getScale();

        float x = (viewSize.getWidth() / 2 - xMap);
        float y = (viewSize.getHeight() / 2 - yMap);
        return new FloatPoint(x,y);
    }

}
