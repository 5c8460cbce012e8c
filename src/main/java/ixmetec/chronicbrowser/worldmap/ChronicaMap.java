/*
 * Draws world-map content onto an Android Canvas and decides which themes and map definitions
 * apply to a given period and to the visible screen area. Text labels are drawn either along a
 * stored path or centred on a point, with their size held above a minimum in centimetres. Lines,
 * arrows, theme areas, trade routes, unions, walls, rivers and world shapes are each stroked or
 * filled with their own paint settings. Most logic is static and reads static state that the
 * constructor sets: the MapManager that supplies the screen bounds, the pixels-per-centimetre
 * value and the shader bitmaps, so an instance must be built before the static visibility or
 * text-size methods run. Theme data comes from the LRU cache, keyed by the theme-cache prefix plus
 * the theme name, and getMapChange combines date filtering, screen filtering and that cache lookup
 * to find the nearest map-change date.
 */
package ixmetec.chronicbrowser.worldmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.WorldMapHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.version.VersionService;

public class ChronicaMap {

    /**
     * Centimetres per inch; setFpixelperinch uses its inverse to turn a per-inch pixel count into
     * iPixelperCm.
     */
    private static final float INCHDIVIDER = 2.54f;
    /**
     * Source of the current screen rectangle for every spatial visibility check. Each constructor
     * call replaces it for all instances.
     */
    private static MapManager mapmanager;
    private static int ix2part = 5000;
    private static int iy2part = 4000;
    /**
     * Default image directory. The constructor switches to a fallback directory when this one does
     * not exist.
     */
    static String sImagePath = "/sdcard/historybrowser/images/";
    /**
     * Prefix for theme entries in the LRU cache. getThemeObjects and themesToLoad must build the
     * same key, prefix plus theme name, or the lookups miss.
     */
    static final String sThemeCacheIdentifier = "_theme_";
    /**
     * Paint used for patterned theme areas in draw_path. Only its alpha is set there, and because
     * it is shared and static that alpha persists between calls.
     */
    static Paint paintshader = new Paint();
    /**
     * One shared matrix reused by ScalePathwithcentering. setScale overwrites its whole content on
     * each call.
     */
    static Matrix scaleMatrix = new Matrix();
    static ConvertCoords convertcoords = new ConvertCoords(1.0);
    /**
     * Pixels per centimetre, set by setFpixelperinch and read by calculateTextSizeScaled. It stays
     * 0 until a ChronicaMap has been constructed.
     */
    static int iPixelperCm;
    static Bitmap bitmapshader1;
    static Bitmap bitmapshader2;
    private static VersionService versionService;
    private static int ixpart = 1000;
    private static int iypart = 1000;
    /**
     * Thirty-six unit-circle offsets, one every 10 degrees, filled by calculatePointsinCircle.
     */
    private List<MyPoint> alPointsinCircle = new ArrayList<MyPoint>();
    /**
     * Inches per centimetre, about 0.3937, stored by setFpixelperinch.
     */
    float finchpercm;

    /**
     * The order matters: the static references and the pixel density are set first, then the image
     * directory is chosen, then the bitmaps and circle offsets are built.
     */
    ChronicaMap(float screenwidth, VersionService versionService, MapManager mapmanager) {
        ChronicaMap.versionService = versionService;
        ChronicaMap.mapmanager = mapmanager;
        setFpixelperinch(screenwidth);
        // Only the default directory's existence is tested. The fallback is taken without a check.
        File f = new File(sImagePath);
        if (!f.exists()) {
            sImagePath = "/mnt/extSdCard/historybrowser/images/";
        }
        bitmapshader1 = makeBitmap1();
        bitmapshader2 = makeBitmap2();
        calculatePointsinCircle();
    }

    // Skaliert den Path um seinen Mittelpunkt
    private static void ScalePathwithcentering(float fscale, Path p1) {
        // The bounds centre is the pivot, so the path grows or shrinks in place. For example, x
        // bounds 100..200 scaled by 2 become 50..250 around the centre at 150.
        RectF outrectf = new RectF();
        p1.computeBounds(outrectf, true);
        float fxmitte = outrectf.centerX();
        float fymitte = outrectf.centerY();
        Matrix m = scaleMatrix;
        m.setScale(fscale, fscale, fxmitte, fymitte);
        // transform changes the path in place, so repeated calls compound. drawText records the
        // applied scale so that it can undo it before applying a new one.
        p1.transform(m);
    }

