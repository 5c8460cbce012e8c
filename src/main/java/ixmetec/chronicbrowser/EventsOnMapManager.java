/*
 * Chooses which historical events appear on the map, places a label box for each near its point
 * without overlaps, and draws boxes, pointers, text and icons on an Android Canvas.
 * getEventsToShow walks backwards from the current event and keeps those on screen within the
 * look-back windows and count limits set by setEventbehaviour. freeSpace then tries directions
 * from the precomputed circle, letting createLabel size and position the box and
 * conflictWithLabels test it against labels already placed. Each Event's LabelPosition carries
 * center, size, anchor offset, anchor side and line breaks from createLabel to draw_Event.
 * setEventbehaviour(float, ...) must run before labels are created or counted, because it sets
 * canvasScale and the text and picture sizes those steps read.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.library.Layouts;

/**
 * Instance state is mutable and shared between calls: the sizes, windows and quotas set by
 * setEventbehaviour are read later by createLabel, getEventsToShow and the drawing methods.
 */
public class EventsOnMapManager {

    /**
     * Static, so it is shared by every instance; setEventbehaviour(float, ...) overwrites it with
     * the picture size in cm times pixels per cm, so the last instance configured decides the
     * value for all.
     */
    static float fPictureSize = 80; // Breite (in pixel) des Pictures,
    /**
     * Shared converter from longitude/latitude to map pixels, used by getcoords.
     */
    static ConvertCoords convertcoords = new ConvertCoords(1.0d);
    /**
     * Zoom factor, set only by setEventbehaviour(float, ...); until then it is 0, which must not
     * reach the picture branch of createLabel because it divides fPictureSize by it.
     */
    float canvasScale;
    /**
     * Look-back windows in years; getEventsToShow multiplies them by 365 to compare with day
     * differences, and the int overload of setEventbehaviour picks them by era.
     */
    float fYearBackNormal; // wie viele jahre zurück?
    float fYearBackPictures; // bei Pictures dann aber mehr.
    /**
     * Pixel density used to turn the centimetre sizes passed to setEventbehaviour into pixels.
     */
    int iPixelperCm;
    int screenHeight;
    int screenWidth;
    float fAbstand = 80; // sind i.A. 50 * Canvas-scale = 1 Normalwert
    /**
     * Character budget per line for getGroessteZeile; the constructor resets it to 15.
     */
    int iZeichenproZeile = 15;
    /**
     * Label text size in pixels, computed by setEventbehaviour(float, ...) and copied into each
     * LabelPosition so draw_Event uses the size the box was measured with.
     */
    float fTextsizeinPixel = 15;
    /**
     * Shared Paint: createLabel measures text with it and DrawEventPictureTitle draws with it, so
     * each sets its own text size before use.
     */
    Paint paint = new Paint();
    /**
     * 36 unit direction vectors from calculatePointsinCircle; entry i points i*10 degrees
     * clockwise from straight up, since screen y grows downward. createLabel and freeSpace index
     * into it.
     */
    public ArrayList<MyPoint> alPointsinCircle = new ArrayList<MyPoint>();

    /**
     * Supplies the event amount read by both quota methods.
     */
    MapOptions mapOptions; // options for data displayed on map

    public static float getfPictureSize() {
        return fPictureSize;
    }

    /**
     * Delegates to the same-named void method with fixed defaults: 15 characters per line, 2 years
     * look-back for text, 4 for pictures, spacing 50. calculatePointsinCircle runs here and again
     * there; because it clears first, the list ends with 36 entries.
     */
    public EventsOnMapManager(MapOptions mapOptions, int pixelperCm, int screenHeight, int screenWidth) {
        this.mapOptions = mapOptions;
        calculatePointsinCircle();

        EventsOnMapManager(15, 2, 4, 50,
                pixelperCm, screenHeight, screenWidth);
    }

    /**
     * An ordinary void method that shares the class name, not a constructor; calling it again
     * resets wrapping, look-back windows, spacing, screen size and density, and rebuilds the
     * direction circle.
     */
    public void EventsOnMapManager(int izeilenlaenge, int iyerback,
                                   int iyearbackpictures, float fabst,
                                   int pixelperCm, int screenHeight, int screenWidth) {

        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;

        this.iZeichenproZeile = izeilenlaenge;
        this.fYearBackNormal = iyerback;
        this.fYearBackPictures = iyearbackpictures;
        this.fAbstand = fabst;
        this.iPixelperCm = pixelperCm;
        this.calculatePointsinCircle();
    }

