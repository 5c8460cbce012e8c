/*
 * Draws historical map elements onto an Android Canvas and decides which themes and map
 * definitions are visible for a time window and for the current screen rectangle. Most drawing
 * methods take a Cpath, Ctext or Csite plus a shared Paint; they set style, color, alpha and a
 * stroke width equal to a fixed constant divided by the zoom factor, then draw, and several
 * restore the stroke width they changed. Visibility runs from themesToDisplay through
 * to_be_displayed (date overlap, then screen overlap) and through mapdefVisible (date overlap, a
 * size filter, then screen overlap). getMapChange combines these tests with the theme cache to
 * find the nearest later or earlier map boundary date. Static state shared across calls includes
 * the pixels-per-centimetre value set by the constructor, the pattern paint, a reusable scale
 * matrix and a bitmap cache keyed by image name.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChronicaMap
{
    private static int ixpart = 1000;
  private static int iy2part = 4000;
    private static int ix2part = 5000;
  private static int iypart = 1000;
	static String sImagePath = "/sdcard/historybrowser/images/";
	static Bitmap bitmapshader1 ;
	static Bitmap bitmapshader2 ;
	/**
	 * Pixels per centimetre used by calculateTextSizeScaled; written by setFpixelperinch, so each
	 * new instance overwrites the value for all static callers.
	 */
	static int iPixelperCm;
	/**
	 * draw_path sets only the alpha of this paint, capped at 100, before it draws patterned shapes
	 * with it.
	 */
	static Paint paintshader = new Paint();
	/**
	 * Reused by ScalePathwithcentering; setScale replaces the matrix contents on each call, so no
	 * scaling carries over between calls.
	 */
	static Matrix scaleMatrix = new Matrix();
	/**
	 * Filled by calculatePointsinCircle with 36 unit-circle offsets.
	 */
	private ArrayList<MyPoint> alPointsinCircle = new ArrayList<MyPoint>(); 
	static ConvertCoords convertcoords = new ConvertCoords(1.0); 
    public final static float INCHDIVIDER = 2.54f; // Wieviele cm pro Inch?
	float finchpercm;
	static Bitmap bmna =  BitmapFactory.decodeFile(sImagePath + "/na/na.jpg");
	
	/**
	 * Scaled bitmaps keyed by event image name; remove_event_from_hashmap recycles an entry before
	 * removing it.
	 */
	static HashMap<String, Bitmap> hmScaledBitmaps = new HashMap<String,Bitmap> ();
	/**
	 * Prefix for theme names used as LRU cache keys; getThemeObjects and themesToLoad must build
	 * keys the same way or lookups miss.
	 */
	final static String sThemeCacheIdentifier = "_theme_"; // sThemeCacheIdentifier für themes
    
	/**
	 * Sets the shared pixels-per-centimetre value, switches the static image directory to the
	 * alternate location when the first one does not exist, then builds both bitmaps and the
	 * circle offsets.
	 */
	ChronicaMap(float finchperpixel)
    {
		setFpixelperinch(finchperpixel);
		if (!new File(sImagePath).exists())
		   sImagePath = "/mnt/extSdCard/historybrowser/images/";

		bitmapshader1 = makeBitmap1();
    this.bitmapshader2  = makeBitmap2();
         calculatePointsinCircle();
		   }

	/**
	 * Multiplies val by 1/2.54 and rounds half up; for example val 320 gives 320 × 0.3937 =
	 * 125.98, plus 0.5, truncated to 126.
	 */
	public void setFpixelperinch(float val)
	{finchpercm = (1/INCHDIVIDER);
	iPixelperCm = (int)(val * finchpercm +0.5);
	}

	
	/**
	 * Chooses one color: for closed paths a grey in demo mode outside the demo range, green when
	 * highlighted, otherwise the fill color or, when a pattern is set, the stroke color; for open
	 * paths the stroke color. Then it draws in one of three ways: an outline plus a faint fill
	 * when the fill is "none", a fill-and-stroke when there is no pattern, or a fill with the
	 * pattern paint.
	 */
	public static void draw_path(Canvas canvas, Cpath<Path> cpath, Paint Canvaslinepen, float zoomfactor, boolean bHighlight)
	   {
	   String sStroke = cpath.getsStroke();
	   String sfill = cpath.getsFill();
	   String sPattern = cpath.getsPattern();
	   int iColor = -1;
	
	
	   if (cpath.isBclosed())
	      {
	      if (MainActivityHelperClass.isDemoVersion() && !MainActivityHelperClass.isInDemoRange())
	         iColor = 0xffcccccc;
	      else
	         {
	         if (bHighlight)
	            iColor = Color.GREEN;
	         else
	            {
	            Canvaslinepen.setStyle(Style.FILL);
	            if (sPattern.equals(""))
	            // Symbol
	            iColor = ChronicaMap.hex2Rgb(sfill);
				else
					// Pattern als Strich
	                iColor = ChronicaMap.hex2Rgb(sStroke);	
	              }
	        }
	    }
	 else
	     {
	     Canvaslinepen.setStyle(Style.STROKE);
	     iColor = ChronicaMap.hex2Rgb(sStroke);
	     }
	 // Setze immer diesen Farbwert!
	    Canvaslinepen.setColor(iColor);
	    // setColor also replaces the alpha with the color's own alpha channel, so the fixed alpha
	    // of 195 has to be applied after it.
	    Canvaslinepen.setAlpha(195);
	    Path p = cpath.path.androidpath;
	    // A fill of "none" is drawn twice: first as a thin outline, then as a fill at alpha 25,
	    // which gives a faint tint inside the outline.
	    if (sfill.equals("none") )
	        {
	        Canvaslinepen.setStyle(Style.STROKE);
	        float fLinewidth = Canvaslinepen.getStrokeWidth();
	        int currentalpha = Canvaslinepen.getAlpha();
	        final float fminimallinepixelInCM=1.5f; // fliesst in zoomfaktor mit ein...
	        // Width shrinks as zoom grows, for example zoomfactor 3 gives 0.5.
	        float fwidthlines= fminimallinepixelInCM / zoomfactor;
	        Canvaslinepen.setStrokeWidth(fwidthlines);
	        Canvaslinepen.setColor(iColor);
	        canvas.drawPath(p, Canvaslinepen);
	        Canvaslinepen.setStyle(Style.FILL);
	        Canvaslinepen.setAlpha(25);
	        canvas.drawPath(p,Canvaslinepen);
	        // Wiederherstellen
	        Canvaslinepen.setStrokeWidth(fLinewidth);
	        Canvaslinepen.setAlpha( currentalpha);
	         }
	        else
	        {
	        if (cpath.getsPattern().equals("")){
	            Canvaslinepen.setStyle(Style.FILL_AND_STROKE);

	        canvas.drawPath(p,Canvaslinepen);
	        }
	     else
	         {
	        // Deckkraft auf höchstens 100 begrenzen
	        int iOpacity = (cpath.getiOpacity() > 100) ?  100 : cpath.getiOpacity();
	        // On Paint's 0 to 255 alpha scale the cap of 100 means a pattern fill is at most about
	        // 39 percent opaque.
	        paintshader.setAlpha(iOpacity);
	           canvas.drawPath(p,paintshader);
	            }
	        }
	      }

	/**
	 * Builds a window of plus or minus years2searchMapchange years around hd and walks every
	 * cached theme visible in that window and every map definition visible in it. It collects
	 * start and end dates strictly after hd (forward) or strictly before it (backward). Themes
	 * missing from the cache are skipped. It returns null when nothing qualifies. Example: year
	 * -800 gives a range of 20, so the window is -820 to -780.
	 */
	public static HistoryDate  getMapChange( ArrayList<Theme> altheme, HistoryDate hd, boolean bforward)
  {HistoryDate hresult=null;
  // Suche alle Themes, die innerhalb der Zeitspanne fallen und dann wieder alle Mapdefs und dann die nächste Zeit
	ArrayList<HistoryDate> ahistorydates = new ArrayList<HistoryDate>();
	HistoryDate hFrom = new HistoryDate(hd);
	HistoryDate hTo =  new HistoryDate(hd);
	// Lookup is keyed on the year only; for example a year of 1500 gives a window of plus or minus
	// one year.
	int mapchangerange = years2searchMapchange(hd.getYear());
	hFrom.addYears(-mapchangerange);
	hTo.addYears(mapchangerange);
	List<Theme> altheme2display = themesToDisplay(altheme,hFrom, hTo);
	for (Theme th: altheme2display)
		{ Log.v("DEBUG_getMapChange" ,"Theme : " + th.toString());
			ThemeObjects theme2work = getThemeObjects(th);

		if (theme2work != null)
			{for (MapDef m:theme2work.alMapDefs)
				{Log.v("DEBUG_getMapChange" ,"MapDef : " + m.toString());
				if (mapdefVisible(m, hFrom,hTo))
				  {HistoryDate hstart = m.getDateFrom();
				HistoryDate hENDE = m.getDateTo();
				if (bforward)
				{if (hstart.isGreaterThen(hd))
					{if (ahistorydates.contains(hstart) == false)
						ahistorydates.add(hstart);
				}
				if (hENDE.isGreaterThen(hd))
					{if (ahistorydates.contains(hENDE) == false)
						ahistorydates.add(hENDE);
					}
			}
				else
					{// bforward should be false, for backward searching
					if (hstart.isLessThen(hd))
						{if (ahistorydates.contains(hstart) == false)
							ahistorydates.add(hstart);
					}
					if (hENDE.isLessThen(hd))
						{if (ahistorydates.contains(hENDE) == false)
							ahistorydates.add(hENDE);
						}
					}
				}
			}
		}
	}
				if (ahistorydates.size() > 0)
					{Collections.sort(ahistorydates);
				hresult =  (bforward) ? ahistorydates.get(0) : ahistorydates.get(ahistorydates.size()-1);
				}
  return (hresult);
  }

	/**
	 * Returns null on a cache miss; the cast assumes anything stored under the prefixed key is a
	 * ThemeObjects.
	 */
	public static ThemeObjects getThemeObjects(Theme theme)  {
		String themename = sThemeCacheIdentifier + theme.getThemeName();
		Object theme2work = LRUCacheManager.getInstance().lrucache.get(themename);
		ThemeObjects tm = (theme2work == null) ? null : (ThemeObjects) theme2work;
		return (tm);
	}

	/**
	 * Keeps the input order and includes only themes that pass both the date test and the screen
	 * test of to_be_displayed.
	 */
	public static ArrayList<Theme> themesToDisplay(ArrayList<Theme> altheme, HistoryDate hFrom, HistoryDate hTo)
	{ArrayList<Theme> alresult = new ArrayList<Theme>();
		for (Theme t : altheme)
		{if (t.getThemeName().contains("spain"))
				System.out.println("Spain !");
			if (to_be_displayed(t ,hFrom, hTo) ==true)
		alresult.add(t);
	}
	return(alresult);
		}

	/**
	 * Returns the larger side of the bounding box; for example x 10 to 40 and y 5 to 15 give 30.
	 */
	private static float getObjectSize(MapDef m)
		{float fxmax = m.fxmax;
	float fxmin = m.fxmin;
	float fymax = m.fymax;
	float fymin = m.fymin;
	float fobjectheigth = fymax-fymin;
	float fobjectwidth = fxmax-fxmin;
	float fobjectmaxsize = fobjectheigth > fobjectwidth ? fobjectheigth : fobjectwidth;
	return(fobjectmaxsize);
	}

	/**
	 * The three tests together mean the interval from istart to iende overlaps the range: it
	 * starts inside, ends inside, or spans the whole range. Example: range days 100 to 200 and a
	 * map definition from 50 to 300 fails the first two tests but passes the third. Only
	 * overlapping definitions go on to the screen test.
	 */
	public static boolean mapdefVisible(MapDef m, HistoryDate hFrom, HistoryDate hTo)
	{// method for checking whether a mapdef is in the time range
	int iRangeFrom =  hFrom.getDayId();
	int iRangeTo = hTo.getDayId();
	int istart = m.getDateFrom().getDayId();
	int iende = m.getDateTo().getDayId();
	boolean bVisible = (istart <= iRangeTo) && ( istart >= iRangeFrom);
	if (bVisible == false)
		bVisible = (iende <= iRangeTo) && ( iende >= iRangeFrom);
	if (bVisible== false)
		bVisible= (istart < iRangeFrom) && (iende > iRangeTo);
	bVisible=(bVisible) ? mapdefVisible(m) : false;
	return(bVisible);
	}

	/**
	 * Hides type "01" objects that are tiny relative to the screen: the larger screen extent
	 * divided by the object's larger side must not exceed 60. For example a screen extent of 1200
	 * and an object size of 15 gives 80, so the object is hidden. A zero-size object makes the
	 * float division infinite, which hides type "01". All other objects still need to overlap the
	 * screen rectangle.
	 */
	public static boolean mapdefVisible(MapDef m)
	{
	   boolean bresult=true;
	   MapManager mm= MapManager.getInstance();
	   int istartx = mm.screenXMin;
	   int iendx = mm.screenXMax;
	   int istarty = mm.iscreen_ymin;
	   int iendy = mm.iscreen_ymax;
	   int iDiffx = iendx - istartx;
	   int iDiffy =  iendy - istarty;
	   int iwidth = (iDiffx < iDiffy) ? iDiffy : iDiffx;
	   float fObjectSize = getObjectSize(m);
	   float fFactor = iwidth / fObjectSize;
	   // Objekte vom Typ 01, die im Verhältnis zum Bildschirm sehr klein sind, werden ausgeblendet
	   bresult =(m.sType.equals("01") && fFactor > 60f ) ?  false : bresult;
	   if (bresult)
	      bresult= intersection2((int)m.fxmin,(int)m.fymin,(int)m.fxmax,(int)m.fymax, mm.screenXMin,mm.iscreen_ymin,mm.screenXMax,mm.iscreen_ymax);
	   return(bresult);
	}	

	/**
	 * Bounds of -1 on all four sides mean the theme is shown everywhere. Otherwise the theme box
	 * must overlap the screen, unless xmin and xmax are both 0, which also forces visibility.
	 */
	public static boolean to_be_displayed(Theme t)
	{boolean bVisible = false;
	    boolean b_all_values_minus_one =  (t.getIxmin()==-1) && (t.getIxmax() == -1) && (t.getIymin() == -1) && (t.getIymax()==-1);
	    int iWidth = MapManager.getInstance().screenXMax - MapManager.getInstance().screenXMin;
	    int iHeight = MapManager.getInstance().iscreen_ymax - MapManager.getInstance().iscreen_ymin;
	    float fxmax = t.getIxmax();
	    float fxmin = t.getIxmin();
	    float fymax = t.getIymax();
	    float fymin = t.getIymin();
	    if (b_all_values_minus_one==false)
	        {
	         MapManager mm= MapManager.getInstance();
	        bVisible= intersection2((int)fxmin,(int)fymin,(int)fxmax,(int)fymax, mm.screenXMin,mm.iscreen_ymin,mm.screenXMax,mm.iscreen_ymax);
	        bVisible = ((t.getIxmin()==0) && (t.getIxmax()==0)) ? true : bVisible;
	        }
	   else
		   bVisible = true;
	return(bVisible);
	}

	/**
	 * Uses the same three-way overlap test as mapdefVisible on the theme's own dates. Both years
	 * equal to -1, or both equal to 0, make the theme pass the date test regardless of the range.
	 * Themes that pass still go through the spatial check.
	 */
	public static boolean to_be_displayed(Theme t, HistoryDate hFrom, HistoryDate hTo)
		{boolean bVisible = false;
	int yearFrom = 0;
	int yearTo = 0;
	yearFrom= t.getDateFrom().getYear();
	yearTo = t.getDateTo().getYear();
	   int istart = t.getDateFrom().getDayId();
	   int iende = t.getDateTo().getDayId();
	   int iRangeFrom =  hFrom.getDayId();
	   int iRangeTo = hTo.getDayId();
	   
	   bVisible = (istart <= iRangeTo) && ( istart >= iRangeFrom);
	   if (bVisible == false)
		   bVisible = (iende <= iRangeTo) && ( iende >= iRangeFrom);
	    if (bVisible== false)
	        bVisible= (istart < iRangeFrom) && (iende > iRangeTo);
	    if ((yearFrom==-1)&&(yearTo==-1))
	    	bVisible= true;
	    
	    if ((yearFrom==0)&&(yearTo==0))
	    	bVisible= true;
	    
	    bVisible=(bVisible) ? to_be_displayed(t) : false;
	return(bVisible);
		}

	/**
	 * Uses whatever color and width the pen already carries; only the style depends on whether the
	 * path is closed.
	 */
	public static void draw_river(Canvas canvas, Cpath<Path> cpath, Paint Canvaslinepen)
	   {
	   if (cpath.isBclosed())
	        Canvaslinepen.setStyle(Style.FILL);

	    else
	        Canvaslinepen.setStyle(Style.STROKE);
	   Path p = cpath.path.androidpath;
	   canvas.drawPath(p, Canvaslinepen);
	   }
	
	/**
	 * Like draw_river, the pen's current color and width are used unchanged.
	 */
	public static void draw_wall(Canvas canvas, Cpath<Path> cpath, Paint CanvasLinePen)
	  {
	   if (cpath.isBclosed())
	       {
	       CanvasLinePen.setStyle(Style.FILL);

	      } else
	      {
	          CanvasLinePen.setStyle(Style.STROKE);
	      }


	   Path p = cpath.path.androidpath;
	   canvas.drawPath(p,CanvasLinePen);
	   }
	/**
	 * Stroke width and path effect are restored afterwards, but the color and the STROKE style
	 * stay set on the caller's paint.
	 */
	public static void draw_traderoute(Canvas canvas, Cpath<Path> cpath, Paint mPaint, float zoomfactor, boolean bHighlight)
	   {
	   float fLinewidth= mPaint.getStrokeWidth();
	    PathEffect pe= mPaint.getPathEffect();
	    
	   final float fminimallinepixelInCM=2.5f; // fliesst in zoomfaktor mit ein...
	   float fwidthlines= fminimallinepixelInCM / zoomfactor;
	   mPaint.setStrokeWidth(fwidthlines);
	   mPaint.setStyle(Style.STROKE);
	   mPaint.setColor(bHighlight ? Color.GREEN : 0xffcccccc);
	   // Intervals {1, 2} draw 1 unit and skip 2, starting at phase 0; they are not divided by the
	   // zoom factor, unlike the width.
	   PathEffect tradePathEffect = new DashPathEffect(new float[]{1,2}, 0);
	   mPaint.setPathEffect(tradePathEffect);
	   Path p = cpath.path.androidpath;
	   canvas.drawPath(p, mPaint);
	   // Wiederherstellen
	   mPaint.setStrokeWidth(fLinewidth);
	   mPaint.setPathEffect(pe);
	   }
	
	/**
	 * Width is 2.5 divided by zoomfactor, and only that width is restored afterwards; a highlight
	 * replaces the parsed stroke color with the fixed packed color literal, as draw_union does.
	 */
	public static void draw_line(Canvas canvas, Cpath<Path> cpath, Paint CanvasLinePen, float zoomfactor, boolean bHighlight)
	{
	   float fLinewidth= CanvasLinePen.getStrokeWidth();
	   int iColor;

	    final float fminimallinepixelInCM=2.5f; // fliesst in zoomfaktor mit ein...
	    float fwidthlines= fminimallinepixelInCM / zoomfactor;
	    CanvasLinePen.setStrokeWidth(fwidthlines);

	    String sStroke = cpath.getsStroke();
	    iColor= ChronicaMap.hex2Rgb(sStroke);
	    iColor = (bHighlight) ? -16711936 : iColor;
	    CanvasLinePen.setColor(iColor);
	    CanvasLinePen.setStyle(Style.STROKE);
	    Path p = cpath.path.androidpath;
	    canvas.drawPath(p, CanvasLinePen);
	    CanvasLinePen.setStrokeWidth(fLinewidth);

	}

	
	/**
	 * Same steps as draw_line with a wider base of 3.5, so unions are drawn thicker at the same
	 * zoom.
	 */
	public static void draw_union(Canvas canvas, Cpath<Path> cpath, Paint CanvasLinePen, float zoomfactor, boolean bHighlight)
	{
	   float fLinewidth= CanvasLinePen.getStrokeWidth();
	   int iColor;

	    final float fminimallinepixelInCM=3.5f; // fliesst in zoomfaktor mit ein...
	    float fwidthlines= fminimallinepixelInCM / zoomfactor;
	    CanvasLinePen.setStrokeWidth(fwidthlines);

	    String sStroke = cpath.getsStroke();
	    iColor= ChronicaMap.hex2Rgb(sStroke);
	    iColor = (bHighlight) ? -16711936 : iColor;
	    CanvasLinePen.setColor(iColor);
	    CanvasLinePen.setStyle(Style.STROKE);
	    Path p = cpath.path.androidpath;
	    canvas.drawPath(p, CanvasLinePen);
	    CanvasLinePen.setStrokeWidth(fLinewidth);

	}

	
    /**
     * Draws the line, then an arrowhead whose base lies fStreetNamesize / zoomfactor before the
     * path end. For example size 12 at zoom 2 puts the base 6 units back. PathMeasure clamps
     * distances to the range 0 to length, so on a path shorter than that the base falls on the
     * start point.
     */
    public static void draw_line_with_arrow(Canvas canvas, Cpath<Path> cpath, Paint CanvasLinePen, float zoomfactor, boolean bHighlight, float fStreetNamesize)
	{
		float fLinewidth= CanvasLinePen.getStrokeWidth();
	    final float fminimallinepixelInCM=3.0f; // fliesst in zoomfaktor mit ein...
	    float fwidthlines= fminimallinepixelInCM / zoomfactor;
	    CanvasLinePen.setStrokeWidth(fwidthlines);

	String sStroke = cpath.getsStroke();
	int iColor= ChronicaMap.hex2Rgb(sStroke);
	if ((MainActivityHelperClass.isDemoVersion() && (MainActivityHelperClass.isInDemoRange()==false)))
	        iColor= Color.DKGRAY;
	else
	    iColor = (bHighlight) ? Color.GREEN : iColor;
	CanvasLinePen.setColor(iColor);
	CanvasLinePen.setStyle(Style.STROKE);
	Path p = cpath.path.androidpath;
	canvas.drawPath(p, CanvasLinePen);
	   CanvasLinePen.setStrokeWidth(fLinewidth);

	        // Pfeilspitze am Ende des Pfades
	        Path p2 = cpath.getPath().androidpath;
	        PathMeasure pathMeasure = new PathMeasure(p2, false);
	        float length = pathMeasure.getLength();
	        float distance = fStreetNamesize / zoomfactor;

	        float[] coordinates = {0f, 0f};
	        float[] end = {0f, 0f};

	        pathMeasure.getPosTan(length - distance, coordinates, null);
	        pathMeasure.getPosTan(length, end, null);

	        Path path = getArrow(new FloatPoint(coordinates[0], coordinates[1]), new FloatPoint(end[0], end[1]));

	        // The arrowhead is drawn after the width was restored, so its outline uses the
	        // caller's width; the pen is left in FILL_AND_STROKE style.
	        CanvasLinePen.setStyle(Style.FILL_AND_STROKE);
	        canvas.drawPath(path, CanvasLinePen);
	}
	/**
	 * Builds a triangle whose base is centered on tail and perpendicular to the tail-to-head
	 * direction, with each half of the base equal to the direction vector divided by 2.5. Example:
	 * tail (0,0) and head (10,0) give ndx 4 and ndy 0, so the base runs from (0,4) to (0,-4) and
	 * the tip is at (10,0).
	 */
	public static Path getArrow( FloatPoint tail, FloatPoint head)
    {
    float dx = head.getX() - tail.getX();
    float dy = head.getY() - tail.getY();

    // Spitze
    float ndx = dx / 2.5f;
    float ndy = dy / 2.5f;

    FloatPoint p1 = new FloatPoint();
    FloatPoint p2 = new FloatPoint();

    p1.setX(tail.getX() - ndy);
    p1.setY(tail.getY() + ndx);
    p2.setX(tail.getX() + ndy);
    p2.setY(tail.getY() - ndx);

    Path path = new Path();
    path.moveTo(p1.getX(), p1.getY());

    path.lineTo(p2.getX(), p2.getY());
	path.lineTo(head.getX(), head.getY());
    path.close();
    return path;
    }

	/**
	 * Draws nothing; it only prints a marker when the object name contains one specific string.
	 */
	public static void draw_path_debug(Canvas canvas, Cpath cpath, Paint paint, Mapobject mapobject, int year)
   {
   // Hier muss ich immer nach einem objekt suchen, das ich im debugmodus betrachten will
   if ((mapobject.getsName().contains("burgunder_291_path10104.map")))
        System.out.println("Debug");
   }

	/**
	 * Fills with the parsed fill color, then outlines in blue with the pen's current width, which
	 * leaves the paint blue and in STROKE style.
	 */
	public static void draw_path(Canvas canvas, Cpath<Path> cpath, Paint paint)
    {int c;
    c=ChronicaMap.hex2Rgb(cpath.getsFill());
    paint.setColor(c);
    paint.setStyle(Style.FILL);
    Path p = cpath.path.androidpath;
    canvas.drawPath(p, paint);
    paint.setColor(Color.BLUE);
    paint.setStyle(Style.STROKE);
    canvas.drawPath(p,paint);
    }

	public static void draw_world_path(Canvas canvas, Cpath<Path> cpath, Paint paint)
	    {int c;
	    c=ChronicaMap.hex2Rgb(cpath.getsFill());
	    paint.setColor(c);
	    paint.setStyle(Style.FILL);
	    Path p = cpath.path.androidpath;
	    canvas.drawPath(p, paint);
	    paint.setColor(Color.BLUE);
      // On Android a stroke width of 0 draws a one-pixel hairline whatever the canvas scale; the
      // width is not restored.
      paint.setStrokeWidth(0);
	    paint.setStyle(Style.STROKE);
	    canvas.drawPath(p,paint);
	    }

	/**
	 * Draws the path's text in size 6. The text offset defaults to 4 when the stored offset is 0.
	 * Fade specs are numbers followed by "Y". Example: fade-in "50Y", start year 1000 and current
	 * year 1020 give alpha 20/50 × 250 = 100. The fade-out check runs second, so when both apply
	 * it overrides the fade-in alpha. A spec that is not numeric once the Y is removed makes
	 * parseInt throw NumberFormatException.
	 */
	public static void draw_path_text(Canvas canvas, Cpath<Path> cpath, Paint CanvasLinePen, Mapobject m, int iyearactual)
   {
	   int c=ChronicaMap.hex2Rgb(cpath.sFill);
	    CanvasLinePen.setColor(c);
	    CanvasLinePen.setTextSize(6);
	    CanvasLinePen.setStyle(Style.FILL_AND_STROKE);
	    Path p = cpath.path.androidpath;
	    int itextoffset =cpath.getiTextoffset();
	    if (itextoffset == 0)
	        itextoffset = 4;
	    String sFadein =cpath.getsFadein();
	    String sFadeout = cpath.getsFadeout();

	    final int maxalpha = 250;
	    CanvasLinePen.setAlpha(maxalpha);
	    if (sFadein.equals("") == false)
	    {int iwanted_years = Integer.parseInt(sFadein.replace("Y", ""));
	        int ireal_years = iyearactual - m.getiYearfrom();
	        if (ireal_years < iwanted_years)
	            { int ialpha = (int) (( (float)ireal_years/(float)iwanted_years )* maxalpha);
	            CanvasLinePen.setAlpha(ialpha);
	            }
	    }

	    if (sFadeout.equals("") == false)
	    {int iwanted_years = Integer.parseInt(sFadeout.replace("Y", ""));
	        int ireal_years = m.getiYearto() - iyearactual;
	        if (ireal_years < iwanted_years)
	        { int ialpha = (int) (( (float)ireal_years/(float)iwanted_years )* maxalpha);
	            CanvasLinePen.setAlpha(ialpha);
	        }
	    }
	    String sTxt = cpath.getsText();
	    // Removes every occurrence of "en:", not only a leading one.
	    sTxt = sTxt.replace("en:", "");
	    CanvasLinePen.setStrokeWidth(0);

	    // A negative vertical offset places the text 3 units above the path line.
	    canvas.drawTextOnPath(sTxt, p, (float)itextoffset, -3, CanvasLinePen);
    }

    /**
     * Point labels, whose path is null or empty, are centered at the text's x and y plus yadd.
     * Path labels are drawn along their path, and the path itself is rescaled in place. Route
     * labels get the route minimum size and no shadow; all other labels get the country minimum
     * and a white shadow. In demo mode outside the demo range the text becomes "???".
     */
    public static void drawText(Canvas canvas, Ctext<Path> textObject, Paint paint, boolean highlight, float zoomfactor, float yadd)
    {
    paint.setStyle(Style.FILL);
    // The alpha is read before setColor and written back after it, because setColor overwrites
    // alpha.
    int a =  paint.getAlpha();
    paint.setColor(textObject.getiColor());
	paint.setAlpha(a);
	float minimalTextSizeRoutelabelsinCM=WorldMapHelper.minimalTextSizeRoutelabelsinCM;
    float minimalTextSizeCountrylabelsinCM=WorldMapHelper.minimalTextSizeCountrylabelsinCM;
	float fOriginaltextsize=textObject.getfTextsize();
	
    String sText = textObject.getsText();
    Path p= textObject.getPath();
    if (MainActivityHelperClass.isDemoVersion() && (MainActivityHelperClass.isInDemoRange()==false))
         sText= "???";
    if ((p==null)||(p.isEmpty()))
    {// Hier gibt es andere Textgrößen, je nachdem ob Route oder Ländername !
	float fcalculatedTextSize = 0;
	if (isRouteLabel(textObject))
		{fcalculatedTextSize = calculateTextSizeScaled(zoomfactor, fOriginaltextsize, minimalTextSizeRoutelabelsinCM);
	paint.setShadowLayer(0,0,0,0);
	}
	else
	{
		fcalculatedTextSize = calculateTextSizeScaled(zoomfactor, fOriginaltextsize, minimalTextSizeCountrylabelsinCM);
	paint.setShadowLayer(1,1,1,Color.WHITE);
	}
	Log.v("DEBUG_TEXTSIZE", textObject.getsText() + " -> scale : " +zoomfactor + " fTextsize : + " + fOriginaltextsize + " minimalTextSizeinCM : " +  minimalTextSizeCountrylabelsinCM + " fcalculatedTextSize : " + fcalculatedTextSize );
	paint.setTextSize(fcalculatedTextSize);
    float x=textObject.getXcenter();
    float y=textObject.getY();
    paint.setTextAlign(Align.CENTER);
		if (yadd ==0)
			canvas.drawText(sText, x, y, paint);
		else
			canvas.drawText(sText, x , y + yadd, paint);
    // Highlight draws a red ring of radius 10 at the anchor with the current alpha, leaving the
    // paint red and in STROKE style.
    if (highlight)
        {new Color();
		int alphacolor = Color.argb(paint.getAlpha(), Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));

		paint.setColor(alphacolor);
   	    paint.setStyle(Style.STROKE);
        canvas.drawCircle(x, y, 10, paint);
        }
    }
    else
    {
    	float fcalculatedTextSize = 0;
    	if (isRouteLabel(textObject))
    		{fcalculatedTextSize = calculateTextSizeScaled(zoomfactor, fOriginaltextsize, minimalTextSizeRoutelabelsinCM);
    	paint.setShadowLayer(0,0,0,0);
    	}
    	else
    	{fcalculatedTextSize = calculateTextSizeScaled(zoomfactor, fOriginaltextsize, minimalTextSizeCountrylabelsinCM);
    	paint.setShadowLayer(1,1,1,Color.WHITE);
    	}
    	// Die Pfadskalierung richtet sich immer nach der Mindestgröße der Ländernamen
    	float fscale = calculateTextSizeScaled(zoomfactor, fOriginaltextsize, minimalTextSizeCountrylabelsinCM) / fOriginaltextsize;
        float factualscale = textObject.getActualScale();
        if (factualscale == 0) factualscale = (float) 1;
        // The scale last applied is stored on the text object. It is undone by its inverse before
        // the new one is applied, which works because centered scaling keeps the bounds center
        // fixed. Example: stored 2 and new 1.5 scale by 0.5 and then 1.5, giving 1.5 times the
        // unscaled path.
        if (factualscale != fscale) {
            if (factualscale != 1)
                    ScalePathwithcentering(1 / factualscale, p);

            ScalePathwithcentering(fscale, p);
            textObject.setActualScale(fscale);
        }

        paint.setTextSize(fcalculatedTextSize);

    canvas.drawTextOnPath(sText, p, 1.0f, 0.0f, paint);
     if (highlight)
           {
           // The highlight ring is placed at the start of the path, not at a label center.
           float[] firstpoint = getFirstPointOfPath(p);
            new Color();
			int alphacolor = Color.argb(paint.getAlpha(), Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
			paint.setColor(alphacolor);

            paint.setStyle(Style.STROKE);
           canvas.drawCircle(firstpoint[0], firstpoint[1], 10, paint);
           }
    }
    }

	/**
	 * Depth-first: this group's paths go through the three-argument draw_path first, then each
	 * subgroup recurses with the same paint.
	 */
	public static void draw_group(Canvas canvas, Cgroup cgroup, Paint paint)
	    {
	    for (int iPaths=0;iPaths<cgroup.alpathes.size();iPaths++)
	       {
	       Cpath<Path> p = cgroup.alpathes.get(iPaths);
	       draw_path(canvas,p,paint);
	       }

	    for (int iGroups=0;iGroups<cgroup.algroups.size();iGroups++)
	        draw_group(canvas,cgroup.algroups.get(iGroups),paint);
	    }

	/**
	 * Reads the first six characters as RR GG BB hex; for example "ff8000" gives (255, 128, 0) and
	 * extra characters are ignored. Any failure, such as null, a string shorter than six
	 * characters, "none" or a leading '#', falls back to rgb(10, 10, 10).
	 */
	public static int hex2Rgb(String rgb) {

	    new Color();
	    int c = -1;
	    try
	        {int  r= Integer.valueOf( rgb.substring( 0, 2 ), 16 );
		int  g = Integer.valueOf( rgb.substring( 2, 4 ), 16 );
		int b = Integer.valueOf( rgb.substring( 4, 6 ), 16 );
	        c = Color.rgb(r,g,b);
	        } 
	    catch (Exception e)
	       {c = Color.rgb(10,10,10);
	       }
	    return (c);
	}
	/**
	 * The marker is dark grey with the paint's current alpha; its size is a radius of textsize /
	 * 6, drawn as a square 3 radii wide for "HptStd" and as a circle otherwise. Example: text size
	 * 18 gives radius 3 and a square 9 wide. The label, when enabled, is offset by the label box
	 * center. When highlighted, a red ring of radius 7 is also drawn around the site point.
	 */
	public static void draw_Site(Canvas canvas, Csite csite, Paint paint, boolean highlight, boolean bconvertSiteNamesToHistoric,boolean bDrawlabels)
	{
		int a =  paint.getAlpha();
		int iConstantPointColor = Color.DKGRAY;
		new Color();
		int alphacolor = Color.argb(paint.getAlpha(), Color.red(iConstantPointColor), Color.green(iConstantPointColor), Color.blue(iConstantPointColor));
		paint.setColor(alphacolor);

		float fsitename_xcoord = csite.getFx();
		float fsitename_ycoord = csite.getFy();
		String sSitename =  csite.getsSitename();
		if (MainActivityHelperClass.isoutOfDemoContent() )
    		sSitename = "???";
		else
			{
			// The historic name replaces the site name only when conversion is requested and the
			// historic name is non-empty.
			if (bconvertSiteNamesToHistoric)
				{
				String sHistoricName = csite.getsHistoricName();
				if (sHistoricName.equals("")==false)
					sSitename = sHistoricName;
			}
		}
		
		LabelPosition labelposition = csite.getLabelposition();
		float ftextsize = labelposition.getfTextsizeinPixel();
		String		sSymbol = csite.getsSymbol();
		paint.setStyle(Style.FILL_AND_STROKE);
		float fradius = ftextsize /6;
		if (sSymbol.equals("HptStd"))
			{paint.setAlpha(a);
			RectF r = new RectF(fsitename_xcoord - 1.5f* fradius, fsitename_ycoord - 1.5f * fradius, fsitename_xcoord + 1.5f* fradius, fsitename_ycoord + 1.5f* fradius);
		        canvas.drawRect(r, paint);
			}
			else
				canvas.drawCircle(fsitename_xcoord,  fsitename_ycoord, fradius, paint);
		
		if (bDrawlabels)
		{if (highlight)
        {paint.setTextSize(ftextsize);
		paint.setTextAlign(Align.CENTER);
		fsitename_xcoord += labelposition.getfXKastenMitte();
		fsitename_ycoord += labelposition.getfYKastenMitte();
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setAlpha(a);
		canvas.drawText(sSitename, fsitename_xcoord,   fsitename_ycoord, paint);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		canvas.drawCircle(csite.getFx(), csite.getFy(), 7, paint);
	}else
    {paint.setTextSize(ftextsize);
	paint.setTextAlign(Align.CENTER);
	fsitename_xcoord += labelposition.getfXKastenMitte();
	fsitename_ycoord += labelposition.getfYKastenMitte();
	paint.setStyle(Style.FILL_AND_STROKE);
	canvas.drawText(sSitename, fsitename_xcoord, fsitename_ycoord, paint);
    }
	}
    }

	/**
	 * The bitmap is recycled before removal, so no caller may still draw with it afterwards.
	 */
	public static void remove_event_from_hashmap(Event event)
	    {String sImageName = event.getsImage();
	    Bitmap b = null;
	      if (ChronicaMap.hmScaledBitmaps.containsKey(sImageName))
	            {b = ChronicaMap.hmScaledBitmaps.get(sImageName);
	            if (b != null)
	                b.recycle();
	            ChronicaMap.hmScaledBitmaps.remove(sImageName);
	        }
	    }
		
		/**
		 * Adds 36 points at 10 degree steps with x = sin and y = -cos, rounded to three decimals.
		 * With y pointing down on screen they start at the top (0,-1) and move clockwise, reaching
		 * (1,0) at 90 degrees. Clearing first stops repeated calls from duplicating points.
		 */
		private void calculatePointsinCircle()
		{MyPoint mp;
		this.alPointsinCircle.clear();
		float fcount=360;
		float fpiany = 0;
		float fMyPointsize = 10;
		
		while (fpiany < fcount)
			{double dgrad = Math.PI * 2d * (fpiany/fcount);
      double dxval = Math.sin(dgrad);
      double dyval = Math.cos(dgrad);
		   dyval = -dyval;
		   dxval = Math.round(dxval*1000)/1000.0;
		   dyval = Math.round(dyval*1000)/1000.0;
		   mp = new MyPoint();
		   mp.dX = dxval;
		   mp.dY = dyval;
		   this.alPointsinCircle.add(mp);
		   fpiany += fMyPointsize;
		   }
		
		}

	private class MyPoint
		{double dX;
		double dY;
		}
	
	/**
	 * Wraps the pair in a PointF and delegates to the shared static converter.
	 */
	public static PointF getcoords(float x, float y)
       {PointF p = new PointF(x,y);
       return(convertcoords.FromCoordinatesToPixel(p));
       }
     public void teste()
       {
       }
     /**
      * A 10×10 tile filled with one opaque color, with a 6×6 square of a second color from (2,2)
      * to (8,8).
      */
     private static Bitmap makeBitmap1()
     {
         Bitmap b = Bitmap.createBitmap(10,10,Bitmap.Config.ARGB_4444);
         Canvas canvas1 = new Canvas(b);
         canvas1.drawColor(0xffff0000);
         Paint mPaint1 = new Paint();
         mPaint1.setColor(0xff000000);
         canvas1.drawRect(2, 2, 8, 8, mPaint1);
         return(b);
     }

     /**
      * A 64×64 bitmap holding an anti-aliased circle of radius 27 at its center, at alpha 204 of
      * 255, about 80 percent.
      */
     private static Bitmap makeBitmap2()
     {
         Bitmap b = Bitmap.createBitmap(64,64,Bitmap.Config.ARGB_8888);
         Canvas canvas1 = new Canvas(b);
         Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
         mPaint1.setColor(0xff00ff00);
         mPaint1.setAlpha(204);
         canvas1.drawCircle(32,32,27,mPaint1);
         return(b);
     }

	/**
	 * Rotates the path in place by iangle degrees around the center of its bounding box.
	 */
	public void turnPath(Path path2, int iangle)
    {Matrix m = new Matrix();
	RectF r = new RectF();
    path2.computeBounds(r, true);
	float fxCenter = (r.right + r.left)/2;
	float fyCenter = (r.bottom + r.top)/2;
	m.postRotate(iangle,fxCenter,fyCenter);
    path2.transform(m);
    }

	/**
	 * Splits themes by cache state: uncached themes are appended to the caller's altheme2load
	 * list, which this method mutates, and cached ones are returned.
	 */
	public static List<Theme> themesToLoad(List<Theme> altheme, List<Theme> altheme2load)
		{LRUCacheManager lruw = LRUCacheManager.getInstance();
		List<Theme> alreturntheme2work = new ArrayList<Theme>();
		String sThemename;
	
		for (Theme theme:altheme)
		    {sThemename = sThemeCacheIdentifier + theme.getThemeName();
		    if (lruw.lrucache.get(sThemename) == null)
		         altheme2load.add(theme);
		    else
		        alreturntheme2work.add(theme);
		    }
		return(alreturntheme2work);
	}

  /**
   * If the path has no contour, getPosTan returns false and the array keeps its initial zeros.
   */
  public static  float[] getFirstPointOfPath(Path path)
    {float[] pos = new float[2];
    
    PathMeasure m;
    m = new PathMeasure(path, false);
    m.getPosTan(0.0f, pos, null);
    return pos;
   }
  /**
   * Scales in place about the bounds center, so the center stays put and a later scale by the
   * inverse restores the size.
   */
  public static void  ScalePathwithcentering(float fscale, Path p)
  {
  RectF r = new RectF(); 
  p.computeBounds(r, true);
  scaleMatrix.setScale(fscale,fscale,r.centerX(),r.centerY());
  p.transform(scaleMatrix);
  }

    /**
     * A label counts as a route label only when its color differs from the packed value tested
     * here and its size is below 6.
     */
    public static boolean isRouteLabel(Ctext textObject) {
        int iColor = textObject.getiColor();
        float fTextsize = textObject.getfTextsize();
        boolean bResult1 = (iColor != -16777216);
        boolean bResult2 = (fTextsize < 6f);
        boolean bResult = bResult1 && bResult2;

		return bResult;
    }

	/**
	 * Enforces a minimum on-screen size in centimetres. Example: 126 pixels per cm, size 10 and
	 * zoom 2 give 10/126 × 2 = 0.159 cm; with a minimum of 0.3 the result is 0.3 × 126 / 2 = 18.9.
	 * A text already large enough keeps its original size.
	 */
	public static float calculateTextSizeScaled(float zoomfactor, float fTextsize, float minimalTextSizeinCM) {
		float fcurrentTextSizeinCM = ((fTextsize / iPixelperCm) * zoomfactor);
		float fcalculatedtextsize = 0;

		if (minimalTextSizeinCM > fcurrentTextSizeinCM)
			fcalculatedtextsize = ((minimalTextSizeinCM * iPixelperCm) / zoomfactor);
		else
			fcalculatedtextsize = fTextsize;

		return fcalculatedtextsize;
	}

	/**
	 * Strict comparisons mean boxes that only share an edge, or a box with zero width or height,
	 * never intersect. Example: A from 0 to 10 and B from 10 to 20 give min 10 > max 10, which is
	 * false.
	 */
	private static boolean intersection2(float minAx, float minAy,
									 float maxAx, float maxAy, float minBx, float minBy, float maxBx,
									 float maxBy) {
	float xOverlap = Math.max(minAx, minBx);
	float yOverlap = Math.max(minAy, minBy);
	return Math.min(maxAx, maxBx) > xOverlap
		&& Math.min(maxAy, maxBy) > yOverlap;
	}
	/**
	 * The search range grows for older years. Limits are strict, so exactly -5000 gives 80 and
	 * exactly -500 gives 10; year 0 and later give 1.
	 */
	public static int  years2searchMapchange(int iAktualyear)

		{
	if (iAktualyear < -5000)
		return 100;
	if (iAktualyear < -3000)
		return 80;
	if (iAktualyear < -1000)
		return 50;
	if (iAktualyear < -500)
		return 20;
	if (iAktualyear < 0)
		return 10;
	return(1);
	}

}