    private void calculatePointsinCircle() {
        // Cleared first so that a second calculation does not append another 36 points.
        alPointsinCircle.clear();
        // The angle is measured clockwise from the top: x uses sin and y uses -cos. At 0° the
        // offset is (0,-1), at 90° it is (1,0) and at 180° it is (0,1), matching screen
        // coordinates where y grows downward.
        for (float rwinkel = 0; rwinkel < 360; rwinkel = rwinkel + 10) {
            double dangle = 2 * Math.PI * (rwinkel / 360f);
            double dxpart = Math.sin(dangle);
            double dypart = -Math.cos(dangle);
            // Umrechnen für die Mulitiplikation
            double dtripx = (double) Math.round(dxpart * 1000.0);
            // Each component is rounded to thousandths. For example, at 10° sin is 0.17365, which
            // rounds to 174 and is stored as 0.174.
            double dtripy = (double) Math.round(dypart * 1000.0);
            MyPoint p = new MyPoint();
            p.dX = dtripx / 1000;
            p.dY = dtripy / 1000;
            alPointsinCircle.add(p);
        }
    }

    /**
     * Berechnet für die Schrift die skalierte und die max. Schriftgröße
     *
     * @param fscale           Skalierungsfaktor
     * @param ffontsize        Schriftgröße
     * @param fminimumfontsize minimale Schriftgröße in cm
     * @return Schriftgröße in Pixel
     */

    static float calculateTextSizeScaled(float fscale, final float ffontsize, float fminimumfontsize) {
        // The value returned is in canvas units, so that the text's on-screen height, size times
        // fscale, does not fall below fminimumfontsize centimetres.
        float fpixelpercm = iPixelperCm;
        float fminimumtextsize = fpixelpercm * fminimumfontsize;
        float fsize;
        // Example: with iPixelperCm 100, ffontsize 10, fscale 0.5 and a minimum of 0.2 cm, the
        // on-screen height is 10/100*0.5 = 0.05 cm. That is too small, so the size becomes 20/0.5
        // = 40, which is 20 px or 0.2 cm on screen. Otherwise ffontsize is returned unchanged.
        if (fminimumfontsize > ((float) ffontsize / fpixelpercm) * fscale) {
            fsize = fminimumtextsize / fscale;
        } else {
            fsize = ffontsize;
        }
        return fsize;
    }

    /**
     * A label with a non-empty path is drawn along that path, and the path is rescaled together
     * with the font. A label without one is drawn centred at its anchor point. The caller's paint
     * keeps the colour, style, shadow, text size and alignment set here.
     */
    public static void drawText(final Canvas p_canvas, final Ctext<Path> p_path, Paint p_paint,
                                boolean pbeditmode, float p_flzoomfactor, float YKorrektur) {
        boolean bundzwar;
        p_paint.setStyle(Paint.Style.FILL);
        int ialpha = p_paint.getAlpha();
        p_paint.setColor(p_path.getiColor());
        p_paint.setAlpha(ialpha);
        float fminimumfontsizeCountrylabels = WorldMapHelper.getMinimalTextSizeCountrylabelsinCM();
        float fminimumfontsizeRoutelabels = WorldMapHelper.getMinimalTextSizeRoutelabelsinCM();
        float fnormalfontsize = p_path.getfTextsize();
        String sText = p_path.getsText();
        // Demo builds outside the permitted range show placeholder text instead of the label.
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
            sText = "???";
        }
        Path pPath = p_path.getPath();
        // A null or empty path switches to the centred-point mode below.
        if (pPath == null || pPath.isEmpty()) {
            bundzwar = false;
        } else {
            bundzwar = true;
        }
        boolean bisrouteLabel = isRouteLabel(p_path);

