package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * defines a button to change time.
 */

public class TimeLineButton {
    public float fRadius = 22f; // the radius of the circle
    /**
     * Computed once from the initial radius: 22 * 1.3 = 28.6. Every place that changes fRadius
     * recomputes it. The text-only constructors keep 22 and 28.6.
     */
    public float iSensitiveRadius = fRadius * 1.3f; // makes the touchpad a
    // little bit larger than the
    // visialsed ball
    public float iButtonheight = 1f; // height above ground
    Bitmap bm;
    int iX = 0; // x coordinate
    int iY = 0; // y coordinate
    String sButtonType = "default"; // designates the button: default or 1,
    // 1 is drawn as a ring
    String sText = ""; // if set it will display a text
    private boolean bactive = false;
    boolean benabled = true;
    int iXBitmap = 0; // where the bitmap starts
    int iYBitmap = 0;

    private float fTextsize = 16f;

    /**
     * default constructor
     */

    public TimeLineButton() {
        iX = 0;
        iY = 0;
        // The field default height of 1 is replaced by 5 here.
        iButtonheight = 5;
        sText = "noname";

    }

    /**
     * constructor with text
     */
    public TimeLineButton(int iX, int iY, float iButtonheight, String sText) {
        // Keeps the default radius and text size and leaves bm null, so sText must stay non-empty
        // for drawButton.
        super();

        this.iX = iX;
        this.iY = iY;
        this.iButtonheight = iButtonheight;
        this.sText = sText;

    }

    /**
     * constructor with bitmap
     */

    public TimeLineButton(int fRadius, int iX, int iY, float iButtonheight, Bitmap bm) {
        this(fRadius, iX, iY, iButtonheight, bm, "default");

    }

    /**
     * constructor with bitmap and type
     */
    public TimeLineButton(int fRadius, int iX, int iY, float iButtonheight, Bitmap bm, String sButtonType) {

        this.fRadius = fRadius;
        this.iSensitiveRadius = this.fRadius * 1.3f;
        this.iX = iX;
        this.iY = iY;
        this.iButtonheight = iButtonheight;
        this.bm = bm;
        // center the bitmap on the button
        this.iXBitmap = this.iX - (bm.getWidth() / 2);
        this.iYBitmap = this.iY - (bm.getHeight() / 2);
        this.sButtonType = sButtonType;
    }

    public boolean isBactive() {
        return bactive;
    }

    /**
     * get the button text
     */
    public String getsText() {
        return sText;
    }

    /**
     * set the button text
     */
    public void setsText(String sText) {
        this.sText = sText;
    }

    /**
     * is button enabled?
     */
    public boolean isEnabled() {
        return benabled;
    }

    /**
     * enable/disable button
     */
    public void setEnabled(boolean benabled) {
        this.benabled = benabled;
    }

    public void setiRadius(float fRadius) {
        this.fRadius = fRadius;
        this.iSensitiveRadius = this.fRadius * 1.3f;
    }

    /**
     * constructor
     */
    public TimeLineButton(int fRadius, int iX, int iY, float iButtonheight, String sText) {
        super();

        this.fRadius = fRadius;
        this.iSensitiveRadius = this.fRadius * 1.3f;
        this.iX = iX;
        this.iY = iY;
        this.iButtonheight = iButtonheight;
        this.sText = sText;
        // Text size is two thirds of the radius: radius 30 gives 20.
        this.fTextsize = (this.fRadius / 3f) * 2f;

    }

    /**
     * sets up the button with a bitmap and type
     */
    public void TimeLineButton(float fRadius, int iX, int iY, float iButtonheight, Bitmap bm, String sButtonType) {
        this.fRadius = fRadius;
        this.iSensitiveRadius = this.fRadius * 1.3f;
        this.iX = iX;
        this.iY = iY;
        this.iButtonheight = iButtonheight;
        this.bm = bm;
        // center the bitmap on the button
        this.iXBitmap = this.iX - (bm.getWidth() / 2);
        this.iYBitmap = this.iY - (bm.getHeight() / 2);

        this.sButtonType = sButtonType;
    }

