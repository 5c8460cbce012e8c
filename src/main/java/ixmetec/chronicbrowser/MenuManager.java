/*
 * Keeps a list of round menu buttons, each with a label, a function string and an optional bitmap,
 * and lays them out, draws them and maps touches back to their function strings. Callers add
 * points, then call arrangeButtons with the area size to set each point's center and square hit
 * box. drawMenu then paints the points, and sgetFunction returns the function under a touch. The
 * active flag and the per-point touched flags are only set and read through their accessors here.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

public class MenuManager {
    /**
     * Diameter in pixels of each button's picture and hit box; drawMenu resets a value of 0 to 70.
     */
    int iMenuPictureSize = 70;

    public void removeAllMenuPoints()
    {
        alMenuPoint.clear();
    }

    public int getiMenuPictureSize() {
        return iMenuPictureSize;
    }

    public void setiMenuPictureSize(int iMenuPictureSize) {
        this.iMenuPictureSize = iMenuPictureSize;
    }

    ArrayList<MenuPoint> alMenuPoint = new ArrayList<>();

    public boolean isTwocols() {
        return twocols;
    }

    public void setTwocols(boolean twocols) {
        this.twocols = twocols;
    }

    int backgroundcolor = Color.argb(170, 210,220,240);
    int touchedbackgroundcolor = Color.YELLOW;
    int textcolor = Color.BLACK;
    boolean bactive = false;


    boolean twocols;

    public boolean isBactive() {
        return bactive;
    }

    public void setBactive(boolean m_bactive) {
        bactive = m_bactive;
    }

    /**
     * One button; arrangeButtons sets its center and the square hit box (iX1,iY1)-(iX2,iY2), and
     * sMenuFunction is the key used for touch lookup and for setMenuPointTouch.
     */
    private class MenuPoint
    {
        int iCenterX;
        int iCenterY;
        int iX1;
        int iX2;
        int iY1;
        int iY2;
        Bitmap bitmap = null;

        public int getiCenterX() {
            return iCenterX;
        }

        public void setiCenterX(int iCenterX) {
            this.iCenterX = iCenterX;
        }

        public int getiCenterY() {
            return iCenterY;
        }

        public void setiCenterY(int iCenterY) {
            this.iCenterY = iCenterY;
        }

        public boolean isBistouched() {
            return bistouched;
        }

        public void setBistouched(boolean bistouched) {
            this.bistouched = bistouched;
        }

        public boolean bistouched = false;

        String sMenuName = "";
        String sMenuFunction ="";

        public String getsMenuName() {
            return sMenuName;
        }

        public void setsMenuName(String sMenuName) {
            this.sMenuName = sMenuName;
        }

        public  MenuPoint( String m_name, String m_sMenuFunction)
        {
            sMenuName=m_name;
            sMenuFunction=m_sMenuFunction;
        }

        public  MenuPoint( String m_name, String m_sMenuFunction, Bitmap m_bitmap)
        {
            sMenuName=m_name;
            sMenuFunction=m_sMenuFunction;
            bitmap = m_bitmap;
        }

        public String getsMenuFunction() {
            return sMenuFunction;
        }

        public void setsMenuFunction(String sMenuFunction) {
            this.sMenuFunction = sMenuFunction;
        }

        public int getiX1() {
            return iX1;
        }

        public void setiX1(int iX1) {
            this.iX1 = iX1;
        }

        public int getiY1() {
            return iY1;
        }

        public void setiY1(int iY1) {
            this.iY1 = iY1;
        }

        public int getiX2() {
            return iX2;
        }

        public void setiX2(int iX2) {
            this.iX2 = iX2;
        }

        public int getiY2() {
            return iY2;
        }

        public void setiY2(int iY2) {
            this.iY2 = iY2;
        }
    }

    public void addMenuPoint(String sPointName,String sfunction)
    {
        alMenuPoint.add(new MenuPoint(sPointName,sfunction));
    }

    public void addMenuPoint(String sPointName,String sfunction, Bitmap bitmap)
    {
        alMenuPoint.add(new MenuPoint(sPointName,sfunction,bitmap));
    }

    /**
     * Marks every point with this function string, so duplicates are all marked; an unknown string
     * changes nothing.
     */
    public void setMenuPointTouch( String sfunction )
    {
        // search the menupoint and activate
        for( int i=0;i<alMenuPoint.size();i++)
        {
            MenuPoint tmpmp = alMenuPoint.get(i);
            if (tmpmp.getsMenuFunction().equals(sfunction))
            {
                tmpmp.setBistouched(true);
            }
        }

    }

    /**
     * Same matching as setMenuPointTouch, clearing the flag on every point with this function
     * string.
     */
    public void setMenuPointunTouch( String sfunction )
    {
        for( int i=0;i<alMenuPoint.size();i++)
        {
            MenuPoint tmpmp = alMenuPoint.get(i);
            if (tmpmp.getsMenuFunction().equals(sfunction))
            {
                tmpmp.setBistouched(false);
            }
        }
    }

    public void activateMenu()
    {
        bactive=true;
    }

    public void deactivateMenu()
    {
        bactive=false;
    }

    /**
     * The grid size depends on the count: up to 6 points use 3 by 2, up to 12 use 4 by 3, up to 15
     * use 5 by 3. In landscape the larger count runs across the screen.
     */
    public void arrangeButtons( int iWidth, int iHeight )
    {
        int iPoints = alMenuPoint.size();

        int irows = 0;
        int icols = 0;

        Log.v("DEBUG arrangeButtons", "iWidth: "+iWidth+ " iHeight:"+iHeight);


        if (iPoints<=6) {
            irows = 3;icols=2;//3 2
        }else if (iPoints<=12)
        {
            irows=4;icols=3;//4 3
        }else if (iPoints<=15) {
            irows=5;icols=3;//5 3
        }

        int iAbstandX;
        int iAbstandY;
        int iX;
        int iY;
        int icount2;
        boolean bcolsrows=false;

        // Each side is split into count + 1 gaps so buttons sit away from the edges; example:
        // portrait 600x900 with 6 points gives 600/3 = 200 across and 900/4 = 225 down.
        if (iWidth>iHeight )
        {

            iAbstandX = iWidth / (irows + 1);
            iAbstandY = iHeight / (icols + 1);
            bcolsrows=true;
        }else
        {
            iAbstandX = iWidth / (icols + 1);
            iAbstandY = iHeight / (irows + 1);
            bcolsrows=false;
        }

        Log.v("DEBUG arrangeButtons", "iAbstandX: "+iAbstandX+ "iAbstandY:"+iAbstandY);

        icount2 = 1;
        iX = iAbstandX;
        iY = iAbstandY;

        // Fills row by row, wrapping when icount2 passes the number of buttons per row; in the
        // example points land at (200,225), (400,225), (200,450), (400,450), (200,675), (400,675).
        for (int i = 0; i < iPoints; i++) {
            MenuPoint tmpmp = alMenuPoint.get(i);
            tmpmp.setiCenterX(iX);
            tmpmp.setiCenterY(iY);
            // The hit box is a square of iMenuPictureSize centered on the button, 35 pixels either
            // side for 70.
            tmpmp.setiX1(iX - iMenuPictureSize / 2);
            tmpmp.setiY1(iY - iMenuPictureSize / 2);
            tmpmp.setiX2(iX + iMenuPictureSize / 2);
            tmpmp.setiY2(iY + iMenuPictureSize / 2);
            Log.v("DEBUG arrangeButtons", "iX: "+iX+ "iY:"+iY);
            icount2++;

            if (bcolsrows) {
                if (icount2<=irows) {
                    iX += iAbstandX;
                } else {
                    icount2 = 1;
                    iY += iAbstandY;iX = iAbstandX;
                }
            }else
            {
                if (icount2<=icols) {
                    iX += iAbstandX;
                } else {
                    icount2 = 1;
                    iY += iAbstandY;iX = iAbstandX;
                }
            }


        }
    }

    /**
     * Draws each point as a dark grey disc slightly larger than the picture. The bitmap is drawn
     * unscaled with its top-left at the center minus half the size, and the label runs along a
     * circle just outside the disc.
     */
    public void drawMenu(Canvas canvas, Typeface mTextfont)
    {

        // use a Paint so Canvas knows how to paint things
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (iMenuPictureSize==0)
        {
            iMenuPictureSize=70;
        }

        Bitmap newBitmap;

        float iTmpX;
        float iTmpY;

        int iPoints = alMenuPoint.size();

        for (int i=0; i<iPoints;i++)
        {
            MenuPoint tmpmp = alMenuPoint.get(i);
            newBitmap = tmpmp.bitmap;

            iTmpX = tmpmp.getiCenterX();
            iTmpY = tmpmp.getiCenterY();

            // draw the background
            paint.setColor(Color.DKGRAY);
            // size/2 is integer division before the factor: 70 gives 35 * 1.05 = 36.75 pixels.
            canvas.drawCircle(iTmpX,iTmpY,iMenuPictureSize/2*1.05F,paint);

            // draw the icon
            if (newBitmap!=null) {
                canvas.drawBitmap(newBitmap, tmpmp.getiCenterX()-iMenuPictureSize/2, tmpmp.getiCenterY()-iMenuPictureSize/2, paint);
            }


            Path pCircle;
            pCircle = new Path();
            // π times the size, about 219.9 for 70, so the label starts (int)(219.9 / 3.6) = 61
            // pixels along the circle path.
            Double dCircumference = (Math.PI * 2 * iMenuPictureSize) / 2;
            pCircle.addCircle(iTmpX, iTmpY, iMenuPictureSize/2 * 1.1F, Path.Direction.CW);

            paint.setTextAlign(Paint.Align.CENTER);
            // Text size is a quarter of the picture size, 17 for 70 after integer division.
            paint.setTextSize(iMenuPictureSize / 4);

            canvas.drawTextOnPath(tmpmp.getsMenuName(), pCircle, (int) (dCircumference / 3.6F), 0, paint);


        }


    }

    /**
     * Returns the function of the point whose hit box strictly contains the touch, or an empty
     * string; points on an edge miss, and where boxes overlap the last matching point wins.
     */
    public String sgetFunction( int iX, int iY )
    {
        int iTmpX1;
        int iTmpY1;
        int iTmpX2;
        int iTmpY2;
        String sFunction="";

        for( int i=0;i<alMenuPoint.size();i++)
        {
            MenuPoint tmpmp = alMenuPoint.get(i);
            iTmpX1 = tmpmp.getiX1();
            iTmpY1 = tmpmp.getiY1();

            iTmpX2 = tmpmp.getiX2();
            iTmpY2 = tmpmp.getiY2();

            if (iX<iTmpX2 && iX>iTmpX1&& iY<iTmpY2 && iY>iTmpY1)
            {
                sFunction = tmpmp.getsMenuFunction();
            }

        }

        return sFunction;

    }






}