    // **************************************************
    public void createLabel(Event ev, int iPosinlAlPointsinCircle,
                            float fCanvasScale) { // Canvasscale bezieht sich
        // auf die Abstände, damit
        // der nicht so groß wird
        String sTitle;

        // fX and fY first hold the anchor point at a distance from the event along direction
        // iPosinlAlPointsinCircle, and at the end the box center; fCanvasScale multiplies that
        // distance (freeSpace passes 0.5 and 1.5). The index must lie within the 36-entry circle.
        float fX;
        float fY;

        // Picture events get a square box sized from the picture; text events get a box sized from
        // the wrapped title.
        boolean bShowPicture = ev.isbShowPictureonMap();
        LabelPosition labelposition = ev.getLabelposition();
        // A missing LabelPosition is created here, so every setter below has a target and the
        // event keeps it for draw_Event.
        if (labelposition == null) {
            ev.setLabelposition(new LabelPosition());
            labelposition = ev.getLabelposition();
        }

        sTitle = ev.getsEventTitle();

        if (!bShowPicture) {
            // The title checks in this method only print or log; they do not change the label.
            if (ev.getsEventTitle().contains("escartes")) {
                System.out.println();
            }
            sTitle = ev.getsEventTitle();
            if (sTitle.contains("Roman")) {
                Log.v("DEBUG Poltava", "Poltava : " + sTitle);
            }

            // Filled by getGroessteZeile with the wrapped lines; their count sets the box height
            // and their lengths the break offsets.
            ArrayList<String> alstrings = new ArrayList<String>();

            String sgroessteZeile;
            sgroessteZeile = getGroessteZeile(alstrings, sTitle,
                    iZeichenproZeile);

            float fKastenHeight;
            float fKastenWidth;

            Rect bounds = new Rect();
            // The size is set before measuring because DrawEventPictureTitle leaves this shared
            // paint at a larger size.
            paint.setTextSize(fTextsizeinPixel);
            paint.getTextBounds(sgroessteZeile, 0, sgroessteZeile.length(),
                    bounds);
            float width = bounds.width();
            float height = bounds.height();
            // The gap between lines is 25% of the measured glyph height; if the measurement has
            // zero height the 0.3 fallback keeps the height formula adding spacing.
            float fzwischenraum = height * 0.25f;
            if (fzwischenraum == 0) {
                fzwischenraum = 0.3f;
            }
            ;

            // Width is 10% wider than the widest line, cut to whole pixels.
            fKastenWidth = (int) (width * 1.1f);
            // Adds n line heights, n-1 gaps, one gap as margin and one more text line for the date
            // draw_Event prints above the title. Example: 15 px text, 2 lines, measured height 10
            // gives a gap of 2.5 and a height of 30 + 2.5 + 2.5 + 15 = 50.
            fKastenHeight = alstrings.size() * (fTextsizeinPixel)
                    + (alstrings.size() - 1) * fzwischenraum + fzwischenraum
                    + fTextsizeinPixel;
            // A one-line title gets one extra gap: with the same values 15 + 0 + 2.5 + 15 + 2.5 =
            // 35.
            if (alstrings.size() == 1) {
                fKastenHeight += fzwischenraum;
            }
            ;

            if (sTitle.contains("Poltava")) {
                Log.v("DEBUG Poltava", "Poltava : " + alstrings.size() + " / "
                        + height + " / " + fzwischenraum);
            }

            // *******************
            float addvalue = fKastenHeight;

            // The distance from event to anchor is the box height times the factor, so taller
            // labels sit farther out; for the 50 px box and factor 0.5 this is 25 px.
            addvalue *= fCanvasScale;

            // The offset is cut to int; direction entry 9 is (1, 0), so the anchor lands 25 px
            // right of the event.
            fX = ev.getiEventPosX() + (int) (alPointsinCircle.get(
                    iPosinlAlPointsinCircle).getdX()
                    * addvalue);
            fY = ev.getiEventPosY() + (int) (alPointsinCircle.get(
                    iPosinlAlPointsinCircle).getdY()
                    * addvalue);

            // These values are provisional; the center is corrected at the end once the anchor on
            // the box edge is known.
            labelposition.setfKastenWidth(fKastenWidth);
            labelposition.setfKastenHeight(fKastenHeight);
            labelposition.setfXKastenMitte(fX);
            labelposition.setfYKastenMitte(fY);
            labelposition.setfTextsizeinPixel(fTextsizeinPixel);

            if (sTitle.contains("Roman") && sTitle.contains("War")) {
                Log.v("DEBUG Roman", "Roman : " + sTitle);
            }

            // Break offsets are cumulative line lengths plus one for the separating space;
            // draw_Event cuts the title with them. Example: "Siege of Constantinople ends" at 15
            // characters per line wraps into "Siege of Constantinople" and "ends", giving offsets
            // 24 and 29.
            labelposition.getAlTextDelimiter().clear();
            int icnt = 0;
            for (int i = 0; i < alstrings.size(); i++) {
                icnt += alstrings.get(i).length() + 1;
                labelposition.getAlTextDelimiter().add(icnt);
            }
        } else { // Einsatz bei Pictures
            // fActAbstand serves as box side and as base distance. Example: fPictureSize 80 and
            // canvasScale 2 give 20; with factor 0.5 the anchor sits 10 px away. Unlike the text
            // branch, nothing is cut to int here.
            float faddvalue;
            float fActAbstand = fPictureSize / canvasScale / 2;

            faddvalue = fActAbstand * fCanvasScale;

            fX = ev.getiEventPosX() + (float) (alPointsinCircle.get(
                    iPosinlAlPointsinCircle).getdX()
                    * faddvalue);
            fY = ev.getiEventPosY() + (float) (alPointsinCircle.get(
                    iPosinlAlPointsinCircle).getdY()
                    * faddvalue);

            labelposition.setfKastenWidth(fActAbstand);
            labelposition.setfKastenHeight(fActAbstand);
            labelposition.setfXKastenMitte(fX);
            labelposition.setfYKastenMitte(fY);
            labelposition.setfTextsizeinPixel(fTextsizeinPixel);
        }

        if (sTitle.contains("Alaric") && sTitle.contains("Visigoths")) {
            Log.v("DEBUG EURIC", "createLabel " + "fXKastenMitte"
                    + labelposition.getfXKastenMitte() + " fYKastenMitte "
                    + labelposition.getfYKastenMitte() + "PosX "
                    + ev.getiEventPosX() + " PosY " + ev.getiEventPosY());

        }

        // fabstint is one tenth of the box height, so the anchor stays 2*fabstint, one fifth of
        // the height, away from the box corners.
        PointF p = setPointamKasten(labelposition,
                iPosinlAlPointsinCircle, labelposition.getfKastenHeight() / 5f
                        / 2f, ev);

        // Marks the label as placed once size, anchor and side letter are set.
        labelposition.setBdefinitivset(true);

        // Subtracting the anchor offset moves the box so its edge anchor, not its center, lands on
        // the computed point; the stored center is then rounded to whole pixels. Example: point
        // (125, 100) with anchor (-20, 0) on the left edge gives center (145, 100).
        fX -= (int) p.x;
        fY -= (int) p.y;

        labelposition.setfXKastenMitte((int) fX);
        labelposition.setfYKastenMitte((int) fY);
    }

    /**
     * Splits sTitle at spaces into lines appended to alstrings and returns the longest line for
     * measuring. A word that would push the current line past the budget is still appended to it
     * before the line is closed, so lines can run over: "Siege of Constantinople" has 23
     * characters with a budget of 15. A title with one token or none becomes one unchanged line.
     */
    public String getGroessteZeile(ArrayList<String> alstrings, String sTitle,
                                   int iZeichenproZeile) {
        String sAusgabezeile;
        int imaxlength;
        StringTokenizer st = new StringTokenizer(sTitle, " ");
        sAusgabezeile = "";
        String sWrtszusammen, sgroessteZeile = "";
        imaxlength = 0;
        if (st.countTokens() > 1) {

            while (st.hasMoreElements()) {
                String sWort = st.nextToken();

                // The +1 counts the space that would join the word to the line.
                if (sAusgabezeile.length() + sWort.length() + 1 > iZeichenproZeile) {

                    // If the line was empty, this joined string starts with a space; alstrings
                    // gets it trimmed, but the returned widest line keeps the space, so it is
                    // measured one character wider.
                    sWrtszusammen = sAusgabezeile + " " + sWort;

                    alstrings.add(sWrtszusammen.trim());

                    if (imaxlength < sWrtszusammen.length()) {
                        imaxlength = sWrtszusammen.length();
                        sgroessteZeile = sWrtszusammen;
                    }

                    sAusgabezeile = "";

                } else {

                    if (sAusgabezeile.equals("")) {
                        sAusgabezeile = sWort;
                    } else {
                        sAusgabezeile = sAusgabezeile + " " + sWort;
                    }

                }
            }

            // The final line replaces the result only when longer than the longest line closed by
            // overflow.
            if (sAusgabezeile.length() > 0) {
                alstrings.add(sAusgabezeile.trim());
                if (imaxlength < sAusgabezeile.length()) {
                    sgroessteZeile = sAusgabezeile;
                }
            }
        } else {
            alstrings.add(sTitle);
            sgroessteZeile = sTitle;
        }

        return sgroessteZeile;
    }

    /**
     * True when the two label boxes overlap, or when either event's point lies inside the other
     * label's box; false when a label is missing or both arguments are the same object. The
     * _xmin/_ymin values are half extents of ev's box, and _xmax/_ymax of ev2's.
     */
    public boolean conflictWithLabels(Event ev, Event ev2) {
        boolean bResult = false;
        LabelPosition labelposition = ev.getLabelposition();
        LabelPosition labelposition2 = ev2.getLabelposition();
        if ((labelposition != null) && (labelposition2 != null) && (ev != ev2)) {
            float fprobbuffer_xmin = labelposition.getfKastenWidth()
                    / 2;
            float fprobbuffer_xmax = labelposition2.getfKastenWidth()
                    / 2;
            float fprobbuffer_ymin = labelposition.getfKastenHeight()
                    / 2;
            float fprobbuffer_ymax = labelposition2.getfKastenHeight()
                    / 2;

            float fprobbuffer_x1min = labelposition.getfXKastenMitte()
                    - fprobbuffer_xmin;
            float fprobbuffer_x1max = labelposition.getfXKastenMitte()
                    + fprobbuffer_xmin;
            float fprobbuffer_y1min = labelposition.getfYKastenMitte()
                    - fprobbuffer_ymin;
            float fprobbuffer_y1max = labelposition.getfYKastenMitte()
                    + fprobbuffer_ymin;

            float fprobbuffer_x2min = labelposition2.getfXKastenMitte()
                    - fprobbuffer_xmax;
            float fprobbuffer_x2max = labelposition2.getfXKastenMitte()
                    + fprobbuffer_xmax;
            float fprobbuffer_y2min = labelposition2.getfYKastenMitte()
                    - fprobbuffer_ymax;
            float fprobbuffer_y2max = labelposition2.getfYKastenMitte()
                    + fprobbuffer_ymax;

            // The comparisons are strict, so boxes that only touch along an edge do not conflict.
            bResult = rectanglesIntersect(fprobbuffer_x1min,
                    fprobbuffer_y1min, fprobbuffer_x1max,
                    fprobbuffer_y1max, fprobbuffer_x2min,
                    fprobbuffer_y2min, fprobbuffer_x2max,
                    fprobbuffer_y2max);
            // A box may also not cover another event's marker point, even when the boxes
            // themselves do not overlap.
            if (!bResult) {
                bResult = pointinsquare(fprobbuffer_x2min,
                        fprobbuffer_y2min, fprobbuffer_x2max,
                        fprobbuffer_y2max, ev.getiEventPosX(),
                        ev.getiEventPosY());
                if (!bResult) {
                    bResult = pointinsquare(fprobbuffer_x1min,
                            fprobbuffer_y1min, fprobbuffer_x1max,
                            fprobbuffer_y1max, ev2.getiEventPosX(),
                            ev2.getiEventPosY());
                }
            }
        }

        return bResult;
    }

