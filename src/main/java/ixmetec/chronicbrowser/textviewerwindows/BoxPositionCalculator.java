/*
 * Computes screen rectangles in pixels for the quick text box from the default display size, a
 * half-centimetre margin and a strip of four timeline-button sizes kept free at the bottom and
 * right. The enum-based getPosition maps each BoxPosition to a Rect. The touch-based overload
 * picks a BoxPosition from the orientation and the touched half of the screen, then delegates to
 * it.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import ixmetec.library.Layouts;

public class BoxPositionCalculator {
    /**
     * Both constants are read from Layouts once, when this class is first loaded, so Layouts must
     * know the pixel density by then; e.g. 160 px/cm gives a margin of 80 and a maximum side-box
     * width of 960.
     */
    public static final int ABSTANDRAND = Layouts.getPixelPerCm() / 2;
    public static final int MAXWIDTH = Layouts.getPixelPerCm() * 6;

    public static Rect getPosition(Context context, BoxPosition bp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenwidth = size.x;
        int screenheight = size.y;
        // Space reserved at the bottom and right edges; e.g. buttons of 100 px reserve 400 px.
        int bottom = Layouts.getInstance().getTimeLineButtonsSizeinPixel() * 4;
        int abstand = getCalculatedAbstandInPixel(screenwidth, screenheight);


        // min 3 cm Höhe
        int minheight = Layouts.getPixelPerCm() * 3;
        // The lower boxes start just below mid-screen, and if that leaves less than 3 cm,
        // extraoffset lifts only the BOTTOM box. E.g. 1600 px high, 400 reserved, margin 80, 160
        // px/cm: top 880, height 320, offset 160, so BOTTOM starts at 720.
        int top = screenheight / 2 + ABSTANDRAND;
        int calcheight = screenheight - bottom - top;
        int extraoffset = 0;
        if (minheight > calcheight) {
            extraoffset = minheight - calcheight;
        }

        switch (bp) {
            case RIGHT:
                return new Rect(screenwidth - ABSTANDRAND - abstand - bottom, ABSTANDRAND
                        , screenwidth - bottom, screenheight - ABSTANDRAND);
            case LEFT:
                return new Rect(ABSTANDRAND, ABSTANDRAND
                        , ABSTANDRAND + abstand, screenheight - ABSTANDRAND);
            case FULL:
                return new Rect(ABSTANDRAND, ABSTANDRAND
                        , screenwidth - ABSTANDRAND, screenheight - ABSTANDRAND);
            case TOP:
                return new Rect(ABSTANDRAND, ABSTANDRAND,
                        screenwidth - ABSTANDRAND, screenheight / 2 - ABSTANDRAND);
            case BOTTOM:
                return new Rect(ABSTANDRAND, top - extraoffset
                        , screenwidth - bottom, screenheight - bottom);

            case BELOWGALLERY:
                return new Rect(ABSTANDRAND, top
                        , screenwidth - bottom, screenheight - bottom);
            // SAMEASBEFORE lands here; the place of default in the switch does not matter, and
            // TESTFULL still matches its own case.
            default:
                return new Rect(ABSTANDRAND, ABSTANDRAND,
                        screenwidth - ABSTANDRAND, screenheight - bottom);
            case TESTFULL:
                return new Rect(0, 0
                        , screenwidth, screenheight);
        }
    }

    private static int getCalculatedAbstandInPixel(int screenwidth,int screenheight) {
        // Half the screen width minus both margins, capped at MAXWIDTH; e.g. width 1080 with
        // margin 80 gives 380.
        int result = (screenwidth/2) - 2 * ABSTANDRAND;
        if (result > MAXWIDTH){
            return MAXWIDTH;
        }
        return result ;
    }




    public static Rect getPosition(float x, float y, Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenwidth = size.x;
        int screenheight = size.y;
        // A touch exactly on the centre line counts as the left or the bottom half.
        boolean right = x > screenwidth / 2;
        boolean top = y < screenheight / 2;
        int orientation = context.getResources().getConfiguration().orientation;
        boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        // the box is placed on the opposite side of the touched point
        if (portrait) {
            if (top) {
                return getPosition(context, BoxPosition.BOTTOM);
            } else {
                return getPosition(context, BoxPosition.TOP);
            }
        } else {
            if (right) {
                return getPosition(context, BoxPosition.LEFT);
            } else {
                return getPosition(context, BoxPosition.RIGHT);
            }
        }
    }
}