    /**
     * getter
     */
    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    /**
     * draw the button
     */
    public void drawButton(Canvas canvas, Paint paint) {
        // A disabled button draws nothing, and istouched also returns false for it.
        if (!benabled) {
            return;
        }

        paint.setAlpha(10);

        // draw a ring only
        if (sButtonType.equals("1")) {
            paint.setColor(Color.argb(150, 10, 10, 10));
            // The ring's stroke is a sixth of the radius. It is drawn half a stroke outside
            // fRadius so its inner edge lies on fRadius: radius 24 gives stroke 4, drawn at 26,
            // covering 24 to 28.
            float lc_radius = fRadius / 6f;
            // Style, color, alpha and text settings stay changed on the caller's paint after this
            // method returns.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lc_radius);
            canvas.drawCircle(iX, iY, fRadius + lc_radius / 2f, paint);

            // draw active color if active
            if (bactive) {
                paint.setColor(Color.argb(250, 238, 221, 130));

                canvas.drawCircle(iX, iY, fRadius, paint);

            }

        } else {
            paint.setStyle(Paint.Style.FILL);

            if (bactive) {
                paint.setColor(Color.argb(250, 238, 221, 130));
                // When active, only the circle at the shadow position is drawn, so the button
                // looks pressed down by iButtonheight.
                canvas.drawCircle(iX + iButtonheight, iY + iButtonheight, fRadius, paint);
            } else {
                paint.setColor(Color.argb(150, 10, 10, 10));
                // The shadow is drawn first so that the white face drawn next covers all of it
                // except the offset edge.
                canvas.drawCircle(iX + iButtonheight, iY + iButtonheight, fRadius, paint);

                paint.setColor(Color.argb(250, 250, 250, 250));
                canvas.drawCircle(iX, iY, fRadius, paint);
            }

        }

        if (bactive) {
            // An empty text means the bitmap is drawn, so bm must be set in that case.
            if (sText.equals("")) {
                paint.setAlpha(255);
                if (sButtonType.equals("1")) {
                    canvas.drawBitmap(bm, iXBitmap, iYBitmap, paint);
                } else {
                    // Shifted by the button height to follow the pressed face.
                    canvas.drawBitmap(bm, iXBitmap + iButtonheight, iYBitmap + iButtonheight, paint);
                }
            } else {
                // textsize
                paint.setColor(Color.BLACK);
                paint.setTextSize(fTextsize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.CENTER);
                // The baseline is dropped by half the text size to roughly center the text: size
                // 16 puts it 8 below iY.
                canvas.drawText(sText, iX, iY + (fTextsize / 2), paint);

            }
        } else {
            // draw the text when set, otherwise the bitmap
            if (sText.equals("")) {
                paint.setAlpha(180);
                canvas.drawBitmap(bm, iXBitmap, iYBitmap, paint);
            } else {
                // textsize
                paint.setTextSize(fTextsize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);

                canvas.drawText(sText, iX, iY + (fTextsize / 2), paint);
            }

        }

    }

    /**
     * check if area is touched or in SenstiveRegion
     */

    public boolean istouched(int x, int y) {

        if (!benabled) {
            return false;
        }

        // check if within sensitive range
        if (x > iX - iSensitiveRadius && x < iX + iSensitiveRadius) {
            if (y > iY - iSensitiveRadius && y < iY + iSensitiveRadius) {

                return true;
            }
        }

        return false;
    }

    /**
     * check if area is touched or in SenstiveRegion
     */
    public boolean istouched(float x, float y) {
        // The casts truncate toward zero, so 10.9 counts as 10.
        return istouched((int) x, (int) y);
    }


    /**
     * Only changes state. The look changes on the next drawButton.
     */
    public void release() {// ...when no longer touched ...
        bactive = false;

    }

    public void activate() {
        bactive = true;
    }

}