    /**
     * True only when the overlap has positive length on both axes; x ranges [0,10] and [10,20]
     * give left = right = 10 and so false.
     */
    private static boolean rectanglesIntersect(float r1MinX, float r1MinY,
                                               float r1MaxX, float r1MaxY, float r2MinX, float r2MinY,
                                               float r2MaxX, float r2MaxY) {

        float left = Math.max(r1MinX, r2MinX);
        float right = Math.min(r1MaxX, r2MaxX);
        if (right > left) {
            float top = Math.max(r1MinY, r2MinY);
            float bottom = Math.min(r1MaxY, r2MaxY);
            if (bottom > top) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds directions for 0 to 350 degrees in steps of 10 and rounds each part to three
     * decimals, so 30 degrees becomes (0.5, -0.866).
     */
    private void calculatePointsinCircle() {
        // Clearing first keeps the list at 36 entries however often this runs.
        alPointsinCircle.clear();
        double dradiant;
        for (float f = 0; f < 360; f += 10) {

            dradiant = Math.PI * 2 * (f / 360f);
            double dx, dy;
            dx = Math.sin(dradiant);
            dy = -Math.cos(dradiant);

            double ddx = (double) Math.round(dx * 1000) / 1000;
            double ddy = (double) Math.round(dy * 1000) / 1000;
            MyPoint mp = new MyPoint();
            mp.setdX(ddx);
            mp.setdY(ddy);
            alPointsinCircle.add(mp);
        }
    }

    /**
     * Casts a ray from the box center toward the event and returns where it leaves the box,
     * relative to the center; the result is also stored as the pointer target. It never returns
     * null, because the edge search has a fallback. Example: a 100x50 box centered at (200, 100)
     * with the event at (150, 100) gives (-50, 0) on the left edge.
     */
    public PointF setPointamKasten(LabelPosition labelposition, int probnr,
                                   float fabstint, Event ev) {

        int iX;
        int iY;

        int idseterror = (int) (labelposition.getfKastenHeight() + labelposition
                .getfKastenWidth());
        PointF p2;
        PointF p3;
        PointF Pout;

        p2 = new PointF(0, 0);

        // The offset is cut to int before scaling.
        iX = (int) (ev.getiEventPosX() - labelposition.getfXKastenMitte());
        iY = (int) (ev.getiEventPosY() - labelposition.getfYKastenMitte());

        // nochmal verlängern, damit es ja gefunden wird
        iX *= idseterror * 2;
        // Scaling by twice the box height plus width stretches the short vector well past every
        // edge, so the segment test in getIntersectionPoint_2Lines can reach one.
        iY *= idseterror * 2;

        p3 = new PointF(iX, iY);
        Pout = getIntersectionPoint_line_and_labelposition(p2, p3,
                labelposition, fabstint);
        if (Pout != null) {
            labelposition.setfLineToX(Pout.x);
            labelposition.setfLineToY(Pout.y);
        }
        return Pout;
    }

    /**
     * Tests the edges in the order top, bottom, left, right, all relative to the box center; the
     * first hit wins, so a ray through a corner counts as top or bottom. It sets the side letter
     * o, u, l or r and keeps the point 2*fabstint inside the corners along that edge.
     */
    public PointF getIntersectionPoint_line_and_labelposition(PointF loclinefrom,
                                                              PointF loclineto,
                                                              LabelPosition labelposition,
                                                              float fabstint) { // nur ein Intersectionpoint
        PointF pintersection = null;

        float fy = labelposition.getfKastenHeight();
        float fx = labelposition.getfKastenWidth();

        // Exact float comparison used only to log; no effect on the result.
        if (labelposition.getfXKastenMitte() == 2532.3713
                && labelposition.getfYKastenMitte() == 1809.8572) {
            Log.v("DEBUG EURIC",
                    "getIntersectionPoint_line_and_labelposition ");
        }

        // obere Kante
        pintersection = getIntersectionPoint_2Lines(loclinefrom, loclineto,
                new PointF(-fx / 2, -fy / 2), new PointF(fx / 2, -fy / 2));
        if (pintersection == null) {
            // untere Kante
            pintersection = getIntersectionPoint_2Lines(loclinefrom, loclineto,
                    new PointF(-fx / 2, fy / 2), new PointF(fx / 2, fy / 2));
            if (pintersection == null) {
                // linke Kante
                pintersection = getIntersectionPoint_2Lines(loclinefrom,
                        loclineto, new PointF(-fx / 2, -fy / 2), new PointF(-fx
                                / 2, fy / 2));
                if (pintersection == null) {
                    pintersection = getIntersectionPoint_2Lines(loclinefrom,
                            loclineto, new PointF(fx / 2, -fy / 2), new PointF(
                                    fx / 2, fy / 2));
                    if (pintersection != null) {
                        labelposition.setsLineToPos("r");
                        // Example: height 50 and fabstint 5 keep a right or left anchor within y
                        // -15 to 15.
                        if (pintersection.y > fy / 2 - (fabstint * 2)) {
                            pintersection.y = fy / 2 - (fabstint * 2);
                        }
                        if (pintersection.y < -fy / 2 + (fabstint * 2)) {
                            pintersection.y = -fy / 2 + (fabstint * 2);
                        }
                    }
                } else {
                    labelposition.setsLineToPos("l");
                    if (pintersection.y > fy / 2 - (fabstint * 2)) {
                        pintersection.y = fy / 2 - (fabstint * 2);
                    }
                    if (pintersection.y < -fy / 2 + (fabstint * 2)) {
                        pintersection.y = -fy / 2 + (fabstint * 2);
                    }
                }
            } else {
                labelposition.setsLineToPos("u");
                if (pintersection.x > fx / 2 - (fabstint * 2)) {
                    pintersection.x = fx / 2 - (fabstint * 2);
                }
                if (pintersection.x < -fx / 2 + (fabstint * 2)) {
                    pintersection.x = -fx / 2 + (fabstint * 2);
                }
            }
        } else {
            labelposition.setsLineToPos("o");
            if (pintersection.x > fx / 2 - (fabstint * 2)) {
                pintersection.x = fx / 2 - (fabstint * 2);
            }
            if (pintersection.x < -fx / 2 + (fabstint * 2)) {
                pintersection.x = -fx / 2 + (fabstint * 2);
            }
        }
        // No edge is hit when the event sits at the box center and the segment has zero length;
        // the fallback is the middle of the bottom edge, and the side letter keeps its earlier
        // value.
        if (pintersection == null) {
            Log.v("Error in getIntersectionPoint_line_and_labelposition",
                    "no Interesection found");

            pintersection = new PointF();
            pintersection.x = 0;
            pintersection.y = fy / 2;
        }
        return pintersection;
    }

    /**
     * Intersects segment P0-P1 with segment P2-P3 by parameters: t runs along the first, s along
     * the second, and the point counts only when both are in [0, 1]. Parallel or degenerate
     * segments divide by zero, giving infinity or NaN, which fail the range test and yield null.
     * Example: (0,0)-(10,0) and (5,-5)-(5,5) give a denominator of 100, s = t = 0.5 and the point
     * (5, 0).
     */
    public PointF getIntersectionPoint_2Lines(PointF loclinefrom,
                                              PointF loclineto, PointF loclinefrom2, PointF loclineto2) {
        PointF pintersection = null;

        double dP0_x, dP0_y, dP1_x, dP1_y, dP2_x, dP2_y, dP3_x, dP3_y;
        dP0_x = loclinefrom.x;
        dP0_y = loclinefrom.y;
        dP1_x = loclineto.x;
        dP1_y = loclineto.y;
        dP2_x = loclinefrom2.x;
        dP2_y = loclinefrom2.y;
        dP3_x = loclineto2.x;
        dP3_y = loclineto2.y;

        float s1_x, s1_y, s2_x, s2_y;
        s1_x = (float) (dP1_x - dP0_x);
        s1_y = (float) (dP1_y - dP0_y);
        s2_x = (float) (dP3_x - dP2_x);
        s2_y = (float) (dP3_y - dP2_y);

        float s, t;
        s = (float) ((-s1_y * (dP0_x - dP2_x) + s1_x * (dP0_y - dP2_y)) / (-s2_x
                * s1_y + s1_x * s2_y));
        t = (float) ((s2_x * (dP0_y - dP2_y) - s2_y * (dP0_x - dP2_x)) / (-s2_x
                * s1_y + s1_x * s2_y));

        if (s >= 0 && s <= 1 && t >= 0 && t <= 1) {
            pintersection = new PointF();
            pintersection.x = (float) (dP0_x + (t * s1_x));
            pintersection.y = (float) (dP0_y + (t * s1_y));
        }

        return pintersection;
    }

    /**
     * Tests ev's label against each event whose index in alEventstoShow is listed, stopping at the
     * first conflict; with an empty index list a placed label gets false.
     */
    public boolean conflictWithLabels(Event ev,
                                      List<Integer> alspaceTakingActulLabels, List<Event> alEventstoShow) {
        LabelPosition labelposition = ev.getLabelposition();
        // A center at exactly (0, 0) is taken as not yet placed.
        if ((labelposition != null)
                && ((labelposition.getfXKastenMitte() != 0) || (labelposition
                .getfYKastenMitte() != 0))) {
            int i;
            boolean bResult = false;
            for (i = 0; i < alspaceTakingActulLabels.size(); i++) {
                if (conflictWithLabels(ev,
                        alEventstoShow.get(alspaceTakingActulLabels.get(i)))) {
                    bResult = true;
                    break;
                }
            }
            return bResult;

        } else { // Woraus folgt, dass ein conflict ohne label erstmal immer als conflict angesehen wird.
            return true;
        }
    }

    /**
     * Tries up to 8 directions at distance factor 0.5, then up to 8 at 1.5, and stops at the first
     * position free of conflicts. If all 16 fail, the label stays at the last position tried.
     * Starting from getRowid modulo 36 gives the same event the same first direction on each call;
     * the row id must not be negative, since a negative remainder is not a valid index.
     */
    public void freeSpace(Event ev, List<Integer> alspaceTakingActulLabels,
                          List<Event> alEventstoShow) {
        boolean bfertig = false;
        int iprobindex = (int) (ev.getRowid() % alPointsinCircle.size());
        int iprobnr = 0;
        while ((!bfertig) && (iprobnr < 8)) {

            createLabel(ev, iprobindex, 0.5f);
            if (!conflictWithLabels(ev, alspaceTakingActulLabels,
                    alEventstoShow)) {
                bfertig = true;
            }

            // iprobnr is increased before the index is recomputed, and the step is the same as in
            // the second round, so the 8 tries go to 8 different directions.
            iprobnr++;
            // The step is (36 / 8) * 5 = 20 entries, so the offsets are 0, 20, 4, 24, 8, 28, 12,
            // 32 entries, that is 0, 200, 40, 240, 80, 280, 120 and 320 degrees.
            iprobindex = (int) ((ev.getRowid() + iprobnr
                    * ((alPointsinCircle.size() / 8) * 5)) % alPointsinCircle
                    .size());
        }

        // The reset is needed because after 8 steps the index stands at start + 160, which is
        // start + 16 modulo 36.
        if (!bfertig) {
            iprobindex = (int) (ev.getRowid() % alPointsinCircle.size()); // Reset des Index
        }

        iprobnr = 0;
        while ((!bfertig) && (iprobnr < 8)) {
            // The second round uses three times the distance of the first, placing labels farther
            // from their points.
            createLabel(ev, iprobindex, 1.5f);
            if (!conflictWithLabels(ev, alspaceTakingActulLabels,
                    alEventstoShow)) {
                bfertig = true;
            }

            iprobnr++;
            iprobindex = (int) ((ev.getRowid() + iprobnr
                    * ((alPointsinCircle.size() / 8) * 5)) % alPointsinCircle
                    .size()); // 8 Werte, von 0 bis 7
        }

    }

    /**
     * Returns indices into alEventstoShow, starting at the current event and going back in list
     * order. An event is taken when on screen, or when it is the current one; only real events are
     * counted, and text and picture events have separate windows and quotas. The list must not be
     * empty. eventAnzeigen also stores each checked event's pixel position.
     */
    public ArrayList<Integer> getEventsToShow(List<Event> alEventstoShow,
                                              int iActposinList, MapManager mapTimelineActivity) {

        int screen_xmin = mapTimelineActivity.screenXMin;
        int screen_xmax = mapTimelineActivity.screenXMax;
        int screen_ymin = mapTimelineActivity.iscreen_ymin;
        int screen_ymax = mapTimelineActivity.iscreen_ymax;

        ArrayList<Integer> alEventsonMapInRangei = new ArrayList<>();

        // The position is clamped to the list; an empty list would give index 0 and fail on the
        // get below.
        if (iActposinList >= alEventstoShow.size()) {
            iActposinList = alEventstoShow.size() - 1;
        }
        if (iActposinList < 0) {
            iActposinList = 0;
        }

        HistoryDate actDate; // dieses Datum wird genommen, es werden die Events
        // eine bestimmte Abstandszeit in der Vergangenheit gesucht
        // und zwar zu jedem Zeitpunkt der Zeitleiste anders.
        float fdaysPast; // Anzahl Tage in der Vergangenheit
        int iact;

        actDate = alEventstoShow.get(iActposinList).getEventDate();

        boolean bisend; // ist geber Zeitpunkt schon verlassen ?
        boolean bisendPicture; // ist geber Zeitpunkt schon verlassen ?
        boolean bisend2 = true;
        int iAnzahlEventsMapAnzeigeText = anzahlEvents2ShowTextOnly();
        int iAnzahlEventsMapAnzeigePicture = anzahlEvents2ShowPictures();

        int ianzEvents = 0;
        int ianzEventsPicture = 0;
        int ipos = 0;

        // The walk ends at the start of the list or at a real event for which both the text and
        // the picture limits are reached.
        while ((bisend2)) {
            iact = iActposinList - ipos; // vom aktuellen Event rückwärts durch die Liste

            if ((iact >= 0)) {
                Event levent = alEventstoShow.get(iact);
                if ((eventAnzeigen(levent, screen_xmin, screen_xmax,
                        screen_ymin, screen_ymax))
                        || (iact == iActposinList)) {

                    if (levent.isRealEvent()) {

                        int idayId = levent.getDayId();
                        // The difference is in days; with fYearBackNormal 1.5 a text event may be
                        // up to 547.5 days older than the current one.
                        fdaysPast = actDate.getDayId() - idayId;

                        // Closed once the event is too old or the text quota is used up; the same
                        // test for pictures uses their own window and quota.
                        bisend = ((fdaysPast > fYearBackNormal * 365) || (ianzEvents >= iAnzahlEventsMapAnzeigeText));

                        bisendPicture = ((fdaysPast > fYearBackPictures * 365) || (ianzEventsPicture >= iAnzahlEventsMapAnzeigePicture));

                        if (!levent.isbShowPictureonMap()) {
                            if (!bisend) {
                                alEventsonMapInRangei.add(iact);
                                ianzEvents++;
                            }
                        } else {
                            if (!bisendPicture) {
                                alEventsonMapInRangei.add(iact);
                                ianzEventsPicture++;
                            }
                        }

                        // An event past only one limit does not stop the walk, so the other kind
                        // can still fill its quota.
                        if ((bisend) && (bisendPicture)) {
                            bisend2 = false;
                            break;
                        }
                    }
                }
                ipos++;
            } else {
                bisend2 = false;
            }
        }

        return alEventsonMapInRangei;
    }

    /**
     * Earlier years get longer windows for text and pictures. Example: year 1450 falls in the
     * below-1500 band and gives 8 and 28 years. Years of 2100 and later leave the previous values
     * in place.
     */
    public void setEventbehaviour(int iYearAktposinList) {
        // ********************
        // Die Zahlenwerte hier ggf. zum Optimieren
        if (iYearAktposinList < -5000) {
            fYearBackNormal = 175f;
            fYearBackPictures = 500f;
        } else if (iYearAktposinList < -3000) {
            fYearBackNormal = 100f;
            fYearBackPictures = 300f;
            ;
        } else if (iYearAktposinList < -1000) {
            fYearBackNormal = 50f;
            fYearBackPictures = 150f;
            ;
        } else if (iYearAktposinList < -500) {
            fYearBackNormal = 30f;
            fYearBackPictures = 100f;
        } else if (iYearAktposinList < 0) {
            fYearBackNormal = 20f;
            fYearBackPictures = 80f;
        } else if (iYearAktposinList < 1000) {
            fYearBackNormal = 10f;
            fYearBackPictures = 40f;
        } else if (iYearAktposinList < 1500) {
            fYearBackNormal = 8f;
            fYearBackPictures = 28f;
        } else if (iYearAktposinList < 1800) {
            fYearBackNormal = 6f;
            fYearBackPictures = 20f;
        } else if (iYearAktposinList < 1900) {
            fYearBackNormal = 4f;
            fYearBackPictures = 15f;
        } else if (iYearAktposinList < 1939) {
            fYearBackNormal = 3f;
            fYearBackPictures = 10f;
        } else if (iYearAktposinList < 2100) {
            fYearBackNormal = 1.5f;
            fYearBackPictures = 10f;
        }
    }

    /**
     * The quota starts from the amount the map options select; a result of 0 becomes 1 and skips
     * the zoom multiplier through the labelled break. Otherwise it is multiplied by zoom band:
     * base 2 at canvasScale 3 gives 2 * 14 = 28.
     */
    private int anzahlEvents2ShowTextOnly() {
        // =======================================
        // hier kann man sehr einfach am Verhalten hinsichtlich der Anzahl der angezeigten Events drehen

        int iresult;

        itterateSelectedEvents:
        {
            iresult = MapOptions.getAmountEvents(mapOptions.getAmoutEvents());

            if (iresult == 0) {
                iresult = 1;
                break itterateSelectedEvents;
            }

            if (canvasScale < 1.5) {
                iresult *= 24;
            } else if (canvasScale < 4) {
                iresult *= 14;
            } else if (canvasScale < 8) {
                iresult *= 8;
            } else {
                iresult *= 24;
            }
        }

        return iresult;
    }

    /**
     * Same base as the text quota, but doubled only below zoom 1.5 and from 8 upward; base 3 at
     * canvasScale 10 gives 6.
     */
    private int anzahlEvents2ShowPictures() {
        // =======================================
        // hier kann man sehr einfach am Verhalten hinsichtlich der Anzahl der angezeigten Events drehen
        int iresult;

        itterateSelectedEvents:
        {
            iresult = MapOptions.getAmountEvents(mapOptions.getAmoutEvents());

            if (iresult == 0) {
                iresult = 1;
                break itterateSelectedEvents;
            }

            if (canvasScale < 1.5) {
                iresult *= 2;
            } else if (canvasScale < 4) {
                iresult *= 1;
            } else if (canvasScale < 8) {
                iresult *= 1;
            } else {
                iresult *= 2;
            }
        }

        return iresult;
    }

    /**
     * Must run before labels are created, since it sets canvasScale, the text size, the shared
     * picture size and the look-back windows.
     */
    public void setEventbehaviour(float fcanvasscale, int iYearAktposinList,
                                  float fbuchstabengroesse, float fpicturesize, float fabstand) {

        canvasScale = fcanvasscale;

        // Text size in pixels shrinks with zoom so it stays constant on screen.
        fTextsizeinPixel = fbuchstabengroesse * iPixelperCm / fcanvasscale;

        // Zunehmen des Textes
        float fzuwachs = (fcanvasscale - 1) * (fTextsizeinPixel / 9);
        // Example: 0.3 cm at 100 px/cm and zoom 2 gives 15, then grows by 1 * 15 / 9 to about
        // 16.67; zoom 1 adds nothing and zoom below 1 reduces it.
        fTextsizeinPixel += fzuwachs;

        // Not divided by zoom here; createLabel divides by canvasScale when it sizes picture
        // labels.
        fPictureSize = fpicturesize * iPixelperCm;

        fAbstand = fabstand * iPixelperCm / fcanvasscale;

        setEventbehaviour(iYearAktposinList);
    }

    /**
     * Computes the pixel position on first use, then reports whether the event is strictly inside
     * the given screen rectangle.
     */
    public boolean eventAnzeigen(Event ev, int iscreen_xmin, int iscreen_xmax,
                                 int iscreen_ymin, int iscreen_ymax) {
        boolean bResult;

        float iEventPosX = ev.getiEventPosX();
        float iEventPosY = ev.getiEventPosY();

        // A position of (0, 0) means not yet computed; it is converted only when latitude and
        // longitude are not both 0 and not both 99999, and the result is stored on the event for
        // later calls.
        if ((iEventPosX == 0 && iEventPosY == 0)) {
            PointF p;
            float flatitude = ev.getFlat();
            float flongitude = ev.getFlong();

            // nur wenn gültige Koordinaten vorhanden sind
            if ((flatitude != 0 || flongitude != 0)
                    && (flatitude != 99999f || flongitude != 99999f)) {

                ev.getsEventTitle();

                p = getcoords(flongitude, flatitude);

                ev.setiEventPosX(p.x);
                ev.setiEventPosY(p.y);
            }
        }

        iEventPosX = ev.getiEventPosX();
        iEventPosY = ev.getiEventPosY();

        // The bounds are strict; an event still at (0, 0) counts as visible only if the rectangle
        // straddles 0 on both axes.
        bResult = ((iEventPosX > iscreen_xmin) && (iEventPosX < iscreen_xmax) && (iEventPosY > iscreen_ymin) && (iEventPosY < iscreen_ymax));

        return bResult;
    }

    /**
     * Longitude is passed as x and latitude as y to the shared converter.
     */
    public static PointF getcoords(float flong, float flat) {
        PointF p = new PointF(flong, flat);
        return convertcoords.FromCoordinatesToPixel(p);
    }

    // ================================================
    public void draw_Event(Canvas canvas, Event ev, Paint paint,
                           Paint paint_black, Bitmap bImageBmp, float f_CanvasScale, boolean bPicturEvent, boolean bIsextended, boolean bIsnotHigthlightedEvent,
                           MapManager mapTimelineActivity) {

        // iscreenX and iscreenY hold the event point cut to int; the box drawn here comes from the
        // LabelPosition filled by createLabel, and without one nothing is drawn.
        int iscreenX;
        int iscreenY;
        float fXKastenmitte;
        float fYKastenmitte;
        float fKastenWidth;
        float fKastenHeight;
        String text;
        int ilabel;

        int screen_xmin = mapTimelineActivity.screenXMin;
        int screen_xmax = mapTimelineActivity.screenXMax;
        int screen_ymin = mapTimelineActivity.iscreen_ymin;
        int screen_ymax = mapTimelineActivity.iscreen_ymax;

        LabelPosition labelposition = ev.getLabelposition();
        if (bIsextended) {
            System.out.println();
        }
        if (labelposition != null) {

            text = ev.getsEventTitle();
            iscreenX = (int) ev.getiEventPosX();
            iscreenY = (int) ev.getiEventPosY();
            fXKastenmitte = labelposition.getfXKastenMitte();
            fYKastenmitte = labelposition.getfYKastenMitte();

            if (text.contains("Alaric") && text.contains("Visigoths")) {
                Log.v("DEBUG EURIC", "Drawevent " + "labelCenterX"
                        + fXKastenmitte + " labelCenterY " + fYKastenmitte
                        + "PosX " + iscreenX + " PosY " + iscreenY);

            }

            boolean bPlaceEvent = true;
            // For extended events, visibility is tested again; an event off screen has its label
            // moved to the screen edge in its direction, and no pointer is drawn for it.
            if (bIsextended) {
                bPlaceEvent = eventAnzeigen(ev, screen_xmin, screen_xmax,
                        screen_ymin, screen_ymax);
                if (!bPlaceEvent) {
                    // Event liegt ausserhalb: Label an den Bildschirmrand in Richtung des Events setzen
                    Layouts.getInstance();
                    // The top bound is lowered by the year bar height divided by the x scale, plus
                    // the box height, so the moved label clears the bar; without a margin point
                    // the stored center is used.
                    MyPoint pmarginpoint = getPointatMargin(ev, screen_xmin,
                            screen_xmax,
                            (int) (screen_ymin + Layouts.getYearBarHeighinPixel() / mapTimelineActivity.getScalex())
                                    + (int) labelposition.getfKastenHeight(),
                            screen_ymax);
                    if (pmarginpoint != null) {
                        fXKastenmitte = (int) pmarginpoint.getdX();
                        fYKastenmitte = (int) pmarginpoint.getdY();
                    }

                }
            }

            fKastenWidth = labelposition.getfKastenWidth();
            fKastenHeight = labelposition.getfKastenHeight();
            // One fifth of the box height serves as the corner radius and as the base width of the
            // pointer triangle.
            float frundung = fKastenHeight / 5;

            if (bImageBmp == null) {
                // When the flag is false, only a red dot of radius 1 is drawn at the event instead
                // of the box.
                if (bIsnotHigthlightedEvent) {
                    float fXLineTo = labelposition.getfLineToX();
                    float fYLineTo = labelposition.getfLineToY();

                    // Rahmen
                    paint.setColor(Color.GRAY);
                    paint.setAlpha(150);
                    paint.setStyle(Paint.Style.STROKE);
                    RectF r = new RectF();
                    // The rectangle is built from center and size; it is stroked in gray first and
                    // then filled with the same RectF.
                    r.set(fXKastenmitte - fKastenWidth / 2,
                            fYKastenmitte - fKastenHeight / 2,
                            fXKastenmitte + fKastenWidth / 2,
                            fYKastenmitte + fKastenHeight / 2);
                    canvas.drawRoundRect(r, frundung, frundung, paint);

                    // Füllung
                    if (bPicturEvent) {
                        paint.setColor(Color.GREEN);
                    } else if (bIsextended) {
                        paint.setColor(Color.YELLOW);
                    } else {
                        paint.setColor(Color.WHITE);
                    }
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(220);
                    canvas.drawRoundRect(r, frundung, frundung, paint);

                    paint_black.setAlpha(255);

                    paint_black.setTextAlign(Paint.Align.CENTER);

                    // The pointer is drawn only when the location precision is not "1" and the
                    // event is on screen.
                    if ((!ev.getsLocationPrecision().equals("1")) && (bPlaceEvent)){
                        // For l and r anchors the triangle base is vertical, frundung high and
                        // centered on the anchor; for u and o it is horizontal. It is filled in
                        // the box color, then outlined in gray along its two long sides only, so
                        // the base against the box stays open.
                        if (!labelposition.getsLineToPos().equals("u")
                                && !labelposition.getsLineToPos().equals("o")) {

                            Path path = new Path();

                            path.moveTo((float) iscreenX, (float) iscreenY);
                            path.lineTo(fXLineTo + fXKastenmitte,
                                    (fYKastenmitte + fYLineTo) - frundung
                                            / 2);
                            path.lineTo(fXLineTo + fXKastenmitte,
                                    (fYKastenmitte + fYLineTo) + frundung
                                            / 2);

                            path.lineTo((float) iscreenX, (float) iscreenY);
                            path.close();

                            canvas.drawPath(path, paint);

                            paint.setColor(Color.GRAY);
                            paint.setAlpha(150);
                            paint.setStyle(Paint.Style.STROKE);

                            path = new Path();
                            path.moveTo(fXLineTo + fXKastenmitte,
                                    (fYKastenmitte + fYLineTo) - frundung
                                            / 2);
                            path.lineTo((float) iscreenX, (float) iscreenY);
                            path.lineTo(fXLineTo + fXKastenmitte,
                                    (fYKastenmitte + fYLineTo) + frundung
                                            / 2);
                            canvas.drawPath(path, paint);

                        } else {
                            Path path = new Path();

                            path.moveTo((float) iscreenX, (float) iscreenY);
                            path.lineTo((fXLineTo + fXKastenmitte)
                                            - frundung / 2,
                                    fYKastenmitte + fYLineTo);
                            path.lineTo((fXLineTo + fXKastenmitte)
                                            + frundung / 2,
                                    fYKastenmitte + fYLineTo);

                            path.lineTo((float) iscreenX, (float) iscreenY);
                            path.close();

                            canvas.drawPath(path, paint);
                            paint.setColor(Color.GRAY);
                            paint.setAlpha(150);
                            paint.setStyle(Paint.Style.STROKE);

                            path = new Path();
                            path.moveTo((fXLineTo + fXKastenmitte)
                                            - frundung / 2,
                                    fYKastenmitte + fYLineTo);
                            path.lineTo((float) iscreenX, (float) iscreenY);
                            path.lineTo((fXLineTo + fXKastenmitte)
                                            + frundung / 2,
                                    fYKastenmitte + fYLineTo);
                            canvas.drawPath(path, paint);

                        }

                    }

                    float ftextsize = labelposition.getfTextsizeinPixel();
                    // The margin is 15% of the text size cut to int; for 15 px text it is 2, the
                    // first baseline sits 16 px below the box top and each further line is 17 px
                    // lower.
                    float fmarginY = (int) (ftextsize * 0.15);
                    float fY = fYKastenmitte - fKastenHeight / 2 + fmarginY / 2 + ftextsize;

                    ArrayList<Integer> altextdelimiter = labelposition
                            .getAlTextDelimiter();

                    int istart;
                    text = ev.getsEventTitle();

                    if ((MainActivityHelperClass.isDemoVersion()) && (!MainActivityHelperClass.isInDemoRange())) {
                        // The regex "." matches every character except line terminators, so each
                        // becomes "?" and the length is kept, which keeps the break offsets valid.
                        text = text.replaceAll(".","?");
                    }

                    if (ev.getsEventTitle().contains("escarte")) {
                        Log.v("DEBUG EVENT", " Descartes : " + text);
                    }

                    paint_black.setTextAlign(Paint.Align.CENTER);
                    paint_black.setColor(Color.BLACK);
                    paint_black.setAlpha(250);

                    paint_black.setTextSize(ftextsize);

                    // The date is drawn first, in red, in the extra text line createLabel reserved
                    // in the box height.
                    HistoryDate hDate = ev.getEventDate();
                    String sdate = hDate
                            .getDateLabelFull(AppProperties.getInstance().getsAppLanguage());
                    paint_black.setColor(Color.RED);
                    canvas.drawText(sdate, fXKastenmitte, fY, paint_black);

                    fY = fY + fmarginY + ftextsize;

                    paint_black.setColor(Color.BLACK);

                    // Line i runs from the previous offset to its own offset.
                    for (ilabel = 0; ilabel < altextdelimiter.size(); ilabel++) {
                        if (ilabel > 0) {
                            istart = altextdelimiter.get(ilabel - 1);
                        } else {
                            istart = 0;
                        }
                        ;

                        int iend = altextdelimiter.get(ilabel);
                        // The last offset counts a trailing space the title does not have, so it
                        // is clamped; for the example the offset 29 becomes the length 28.
                        if (iend > text.length()) {
                            iend = text.length();
                        }
                        ;

                        String stext = text.substring(istart, iend);
                        canvas.drawText(stext, fXKastenmitte, fY, paint_black);
                        fY = fY + fmarginY + ftextsize;
                    }

                } else {

                    paint.setColor(Color.RED);
                    canvas.drawCircle(iscreenX, iscreenY, 1,
                            paint);
                }
            } else {

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAlpha(240);


                float fCanvasScaleEffect;
                int iIconoriginverschiebung;

                // Non-picture events that are not extended and on screen get their icon at 1 / (2
                // * zoom) with no shift; at zoom 2 an 80 px bitmap covers 20 px.
                if ((!bPicturEvent) && ((!bPlaceEvent) || (!bIsextended))) {

                    fCanvasScaleEffect = (1 / f_CanvasScale);
                    fCanvasScaleEffect = fCanvasScaleEffect / 2;
                    iIconoriginverschiebung = 0;

                    if (ev.getsEventTitle().contains("Heinrich")) {
                        Log.v("DEBUG IMAGESIZE", "fCanvasScale : " + f_CanvasScale
                                + " fcorrectur : " + fCanvasScaleEffect + " fBreite : "
                                + fKastenWidth + " fPictureSize : "
                                + fPictureSize + " (" + ev.getsEventTitle() + ")");

                    }

                } else {
                    // Picture events and extended events on screen use 1 / zoom, 40 px for the
                    // same case, shifted up and left by a quarter of the bitmap height in scaled
                    // units.
                    fCanvasScaleEffect = (1 / f_CanvasScale);
                    iIconoriginverschiebung = (bImageBmp.getHeight() / 4);

                    if (ev.getsEventTitle().contains("Heinrich")) {
                        Log.v("DEBUG IMAGESIZE", "fCanvasScale : " + f_CanvasScale
                                + " fcorrectur : " + fCanvasScaleEffect + " fBreite : "
                                + fKastenWidth + " fPictureSize : "
                                + fPictureSize + " (" + ev.getsEventTitle() + ")");

                    }
                }

                // Diese Korrektur hier ist wichtig, denn sonst werden die icons im Vergleich zu den übrigen Buchstaben so groß bei großem Zoom.
                float fCanvasScaleEffectneu = (1 / fCanvasScaleEffect);
                // The canvas is scaled down and the position multiplied by the inverse, so the
                // bitmap's top-left lands at the box's top-left, less the shift times the factor.
                // The second scale restores the matrix before the title and pointer are drawn in
                // normal coordinates.
                canvas.scale(fCanvasScaleEffect, fCanvasScaleEffect);
                canvas.drawBitmap(bImageBmp,
                        (fXKastenmitte - fKastenWidth / 2)
                                * fCanvasScaleEffectneu - iIconoriginverschiebung,
                        (fYKastenmitte - fKastenHeight / 2)
                                * fCanvasScaleEffectneu - iIconoriginverschiebung,
                        paint);
                canvas.scale(fCanvasScaleEffectneu, fCanvasScaleEffectneu);

                // A title strip is drawn for picture events and for extended events on screen.
                if (bPicturEvent || (bPlaceEvent && bIsextended)) {
                    DrawEventPictureTitle(canvas, ev, screen_ymin, screen_ymax);
                }


                // Non-picture icons get a pointer whose base width is frundung / 2, half that of
                // text boxes.
                if ((!ev.getsLocationPrecision().equals("1")) && (!bPicturEvent) && (bPlaceEvent)) {
                    float fXLineTo = labelposition.getfLineToX();
                    float fYLineTo = labelposition.getfLineToY();

                    paint.setAlpha(220);

                    if (!labelposition.getsLineToPos().equals("u")
                            && !labelposition.getsLineToPos().equals("o")) {
                        Path path = new Path();
                        path.moveTo((float) iscreenX, (float) iscreenY);
                        path.lineTo(fXKastenmitte + fXLineTo,
                                (fYKastenmitte + fYLineTo)
                                        - frundung / 4);
                        path.lineTo(fXKastenmitte + fXLineTo,
                                (fYKastenmitte + fYLineTo)
                                        + frundung / 4);
                        path.lineTo((float) iscreenX, (float) iscreenY);
                        path.close();

                        // The pointer takes its color from the bitmap's pixel at the middle of the
                        // edge facing the anchor: the right edge for r and the left edge for any
                        // other letter.
                        if (labelposition.getsLineToPos().equals("r")) {
                            int iPixelcolor = bImageBmp.getPixel(
                                    bImageBmp.getWidth() - 1,
                                    (bImageBmp.getHeight() - 1) / 2);
                            int ir = Color.red(iPixelcolor);
                            int ib = Color.blue(iPixelcolor);
                            int ig = Color.green(iPixelcolor);
                            paint.setColor(Color.rgb(ir, ig, ib));
                        } else {
                            int iPixelcolor = bImageBmp.getPixel(0,
                                    (bImageBmp.getHeight() - 1) / 2);
                            int ir = Color.red(iPixelcolor);
                            int ib = Color.blue(iPixelcolor);
                            int ig = Color.green(iPixelcolor);
                            paint.setColor(Color.rgb(ir, ig, ib));
                        }
                        ;
                        canvas.drawPath(path, paint);

                    } else {
                        Path path = new Path();
                        path.moveTo((float) iscreenX, (float) iscreenY);
                        path.lineTo((fXKastenmitte + fXLineTo)
                                        - frundung / 4,
                                fYKastenmitte + fYLineTo);
                        path.lineTo((fXKastenmitte + fXLineTo)
                                        + frundung / 4,
                                fYKastenmitte + fYLineTo);
                        path.lineTo((float) iscreenX, (float) iscreenY);
                        path.close();

                        // For horizontal anchors the bottom-middle pixel is used for u and the
                        // top-middle pixel otherwise.
                        if (labelposition.getsLineToPos().equals("u")) {
                            int iPixelcolor = bImageBmp.getPixel(
                                    (bImageBmp.getWidth() - 1) / 2,
                                    bImageBmp.getHeight() - 1);
                            int ir = Color.red(iPixelcolor);
                            int ib = Color.blue(iPixelcolor);
                            int ig = Color.green(iPixelcolor);
                            paint.setColor(Color.rgb(ir, ig, ib));
                        } else {
                            int iPixelcolor = bImageBmp.getPixel(
                                    (bImageBmp.getWidth() - 1) / 2, 0);
                            int ir = Color.red(iPixelcolor);
                            int ib = Color.blue(iPixelcolor);
                            int ig = Color.green(iPixelcolor);
                            paint.setColor(Color.rgb(ir, ig, ib));
                        }
                        ;
                        canvas.drawPath(path, paint);

                    }
                    ;

                }
            }
        }

    }

    /**
     * Draws the event title on a yellow rounded strip next to a picture label, at 1.5 times the
     * label text size and in black. The event must have a LabelPosition. The shared paint is left
     * black at the enlarged size.
     */
    public void DrawEventPictureTitle(Canvas canvas, Event ev, int iscreen_ymin,
                                      int iscreen_ymax) {

        // set text width
        double dfactor = 1.5;
        float ftextsize = ev.getLabelposition().getfTextsizeinPixel()
                * (float) dfactor;
        paint.setTextSize(ftextsize);
        paint.setColor(Color.YELLOW);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        String sname = ev.getsEventTitle();
        Rect bounds = new Rect();
        // The underscores pad the measured width by about one character on each side, so the strip
        // is wider than the title.
        String smeasure = "_" + sname + "_";
        paint.getTextBounds(smeasure, 0, smeasure.length(), bounds);

        float fwidth = (float) bounds.width();
        float fheight = bounds.height();

        dfactor = 1.4;

        // The strip is 1.4 times the measured text height.
        fheight *= (float) dfactor;

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        float fCenterypos = ev.getLabelposition()
                .getfYKastenMitte();
        float fCenterXpos = ev.getLabelposition().getfXKastenMitte();
        // The strip starts one full box height from the label center, half a box beyond its edge:
        // above when the center lies in the lower half of the screen, below otherwise.
        float fHohe = ev.getLabelposition().getfKastenHeight();

        // Zeichnen

        if ((iscreen_ymin + (iscreen_ymax - iscreen_ymin) / 2) < fCenterypos) {
            // also von dem übergebenden Punkt nach oben

            int iX1 = (int) (fCenterXpos - fwidth / 2);
            int iX2 = (int) (fCenterXpos + fwidth / 2);
            float fY1 = fCenterypos - fHohe;
            float fY2 = fY1 - fheight;

            RectF r = new RectF();
            r.set(iX1, fY2, iX2, fY1);
            paint.setAlpha(220);
            // The corner radius of 8 is divided by the zoom, like the other sizes here.
            canvas.drawRoundRect(r, 8 / canvasScale,
                    8 / canvasScale,
                    paint);

            paint.setColor(Color.BLACK);
            // Mitlerer punkt des Textes soll auf Xcentrum stehen.
            canvas.drawText(sname, fCenterXpos, fY1 - fheight / 2 + ftextsize
                    / 2, paint);
        } else {
            // also von dem übergebenden Punkt nach unten

            int iX1 = (int) (fCenterXpos - fwidth / 2);
            int iX2 = (int) (fCenterXpos + fwidth / 2);
            float fY1 = fCenterypos + fHohe;
            float fY2 = fY1 + fheight;

            RectF r = new RectF();
            r.set(iX1, fY1, iX2, fY2);

            // Background
            paint.setAlpha(220);
            canvas.drawRoundRect(r, 8 / canvasScale,
                    8 / canvasScale,
                    paint);

            paint.setColor(Color.BLACK);

            // Mitlerer punkt des Textes soll auf Xcentrum stehen.
            canvas.drawText(sname, fCenterXpos, fY1 + fheight / 2f + ftextsize
                    / 2f, paint);

        }

    }


    /**
     * Returns where the line from the screen center to the event crosses the screen border, as the
     * center for an off-screen label, or null. Top, right, bottom and left edges are tried in that
     * order; because whole lines are intersected, each candidate is kept only within its edge's
     * span. The event must have a LabelPosition.
     */
    public MyPoint getPointatMargin(Event ev,
                                    int screen_xmin, int screen_xmax, int screen_ymin, int screen_ymax) {

        int x1, x2, x3, x4;
        int y1, y2, y3, y4;
        int xpos, ypos;

        xpos = (int) ev.getiEventPosX();
        ypos = (int) ev.getiEventPosY();

        x1 = screen_xmin + (screen_xmax - screen_xmin) / 2;
        y1 = screen_ymin + (screen_ymax - screen_ymin) / 2;
        x2 = xpos;
        y2 = ypos;

        if (ev.getsEventTitle().contains("kiloyear")) {
            System.out.println("kiloyear Event");
        }

        // Example: screen 0 to 1000 by 0 to 800, event at (500, -200), center (500, 400): the top
        // edge gives (500, 0), which is returned unshifted.
        if (screen_ymin >= ypos) {
            x3 = screen_xmin;
            y3 = screen_ymin;
            x4 = screen_xmax;
            y4 = screen_ymin;
            MyPoint pincircle = getIntersectionPoint(x3, y3, x4, y4, x2, y2, x1,
                    y1);
            if (pincircle.getdX() >= screen_xmin
                    && pincircle.getdX() <= screen_xmax) {
                return pincircle;
            }
        }

        // This branch runs for any event not left of screen_xmin; the y-range test decides whether
        // the right edge is the one crossed.
        if (screen_xmin <= xpos) {
            x3 = screen_xmax;
            y3 = screen_ymin;
            x4 = screen_xmax;
            y4 = screen_ymax;
            MyPoint pincircle = getIntersectionPoint(x3, y3, x4, y4, x2, y2, x1,
                    y1);

            if ((pincircle != null)) {

                if (pincircle.getdY() >= screen_ymin
                        && pincircle.getdY() <= screen_ymax) {
                    // Pulled left by 5/6 of the box width so most of the label stays on screen; a
                    // box 120 wide and a crossing at (1000, 400) give (900, 400).
                    pincircle.setdX(pincircle.getdX() - ev.getLabelposition().getfKastenWidth()/(float)6*(float) 5);
                    return pincircle;
                }
            }
        }

        if (screen_ymax <= ypos) {
            x3 = screen_xmin;
            y3 = screen_ymax;
            x4 = screen_xmax;
            y4 = screen_ymax;
            MyPoint pincircle = getIntersectionPoint(x3, y3, x4, y4, x2, y2, x1,
                    y1);
            if ((pincircle != null)) {
                if (pincircle.getdX() >= screen_xmin
                        && pincircle.getdX() <= screen_xmax) {
                    // Pulled up by 5/6 of the box height for the same reason.
                    pincircle.setdY(pincircle.getdY() - ev.getLabelposition().getfKastenHeight()/(float)6*(float) 5);
                    return pincircle;
                }
            }
        }

        // The left edge is tried last and its point pushed right by 5/6 of the box width.
        x3 = screen_xmin;
        y3 = screen_ymin;
        x4 = screen_xmin;
        y4 = screen_ymax;
        MyPoint pincircle = getIntersectionPoint(x3, y3, x4, y4, x2, y2, x1,
                y1);
        if ((pincircle != null)) {
            if (pincircle.getdY() >= screen_ymin
                    && pincircle.getdY() <= screen_ymax) {
                pincircle.setdX(pincircle.getdX() + ev
                        .getLabelposition().getfKastenWidth()/(float)6*(float) 5);
                return pincircle;
            }
        }

        // Reached when no edge crossing falls within its span; draw_Event then keeps the stored
        // center.
        return null;

    }

    // Schnittpunkt der Geraden (x1,y1)-(x2,y2) und (x3,y3)-(x4,y4), null bei parallelen Geraden
    public MyPoint getIntersectionPoint(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        MyPoint pintersection = new MyPoint();
        int idx12 = x1 - x2;
        int idy43 = y4 - y3;
        int idy12 = y1 - y2;
        int idx43 = x4 - x3;
        // The cross products and their products are long; the denominator products are int and
        // stay exact while each product of differences fits in int. Example: (0,0)-(10,0) and
        // (5,-5)-(5,5) give (5,0).
        double dnenner = idx12 * idy43 - idy12 * idx43;
        if (dnenner == 0) {
            return null;
        }
        long ikreuz12 = (long) x1 * y2 - (long) y1 * x2;
        long ikreuz43 = (long) x4 * y3 - (long) y4 * x3;
        // This is where the infinite lines meet, so the point may lie outside both pairs of
        // points; getPointatMargin range-checks it.
        pintersection.setdX((idx43 * ikreuz12 - idx12 * ikreuz43) / dnenner);
        pintersection.setdY((idy43 * ikreuz12 - idy12 * ikreuz43) / dnenner);
        return pintersection;
    }

    /**
     * A strict interior test, so points on the border count as outside; conflictWithLabels uses it
     * for event points.
     */
    public static boolean pointinsquare(float fxmin, float fymin, float fxmax, float fymax, float fx, float fy) {
        return fx > fxmin && fx < fxmax && fy > fymin && fy < fymax;
    }
}