        if (bundzwar) {
            Path actPath = p_path.getPath();
            // This is the ratio between the minimum-enforced size and the stored size. It is 1
            // when zoomed in far enough and above 1 when the text is being held at its minimum.
            float fscale = calculateTextSizeScaled(p_flzoomfactor, fnormalfontsize, fminimumfontsizeCountrylabels) / fnormalfontsize;
            float fActualScale = p_path.getActualScale();
            // An actual scale of 0 means the path has never been scaled, so it is treated as 1.
            if (fActualScale == 0) {
                fActualScale = 1;
            }
            // The previous scale is undone with its inverse before the new one is applied, so the
            // path stays relative to its original geometry. For example, going from 2 to 4 scales
            // by 0.5 and then by 4. The new value is stored for the next call.
            if (fActualScale != fscale) {
                if (fActualScale != 1) {
                    ScalePathwithcentering((1 / fActualScale), actPath);
                }
                ScalePathwithcentering(fscale, actPath);
                p_path.setActualScale(fscale);
            }
            float fsize;
            // Route labels use their own minimum size and no shadow. Other labels get a white
            // shadow of radius 1, offset by 1 in x and y.
            if (bisrouteLabel) {
                fsize = calculateTextSizeScaled(p_flzoomfactor, fnormalfontsize, fminimumfontsizeRoutelabels);
                p_paint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
            } else {
                fsize = calculateTextSizeScaled(p_flzoomfactor, fnormalfontsize, fminimumfontsizeCountrylabels);
                p_paint.setShadowLayer(1, 1, 1, Color.WHITE);
            }
            p_paint.setTextSize(fsize);
            // The text starts 1 unit along the path, with no vertical offset from it.
            p_canvas.drawTextOnPath(sText, actPath, 1, 0, p_paint);

            // In edit mode a red circle of radius 10 marks the start of the label path. The
            // label's current alpha is kept.
            if (pbeditmode) {
                float punkte[] = getFirstPoint(actPath);
                Color color = new Color();
                p_paint.setColor(Color.argb(p_paint.getAlpha(), Color.red(Color.RED), Color.green(Color.RED),
                        Color.blue(Color.RED)));
                p_paint.setStyle(Paint.Style.STROKE);
                float ir = 10;
                p_canvas.drawCircle(punkte[0], punkte[1], ir, p_paint);

            }

        } else {

            float fsize;
            if (bisrouteLabel) {
                fsize = calculateTextSizeScaled(p_flzoomfactor, fnormalfontsize,
                        fminimumfontsizeRoutelabels);
                p_paint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
            } else {
                fsize = calculateTextSizeScaled(p_flzoomfactor, fnormalfontsize,
                        fminimumfontsizeCountrylabels);
                p_paint.setShadowLayer(1, 1, 1, Color.WHITE);

            }
            p_paint.setTextSize(fsize);
            // Because the alignment is set to CENTER, fx is the horizontal middle of the text and
            // fy is its baseline.
            float fx = p_path.getXcenter();
            float fy = p_path.getY();

            p_paint.setTextAlign(Paint.Align.CENTER);

            // A non-zero YKorrektur shifts only the baseline. The edit-mode circle below still
            // uses the unshifted point.
            if (YKorrektur == 0) {
                p_canvas.drawText(sText, fx, fy, p_paint);
            } else {
                p_canvas.drawText(sText, fx, fy + YKorrektur, p_paint);
            }

            if (pbeditmode) {
                Color color = new Color();
                p_paint.setColor(Color
                        .argb(p_paint.getAlpha(), Color.red(Color.RED), Color.green(Color.RED),
                                Color
                                        .blue(Color.RED)));
                p_paint.setStyle(Paint.Style.STROKE);
                float ir = 10;
                // Same marker as in path mode, placed at the anchor point.
                p_canvas.drawCircle(p_path.getXcenter(), p_path.getY(), ir, p_paint);
            }
        }
    }

    /**
     * The stroke width is 2.5/fscale, so it looks constant under a canvas scale of fscale. For
     * example, fscale 2 gives 1.25 units, which draws 2.5 px wide. Only the stroke width is
     * restored afterwards.
     */
    static void draw_line(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint, float fscale,
                          boolean btheme) {
        float strokewidth = p_paint.getStrokeWidth();
        p_paint.setStrokeWidth(2.5f / fscale);
        String sStroke = p_path.getsStroke();
        int iColor = hex2Rgb(sStroke);
        // A theme highlight replaces the stroke colour with green.
        if (btheme) {
            iColor = Color.GREEN;
        }
        p_paint.setColor(iColor);
        p_paint.setStyle(Paint.Style.STROKE);
        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);
        p_paint.setStrokeWidth(strokewidth);
    }

    /**
     * This draws the line, then a filled triangle at its end. The demo grey takes precedence over
     * the theme green.
     */
    static void draw_line_with_arrow(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint,
                                     float fscale, boolean btheme, float f1) {
        float strokewidth = p_paint.getStrokeWidth();
        p_paint.setStrokeWidth(3 / fscale);
        int iColor;
        String sStroke = p_path.getsStroke();
        iColor = hex2Rgb(sStroke);
        if ((VersionService.isDemoVersion() && !VersionService.isInDemoRange())) {
            iColor = Color.DKGRAY;
        } else if (btheme) {
            iColor = Color.GREEN;
        }
        p_paint.setColor(iColor);
        p_paint.setStyle(Paint.Style.STROKE);
        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);

        // The width is restored before the arrowhead is drawn, so the triangle is outlined with
        // the caller's original width.
        p_paint.setStrokeWidth(strokewidth);

        // Pfeil zeichnen
        Path actPath = (Path) p_path.getPath().androidpath;
        // f1 is the arrow length at screen scale, divided by fscale to get path units. For
        // example, with a length of 100, f1 20 and fscale 2, the base is at 90 and the tip at 100.
        // PathMeasure pins distances to the range 0..length, so on very short paths the base moves
        // to the path's start.
        PathMeasure pm = new PathMeasure(actPath, false);
        float linelength = pm.getLength();
        float arrowlengh = f1;
        float arrowlinecoords[] = {0, 0};
        float arrowheadcoords[] = {0, 0};
        pm.getPosTan(linelength - arrowlengh / fscale, arrowlinecoords, null);
        pm.getPosTan(linelength, arrowheadcoords, null);

        FloatPoint pStart = new FloatPoint(arrowlinecoords[0], arrowlinecoords[1]);
        FloatPoint pEnd = new FloatPoint(arrowheadcoords[0], arrowheadcoords[1]);
        // The shaft direction from base to tip decides the triangle's orientation in getArrow.
        Path path = getArrow(pStart, pEnd);
        p_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        p_canvas.drawPath(path, p_paint);


    }

    /**
     * The shape is filled with its fill colour and then outlined in blue using the paint's current
     * stroke width, which is not changed here.
     */
    static void draw_path(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint) {
        int icolor;
        String sFill = p_path.getsFill();
        icolor = hex2Rgb(sFill);

        p_paint.setColor(icolor);
        p_paint.setStyle(Paint.Style.FILL);
        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);
        p_paint.setColor(Color.BLUE);
        p_paint.setStyle(Paint.Style.STROKE);
        p_canvas.drawPath(pathx, p_paint);
    }

    /**
     * Zeichnet ein Theme-Path
     *
     * @param p_canvas aktuelles Canvas
     * @param p_path   zu zeichnender Path
     * @param p_paint  paint-Objekt
     * @param p_iPixelpercent  Skalierungsfaktor
     */

    public static void draw_path(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint,
                                 float p_iPixelpercent, boolean bselected) {

        String sStroke = p_path.getsStroke();
        String sFill = p_path.getsFill();
        String sPattern = p_path.getsPattern();

        int iColor;
        // For closed paths the colour is chosen in this order: demo grey, then the selection
        // green, then the fill colour, or the stroke colour when a pattern is set. Open paths
        // always use the stroke colour.
        if (p_path.isBclosed()) {  // Closed Path
            if ((VersionService.isDemoVersion() && !VersionService.isInDemoRange())) {
                iColor = Color.LTGRAY;
            } else if (bselected) {
                iColor = Color.GREEN;
            } else {
                p_paint.setStyle(Paint.Style.FILL);
                if (sPattern.equals("")) {
                    iColor = hex2Rgb(sFill);
                } else {
                    iColor = hex2Rgb(sStroke); //stroke
                }
            }
        } else { //open paths
            p_paint.setStyle(Paint.Style.STROKE);
            iColor = hex2Rgb(sStroke);
        }

        p_paint.setColor(iColor); //fill
        // The alpha is set after setColor because setColor replaces the alpha as well. 195 of 255
        // is about 76% opacity.
        p_paint.setAlpha(195);

        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;

        // With a fill of "none", the shape gets an outline 1.5/p_iPixelpercent wide plus a faint
        // fill at alpha 25. The stroke width and alpha are then put back.
        if (sFill.equals("none")) {
            p_paint.setStyle(Paint.Style.STROKE);
            float strokewidth = p_paint.getStrokeWidth();
            int ait = p_paint.getAlpha();
            float fscale = 1.5f;
            p_paint.setStrokeWidth(fscale / p_iPixelpercent);
            p_paint.setColor(iColor);
            p_canvas.drawPath(pathx, p_paint);
            p_paint.setStyle(Paint.Style.FILL);
            p_paint.setAlpha(25);
            p_canvas.drawPath(pathx, p_paint);
            p_paint.setStrokeWidth((float) strokewidth);
            p_paint.setAlpha(ait);
        } else {
            if (p_path.getsPattern().equals("")) {
                // Without a pattern, closed shapes are filled and outlined, while open ones are
                // only stroked.
                p_paint.setStyle(p_path.isBclosed() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                p_canvas.drawPath(pathx, p_paint);
            } else {
                // Patterned areas are drawn with the shared paintshader, so the colour computed
                // above does not apply here. The opacity is capped at 100 on the 0..255 alpha
                // scale, which is about 39%.
                int iOpacity = p_path.getiOpacity();
                if (iOpacity > 100) {
                    iOpacity = 100;
                }

                paintshader.setAlpha(iOpacity);
                p_canvas.drawPath(pathx, paintshader);
            }
        }
    }

    /**
     * Only the style is chosen here: closed rivers are filled and open ones are stroked. The
     * colour and width come from the caller's paint.
     */
    static void draw_river(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint) {
        if (p_path.isBclosed()) {
            p_paint.setStyle(Paint.Style.FILL);
        } else {
            p_paint.setStyle(Paint.Style.STROKE);
        }

        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);
    }

    /**
     * The width follows the same 2.5/fscale rule as draw_line. The original width and path effect
     * are restored after drawing, but the colour and style stay changed.
     */
    static void draw_traderoute(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint,
                                float fscale, boolean btheme) {
        float strokewidth = p_paint.getStrokeWidth();
        PathEffect pathEffect = p_paint.getPathEffect();
        p_paint.setStrokeWidth(2.5f / fscale);
        p_paint.setStyle(Paint.Style.STROKE);
        if (btheme) {
            p_paint.setColor(Color.GREEN);
        } else {
            p_paint.setColor(Color.LTGRAY);
        }

        float[] effect2 = {1.0f, 2.0f}; //solid color at 1.0 for one and 2 pixels transparent

        // The dash pattern draws 1 unit, skips 2 and repeats, starting at phase 0.
        p_paint.setPathEffect(new DashPathEffect(effect2, 0));
        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);
        p_paint.setStrokeWidth(strokewidth);
        p_paint.setPathEffect(pathEffect);
    }

    /**
     * This uses a stroke width of 3.5/fscale. With btheme set, green is used and the parsed stroke
     * colour is ignored. Only the width is restored.
     */
    static void draw_union(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint, float fscale,
                           boolean btheme) {
        float strokewidth = p_paint.getStrokeWidth();
        p_paint.setStrokeWidth(3.5f / fscale);
        String sStroke = p_path.getsStroke();
        int iColor = hex2Rgb(sStroke);
        if (btheme) {
            p_paint.setColor(Color.GREEN);
        } else {
            p_paint.setColor(iColor);
        }

        p_paint.setStyle(Paint.Style.STROKE);
        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);
        p_paint.setStrokeWidth(strokewidth);
    }

    static void draw_wall(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint) {
        // Wenn Closed dann FILL, sonst STROKE
        if (p_path.isBclosed()) {
            p_paint.setStyle(Paint.Style.FILL);
        } else {
            p_paint.setStyle(Paint.Style.STROKE);
        }

        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);

    }

    /**
     * The shape is filled with its fill colour, then outlined in blue with stroke width 0. The
     * width is left at 0 for the caller.
     */
    static void draw_world_path(final Canvas p_canvas, Cpath<Path> p_path, Paint p_paint) {
        String sFill = p_path.getsFill();

        p_paint.setColor(hex2Rgb(sFill));
        p_paint.setStyle(Paint.Style.FILL);
        @SuppressWarnings("deprecation")
        Path pathx = (Path) p_path.path.androidpath;
        p_canvas.drawPath(pathx, p_paint);

        p_paint.setColor(Color.BLUE);
        // On Android a width of 0 draws a hairline one pixel wide, whatever the canvas scale.
        p_paint.setStrokeWidth(0);
        p_paint.setStyle(Paint.Style.STROKE);
        p_canvas.drawPath(pathx, p_paint);

    }

    /**
     * The two base corners come from the start-to-end vector turned by ±90° and shortened by 2.5
     * around pStart. For example, start (0,0) and end (10,0) give corners (0,4) and (0,-4) with
     * the tip at (10,0), so the base is 0.8 times the arrow length.
     */
    public static Path getArrow(FloatPoint pStart, FloatPoint pEnd) {
        float xdiff = pEnd.getX() - pStart.getX();
        float ydiff = pEnd.getY() - pStart.getY();
        //Berechnung der beiden Pfeilecken
        xdiff = xdiff / 2.5f;
        ydiff = ydiff / 2.5f;
        FloatPoint pspitze1 = new FloatPoint();
        FloatPoint pspitze2 = new FloatPoint();
        pspitze1.set(pStart.getX() - ydiff, pStart.getY() + xdiff);
        pspitze2.set(pStart.getX() + ydiff, pStart.getY() - xdiff);

        Path newpath = new Path();
        newpath.moveTo(pspitze1.getX(), pspitze1.getY());
        newpath.lineTo(pspitze2.getX(), pspitze2.getY());
        newpath.lineTo(pEnd.getX(), pEnd.getY());
        newpath.close();
        return newpath;
    }

    /**
     * This returns the position at distance 0 along the path. If the path has no contour,
     * PathMeasure leaves the array at {0,0}.
     */
    private static float[] getFirstPoint(Path actPath) {
        PathMeasure pm = new PathMeasure(actPath, false);
        float punkte[] = {0, 0};
        pm.getPosTan(0, punkte, null);
        return punkte;
    }

    /**
     * Sucht ausgehend vom aktuellen Datum den nächsten bzw. vorherigen Kartenwechsel
     *
     * @return Datum des Kartenwechsels oder null
     */

    public static HistoryDate getMapChange(List<Theme> listThemestoVerifyMapchange,
                                           HistoryDate actualDate, boolean btonextMapchange) {
        // Searches a window of ± years around actualDate. Themes visible in that period and on
        // screen are kept, and their visible map definitions contribute their start and end dates
        // that lie strictly after (or before) actualDate. The result is the nearest such date, or
        // null if there is none.
        HistoryDate from, to;
        from = new HistoryDate(actualDate);
        to = new HistoryDate(actualDate);
        // For example, year 1200 gives a window of ±1 year and year -4000 gives ±80 years.
        int iyears2search = years2searchMapchange(actualDate.getYear());
        from.addYears(-iyears2search);
        to.addYears(iyears2search);
        List<Theme> listThemesToDisplay = themesToDisplay(listThemestoVerifyMapchange, from, to);
        List<HistoryDate> listdates = new ArrayList<HistoryDate>();
        for (Theme theme : listThemesToDisplay
                ) {
            // Only themes already in the LRU cache take part. A theme that has not been loaded, or
            // has been evicted, adds no dates.
            ThemeObjects themeObjects = getThemeObjects(theme);
            if (themeObjects != null) {
                List<MapDef> loMapDefs = themeObjects.getAlMapDefs();
                // Liste mit den mapdefs der Theme durchlaufen
                for (MapDef oMapDef : loMapDefs) {
                    if (mapdefVisible(oMapDef, from, to)) {
                        HistoryDate datestart = oMapDef.getDateFrom();
                        HistoryDate dateend = oMapDef.getDateTo();
                        if (btonextMapchange) {
                            // contains relies on HistoryDate equality, so the same date from
                            // several map definitions is listed once.
                            if (datestart.isGreaterThen(actualDate) && !listdates.contains(datestart)) {
                                listdates.add(datestart);
                            }
                            if (dateend.isGreaterThen(actualDate) && !listdates.contains(dateend)) {
                                listdates.add(dateend);
                            }
                        } else {
                            if (datestart.isLessThen(actualDate) && !listdates.contains(datestart)) {
                                listdates.add(datestart);
                            }
                            if (dateend.isLessThen(actualDate) && !listdates.contains(dateend)) {
                                listdates.add(dateend);
                            }
                        }
                    }
                }
            }
        }
        HistoryDate dateact = null;
        if (listdates.size() > 0) {
            // After the ascending sort, the first date is the nearest future change and the last
            // is the nearest past change.
            Collections.sort(listdates);
            if (btonextMapchange) {
                dateact = listdates.get(0);
            } else {
                dateact = listdates.get(listdates.size() - 1);
            }
        }
        // wg. Schreibung am 1.1. umsetzen in 0.0
        if (dateact != null && dateact.getMonth() == 1 && dateact.getDay() == 1) {
            // For example, 1.1.1200 is returned as year 1200 with month and day 0.
            dateact = new HistoryDate(dateact.getYear(), 0, 0);
        }
        return dateact;
    }

    /**
     * The size is the larger of the bounding box's width and height. For example, 30 wide by 50
     * high gives 50.
     */
    private static float getObjectSize(MapDef oMapDef) {
        float fsize = 0;
        float fx1 = oMapDef.getFxmax();
        float fx2 = oMapDef.getFxmin();
        float fy1 = oMapDef.getFymax();
        float fy2 = oMapDef.getFymin();
        float fx = fx1 - fx2;
        float fy = fy1 - fy2;
        fsize = fx;
        if (fy > fx) {
            fsize = fy;
        }
        return fsize;
    }

    /**
     * Returns null when the theme's objects are not in the cache.
     */
    public static ThemeObjects getThemeObjects(Theme theme) {
        Object object = LRUCacheManager.getInstance().lrucache.get(sThemeCacheIdentifier + theme.getThemeName());
        if (object == null)
            return null;
        return (ThemeObjects) object;
    }

    /**
     * Map coordinates are converted to pixels through the shared converter created with factor
     * 1.0.
     */
    public static MapPoint getcoords(float pfxcoord, float pfycoord) {
        FloatPoint floater = new FloatPoint(pfxcoord, pfycoord);
        ConvertCoords cc = convertcoords;
        MapPoint mappoint = cc.fromCoordinatesToPixel(floater);
        return mappoint;
    }

    /**
     * Erzeugt den <em>Int</em>-Farb-Code aus den Text-String-Hex-Werten
     *
     * @param sStroke Farbe als Hexwert
     * @return die Farbe im Int-Format
     */

    private static int hex2Rgb(String sStroke) {
        int iColordefault = 10;
        int iColor;
        try {
            Color col = new Color();
            iColor = col.rgb(Integer.valueOf(sStroke.substring(0, 2), 16),
                    Integer.valueOf(sStroke.substring(2, 4), 16),
                    Integer.valueOf(sStroke.substring(4, 6), 16));
        } catch (Exception e) {
            Color col = new Color();
            iColor = col.rgb(iColordefault, iColordefault, iColordefault);
        }
        return iColor;
    }

    /**
     * Each rectangle is given as left, top, right, bottom. Overlap must be strict: for example, a
     * spanning 0..10 and b spanning 10..20 in x give x1 = x2 = 10, which returns false.
     */
    private static boolean intersection2(float ax1, float ay1, float ax2, float ay2, float bx1,
                                         float by1, float bx2, float by2) {
        float x1 = Math.max(ax1, bx1);  // maximum left
        float x2 = Math.min(ax2, bx2);  //maximum right
        if (x1 >= x2) {
            return false;
        }
        x1 = Math.max(ay1, by1); // maximum up
        x2 = Math.min(ay2, by2); //maximum below
        if (x1 >= x2) {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * Keine wirklich gute Methode, um zu erkennen, ob ein Label ein Routenlabel ist, oder nicht.
     * Farbwert weicht von Schwarz ab und ob Schriftgröße < 6.0 ist.
     * </p>
     */

    private static boolean isRouteLabel(Ctext p_path) {
        final int ISROUTELABEL = 6;
        // This is an exact comparison of ARGB values, so black with an alpha other than full does
        // not count as black.
        boolean bcolor = p_path.getiColor() != Color.BLACK;
        boolean bfontsize = p_path.getfTextsize() < ISROUTELABEL;
        if (bfontsize) {
        }
        boolean bresult = false;
        if (bcolor && bfontsize) {
            bresult = true;
        }
        return bresult;
    }

    /**
     * Bitmap mit rotem Rand und schwarzem Quadrat
     */

    private static Bitmap makeBitmap1() {

        // On a 10×10 ARGB_4444 bitmap, the black square from 2 to 8 leaves a 2-pixel red border.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bitmap);

        c.drawColor(Color.RED);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        c.drawRect(2, 2, 8, 8, paint);

        return bitmap;
    }

    private static Bitmap makeBitmap2() {
        // This yields a transparent 64×64 bitmap with an anti-aliased green disc of radius 27 in
        // the centre, at alpha 204 (about 80%).
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setAlpha(204);
        c.drawCircle(32, 32, 27, paint);

        return bitmap;
    }

    public void setFpixelperinch(float fxpixels) {
        finchpercm = 1 / INCHDIVIDER;
        // fxpixels is treated as pixels per inch and converted to pixels per centimetre, rounded
        // half up. For example, 254 gives 100 and 320 gives 126.
        iPixelperCm = (int) (((float) fxpixels * finchpercm) + 0.5);
    }

    /**
     * Testet, ob MapDef anzuzeigen ist.
     *
     * @param oMapDef
     * @return true, if mapdefVisible
     */

    static boolean mapdefVisible(MapDef oMapDef) {
        // The zoom ratio is the larger screen extent divided by the object's size. Type "01"
        // objects are hidden when that ratio is above 60, meaning the screen spans more than 60
        // object sizes. For example, a screen 6000 wide and an object 50 wide give 120, so the
        // object is hidden. Every other object is visible when its bounding box overlaps the
        // screen.
        int isx1 = mapmanager.getScreenXMin();
        int isy1 = mapmanager.getScreenYMin();
        int isx2 = mapmanager.getScreenXMax();
        int isy2 = mapmanager.getScreenYMax();
        int isx = isx2 - isx1;
        int isy = isy2 - isy1;
        int ivg = isy;
        if (isx > isy) {
            ivg = isx;
        }
        // Hier wird ermittelt, wie gut das Map gezoomt wurde
        float fzoomfactor = (float) ivg / (float) getObjectSize(oMapDef);
        String stype = oMapDef.getsType();
        boolean bZoomtofinest = false;
        if (!stype.equals("01") || fzoomfactor <= 60) {
            bZoomtofinest = false;
        } else {
            bZoomtofinest = true;
        }
        boolean bVisible = false;
        if (bZoomtofinest == false) {
            // Bounds are truncated to int before the overlap test.
            bVisible = intersection2((int) oMapDef.getFxmin(), (int) oMapDef.getFymin(),
                    (int) oMapDef.getFxmax(), (int) oMapDef.getFymax(), isx1, isy1, isx2, isy2);
        }
        return bVisible;
    }

    /**
     * Returniert true, when mapdef is visible
     */

    private static boolean mapdefVisible(MapDef oMapDef, HistoryDate from, HistoryDate to) {
        // A map definition counts as in the period when its start or its end lies in from..to
        // (inclusive by day id) or when it spans the whole window. Only then is the screen check
        // applied.
        boolean bVisible = false;
        int ft = from.getDayId();
        int ts = to.getDayId();
        HistoryDate mapdefactual_from = oMapDef.getDateFrom();
        HistoryDate mapdefactual_to = oMapDef.getDateTo();
        int mapdef1 = mapdefactual_from.getDayId();
        int mapdef2 = mapdefactual_to.getDayId();
        bVisible = mapdef1 <= ts && mapdef1 >= ft;
        if (!bVisible) {
            bVisible = mapdef2 <= ts && mapdef2 >= ft;
        }
        if (!bVisible) {
            bVisible = mapdef1 < ft && mapdef2 > ts;
        }
        if (bVisible) {
            bVisible = mapdefVisible(oMapDef);
        }
        return bVisible;
    }

    private static boolean themeVisible(Theme theme) {
        boolean btheme = true;
        // If all four bounds are -1, the theme has no map extent and stays visible.
        boolean bmapgroesse = (theme.getMinX() == -1 && theme.getMaxX() == -1 &&
                theme.getMinY() == -1 && theme.getMaxY() == -1); //bmapgroesse = true, wenn kein Karteninhalt).
        int isx1 = mapmanager.getScreenXMin();
        int isy1 = mapmanager.getScreenYMin();
        int isx2 = mapmanager.getScreenXMax();
        int isy2 = mapmanager.getScreenYMax();
        int isx = isx2 - isx1;
        int isy = isy2 - isy1;
        float fx2use = theme.getMaxX();
        float fx2 = fx2use - theme.getMinX();
        float fy2use = theme.getMaxY();
        float fy2 = fy2use - theme.getMinY();
        if (fy2 > fx2) {
            fx2 = fy2;
        }

        if (!bmapgroesse) {
            btheme = intersection2((int) theme.getMinX(), (int) theme.getMinY(),
                    (int) theme.getMaxX(), (int) theme.getMaxY(), isx1, isy1, isx2, isy2);
            // A theme with minX and maxX both 0 is visible whatever the overlap result.
            if ((theme.getMinX() == 0) && (theme.getMaxX() == 0)) {
                btheme = true;
            }
        }
        return btheme;
    }

    /**
     * Returns true, when theme is visible
     */

    private static boolean themeVisible(Theme theme, HistoryDate datefrom, HistoryDate dateto) {
        boolean btheme = false;
        HistoryDate theme_from0 = theme.getDateFrom();
        HistoryDate theme_to0 = theme.getDateTo();
        int theme_from_year = theme_from0.getYear();
        int theme_to_year = theme_to0.getYear();
        int theme_from = theme.getDateFrom().getDayId();
        int theme_to = theme.getDateTo().getDayId();
        int ft = datefrom.getDayId();
        int ts = dateto.getDayId();
        // A theme whose start and end years are both 0 always passes the date test. Otherwise its
        // start or end must fall in the window, inclusive by day id, or it must span the window.
        btheme = ((theme_from_year == 0) && (theme_to_year == 0)) ||
                (theme_from <= ts && theme_from >= ft) ||
                (theme_to <= ts && theme_to >= ft) ||
                (theme_from < ft && theme_to > ts);

        if (theme_from_year == -1 && theme_to_year == -1) { //ausdrücklich auch für den Fall, wenn keine map oder kein Datum vorgesehen ist
            btheme = true;
        }

        // Only themes that pass the date test go on to the screen test.
        if (btheme) {
            btheme = themeVisible(theme);
        }
        return btheme;
    }

    /**
     * Themen im betr. Zeitabschnitt und die im Ausschnitt liegen
     *
     * @param listThemestoVerifyMapchange
     * @param from
     * @param to
     * @return die anzuzeigenden Themen
     */

    private static List<Theme> themesToDisplay(List<Theme> listThemestoVerifyMapchange, HistoryDate from, HistoryDate to) {
        // Filters by date and screen position, keeping the input order.
        List<Theme> listThemesToDisplay = new ArrayList<Theme>();
        // 1. Themes bestimmen, die im Zeitbereich liegen
        for (Theme theme : listThemestoVerifyMapchange
                ) {
            if (themeVisible(theme, from, to)) {
                listThemesToDisplay.add(theme);
            }
        }
        return listThemesToDisplay;
    }

    /**
     * Liefert die bereits geladenen Themes und sammelt die, die nachzuladen sind.
     *
     * @param listthemes_to_display
     * @param listThemestoload      - die nachzuladenen Themes
     * @return die bereits im Cache liegenden Themes
     */

    static List<Theme> themesToLoad(List<Theme> listthemes_to_display, List<Theme> listThemestoload) {
        // Splits the themes by cache presence. Missing themes are appended to the caller's
        // listThemestoload, which is not cleared first, and cached themes are returned in a new
        // list.
        LRUCacheManager lruinstance = LRUCacheManager.getInstance();
        java.util.List<Theme> listThemesready = new ArrayList<Theme>();
        for (Theme theme : listthemes_to_display
                ) {
            Object o = lruinstance.lrucache.get(sThemeCacheIdentifier + theme.getThemeName());
            if (o == null) {
                listThemestoload.add(theme);
            } else {
                listThemesready.add(theme);
            }
        }
        return listThemesready;
    }

    /**
     * Wegen der unterschiedlichen Datumsbereiche werden die Größen des Suchareals für
     * Themenwechsel festgelegt
     *
     * @param iActualYear Aktuelles Darstellungsjahr
     * @return Maximale Suchentfernung in den Jahren
     */

    private static int years2searchMapchange(int iActualYear) {
        // Earlier years get wider windows: below -5000 the window is 100 years, below -3000 it is
        // 80, below -1000 it is 50, below -500 it is 20, and below 0 it is 10. From year 0 on it
        // is 1 year.
        int iSearchRange = 1;
        if (iActualYear < -5000) {
            iSearchRange = 100;
        } else {
            if (iActualYear < -3000) {
                iSearchRange = 80;
            } else if (iActualYear < -1000) {
                iSearchRange = 50;
            } else if (iActualYear < -500) {
                iSearchRange = 20;
            } else if (iActualYear < 000) {
                iSearchRange = 10;
            } else if (iActualYear < 1000) {
                iSearchRange = 1;
            } else if (iActualYear < 1500) {
                iSearchRange = 1;
            } else if (iActualYear < 1800) {
                iSearchRange = 1;
            } else if (iActualYear < 1900) {
                iSearchRange = 1;
            } else if (iActualYear < 1939) {
                iSearchRange = 1;
            } else {
                iSearchRange = 1;
            }

        }
        return iSearchRange;
    }

    /**
     * Holds one rounded unit-circle offset computed by calculatePointsinCircle.
     */
    private class MyPoint {
        double dX;
        double dY;
    }

}
