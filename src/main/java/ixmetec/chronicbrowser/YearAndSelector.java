/*
 * Draws the current year, and optionally its month, large in the screen centre as a faint
 * watermark, and in date selection mode puts a translucent rounded box around it with plus buttons
 * above and minus buttons below. The constructor derives the year text size from the shorter
 * screen side, then calls setBoxSize to place the box and button rows, then builds the buttons at
 * those positions. The button set depends on whether the app type starts with "WW2" (decade, year,
 * month) or not (millennium, century, decade, year). drawYearAndSelector sets each step button's
 * enabled state from the current year and the year bounds, and buttontouched reports only enabled
 * buttons, so it acts on the state left by the last draw. Both draw methods share one Paint and
 * change its colour, alpha, style and size as they go.
 */
package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.library.Layouts;

// das sichtbare element der aktuellen jahreszahl
public class YearAndSelector {


	public boolean isShowwatermark() {
		return showwatermark;
	}

	public void setShowwatermark(boolean showwatermark) {
		this.showwatermark = showwatermark;
	}

	public boolean isDateSelectionMode() {
		return dateSelectionMode;
	}

	public void setDateSelectionMode(boolean dateSelectionMode) {
		this.dateSelectionMode = dateSelectionMode;
	}

	public int getIBoxtop() {
		return iBoxtop;
	}


	/**
	 * Switches drawYearAndSelector between the selection box with buttons and the plain watermark;
	 * when true the year is drawn even if the watermark option is off.
	 */
	boolean dateSelectionMode = false;


	Canvas canvas=null;
	String sLanguage="en";
	/**
	 * Sets the watermark alpha: below 0.9 it is 30+100*(1-fPercent), e.g. 0.5 gives 80; from 0.9
	 * up it stays at 30.
	 */
	float fPercent=1f;
	/**
	 * When true the year text shrinks to 70% and, for years 0 or from 300 up, a month label is
	 * drawn under it.
	 */
	private boolean bMonateanzeigen=false;
	
	
	public int getiYearmin() {
		return iYearmin;
	}
	public void setiYearmin(int iYearmin) {
		this.iYearmin = iYearmin;
	}


	public int getiYearmax() {
		return iYearmax;
	}
	public void setiYearmax(int iYearmax) {
		this.iYearmax = iYearmax;
	}



	String	sAppType="";
	
	int iAbstandersterButtonvonBoxLinks=0;

	Paint mypaint = new Paint(); 
	
	/**
	 * Used to centre text and, through setBoxSize, to place the box; the buttons keep the
	 * positions given at construction even if these values change later.
	 */
	int iScreenWidth,iScreenHeight;
	
	private OptionHandler optionHandler;

	/**
	 * One third of the shorter screen side, e.g. 1080x1920 gives 360 pixels.
	 */
	int iYearinTimelineTextsize;


	/**
	 * Vertical centres of the upper row (plus buttons) and the lower row (minus buttons).
	 */
	int  iReiheoben,iReiheunten;
	
	
	/**
	 * Gap of 1.5 button radii between the box edge and the first button column or row.
	 */
	int iRandDateselectionButtons=0;
	
	
	/**
	 * Bounds of "9999" at the year text size, measured in setBoxSize.
	 */
	int iTextWidth,iTextHeight;
	// unzoombarer bereich:
	int iBoxleft=0,iBoxright=0,iBoxbottom=0;

	/**
	 * Exclusive bounds: a step button is enabled only if the stepped year stays strictly inside
	 * them.
	 */
	private int iBoxtop=0,iYearmin,iYearmax;


	/**
	 * Horizontal distance between neighbouring button centres, one third of the box width inside
	 * the margins.
	 */
	int iAbstandDateselectionButtons=0;
	

	private boolean showwatermark = true;

	/**
	 * In WW2 mode the century and millennium buttons are default-constructed placeholders that
	 * neither buttontouched nor drawYearAndSelector reads in that mode.
	 */
	TimeLineButton buttonSelectDateDecadeplus
	,buttonSelectDateYearplus,buttonSelectDateMonthplus
	,buttonSelectDateDecademinus
	,buttonSelectDateYearminus
	,buttonSelectDateMonthminus
	,buttonSelectDateCenturyplus
	,buttonSelectDateMilleniumplus
	,buttonSelectDateCenturyminus
	,buttonSelectDateMilleniumminus
	;

	
	/**
	 * The text size must be set before setBoxSize, which measures text at that size, and
	 * setBoxSize must run before the buttons are built, since their coordinates come from the box
	 * fields.
	 */
	public YearAndSelector(int iScreenWidth2,int iScreenHeight2,
			int iYearmin2, int iYearmax2, String sAppType2,
			int iButtonRadiussizeinPixel, OptionHandler mOptionHandler2) {


		this.iScreenWidth=iScreenWidth2;
		this.iScreenHeight=iScreenHeight2;
		this.optionHandler= mOptionHandler2;
		this.setiYearmin(iYearmin2);
		this.setiYearmax(iYearmax2);
		this.sAppType=sAppType2;
		mypaint.setAntiAlias(true);
		mypaint.setTypeface(Typeface.DEFAULT);
		
		
		this.iYearinTimelineTextsize=0;
		
		// textgroesse: ein drittel der kuerzeren bildschirmseite
		if (iScreenWidth2>iScreenHeight2) {
			this.iYearinTimelineTextsize=iScreenHeight2/3;			
		}
		else {
			this.iYearinTimelineTextsize=iScreenWidth2/3;

		}


		setBoxSize(iButtonRadiussizeinPixel);

		// WW2 uses columns 1 to 3 and leaves column 0 empty; the other layout fills columns 0 to
		// 3, with x = iBoxleft + iRandDateselectionButtons + column *
		// iAbstandDateselectionButtons.
		if (sAppType2.startsWith("WW2")) {
			buttonSelectDateDecadeplus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*1))
					,iReiheoben,1,"+D");
			buttonSelectDateYearplus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*2))
					,iReiheoben,1,"+Y");
			// Here "+M" and "-M" mean month; in the other layout the same labels mean millennium.
			buttonSelectDateMonthplus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*3))
					,iReiheoben,1,"+M");
			
			// unten reihe
			buttonSelectDateDecademinus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*1))
					,iReiheunten,1,"-D");
			buttonSelectDateYearminus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*2))
					,iReiheunten,1,"-Y");
			buttonSelectDateMonthminus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*3))
					,iReiheunten,1,"-M");
			
			buttonSelectDateCenturyplus=new TimeLineButton();
			buttonSelectDateMilleniumplus=new TimeLineButton();
			buttonSelectDateCenturyminus=new TimeLineButton();
			buttonSelectDateMilleniumminus=new TimeLineButton();
			
		}
		else {
			// oben reihe
			buttonSelectDateMilleniumplus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*0))
					,iReiheoben,1,"+M");
			buttonSelectDateCenturyplus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*1))
					,iReiheoben,1,"+C");
			
			buttonSelectDateDecadeplus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*2))
					,iReiheoben,1,"+D");
			buttonSelectDateYearplus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*3))
					,iReiheoben,1,"+Y");
			
			// unten reihe
			buttonSelectDateMilleniumminus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*0))
					,iReiheunten,1,"-M");
			buttonSelectDateCenturyminus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*1))
					,iReiheunten,1,"-C");
			
			buttonSelectDateDecademinus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*2))
					,iReiheunten,1,"-D");
			buttonSelectDateYearminus=new TimeLineButton(iButtonRadiussizeinPixel,(iBoxleft+iRandDateselectionButtons
					+(iAbstandDateselectionButtons*3))
					,iReiheunten,1,"-Y");
			
		}
	}
	

/**
 * Any month outside 2 to 12, including 1, 0 or 13, gives "Jan"; "de" selects German abbreviations
 * and any other language gets English ones.
 */
private String getMonthLabel(int iMonth,String sLang) {
	String sResult="";

	sResult="Jan";	
	if (sLang.equals("de")) {

		switch (iMonth) {
		case 2:
			sResult="Feb";
			break;	
		case 3:
			sResult="Mar";
			break;	
		case 4:
			sResult="Apr";
			break;	
		case 5:
			sResult="Mai";
			break;	
		case 6:
			sResult="Jun";
			break;	
		case 7:
			sResult="Jul";
			break;	
		case 8:
			sResult="Aug";
			break;	
		case 9:
			sResult="Sept";
			break;	
		case 10:
			sResult="Okt";
			break;	
		case 11:
			sResult="Nov";
			break;	
		case 12:
			sResult="Dez";
			break;	
	}							
	}
	else {
				switch (iMonth) {
					case 2:
						sResult = "Feb";
						break;
					case 3:
						sResult = "Mar";
						break;
					case 4:
						sResult = "Apr";
						break;
					case 5:
						sResult = "May";
						break;
					case 6:
						sResult = "Jun";
						break;
					case 7:
						sResult = "Jul";
						break;
					case 8:
						sResult = "Aug";
						break;
					case 9:
						sResult = "Sept";
						break;
					case 10:
						sResult = "Oct";
						break;
					case 11:
						sResult = "Nov";
						break;
					case 12:
						sResult = "Dec";
						break;
				}
	}
	return sResult;
		
	}

	
	/**
	 * Each button is tested in turn and a later match overwrites an earlier one, so if hit areas
	 * overlap the last tested wins; an empty string means no enabled button was hit.
	 */
	public String buttontouched (int pixelX,int pixelY) {
		
		String sAction="";
		

		// Month buttons exist only in WW2 mode, century and millennium buttons only in the other
		// mode; decade and year buttons are tested in both.
		if (sAppType.startsWith("WW2")) {
			if (buttonSelectDateMonthplus.istouched(pixelX,pixelY)) {
				if (buttonSelectDateMonthplus.isEnabled()) 	sAction="Monthplus";
			} 
			if (buttonSelectDateMonthminus.istouched(pixelX,pixelY)) {
				if (buttonSelectDateMonthminus.isEnabled()) 	sAction="Monthminus";
			}
		}
		else {
			if (buttonSelectDateMilleniumplus.istouched(pixelX,pixelY)) {
				if (buttonSelectDateMilleniumplus.isEnabled()) 	sAction="Milleniumplus";
			} 
			if (buttonSelectDateCenturyplus.istouched(pixelX,pixelY)) {
				if (buttonSelectDateCenturyplus.isEnabled()) 	sAction="Centuryplus";
			} 
			if (buttonSelectDateMilleniumminus.istouched(pixelX,pixelY)) {
				if (buttonSelectDateMilleniumminus.isEnabled()) 	sAction="Milleniumminus";
			} 
			if (buttonSelectDateCenturyminus.istouched(pixelX,pixelY)) {
				if (buttonSelectDateCenturyminus.isEnabled()) 	sAction="Centuryminus";
			}
		}

		if (buttonSelectDateDecadeplus.istouched(pixelX,pixelY)) {
			if (buttonSelectDateDecadeplus.isEnabled()) 	sAction="Decadeplus";
		} 
		if (buttonSelectDateYearplus.istouched(pixelX,pixelY)) {
			if (buttonSelectDateYearplus.isEnabled()) 	sAction="Yearplus";
		} 
		
		if (buttonSelectDateDecademinus.istouched(pixelX,pixelY)) {
			if (buttonSelectDateDecademinus.isEnabled()) 	sAction="Decademinus";
		} 
		if (buttonSelectDateYearminus.istouched(pixelX,pixelY)) {
			if (buttonSelectDateYearminus.isEnabled()) 	sAction="Yearminus";
		} 
		
		return sAction;
	}


	
	public boolean isbMonateanzeigen() {
		return bMonateanzeigen;
	}
	public void setbMonateanzeigen(boolean bMonateanzeigen) {
		this.bMonateanzeigen = bMonateanzeigen;
	}
	public int getiScreenHeight() {
		return iScreenHeight;
	}
	public void setiScreenHeight(int iScreenHeight) {
		this.iScreenHeight = iScreenHeight;
	}
	public int getiScreenWidth() {
		return iScreenWidth;
	}
	public void setiScreenWidth(int iScreenWidth) {
		this.iScreenWidth = iScreenWidth;
	}


	/**
	 * Draws only the year watermark, with no box or buttons, and only when the watermark option is
	 * on; the layout matches the non-selection branch of drawYearAndSelector.
	 */
	public void drawSoloYear(Canvas acanvas,String sLang,HistoryDate actualDate) {
		

    	int iYear=actualDate.getYear();

    	int iMonth=actualDate.getMonth();

	
	String s;
	Rect rect;

	if (OptionHandler.isShowWaterMark()) {
		mypaint.setColor(Color.BLACK);
		// Below 0.9 the watermark gets darker as fPercent falls, e.g. 0.2 gives alpha 110.
		if (this.fPercent<0.9) {
		mypaint.setAlpha((int)(30+(100*(1-this.fPercent))));
		}
		else mypaint.setAlpha(30);
		
		int iTextsize=iYearinTimelineTextsize;
		if (this.bMonateanzeigen) {
			// 140/200 is 70%, e.g. 360 becomes 252.
			iTextsize=iYearinTimelineTextsize*140/200;
		}
		mypaint.setTextSize(iTextsize);	
		mypaint.setTextAlign(Paint.Align.CENTER);
		
		// Negative years are shown as their absolute value with the BC label drawn below.
		if (iYear<0) {
			s=String.valueOf(iYear*-1);
		}
		else {
			s=String.valueOf(iYear);
		}
		rect = new Rect();
		mypaint.getTextBounds(s, 0, s.length(), rect); 

		// problem: hoehe ist nicht bei jeder zahl gleich gross!!!
		int iTextHeight= rect.height();
		
		// drawText takes the baseline as y, so adding half the text height centres the digits
		// vertically, e.g. height 1920 and text height 260 give iy 1090.
		int iy=this.iScreenHeight/2+iTextHeight/2;

		mypaint.setTypeface(Typeface.DEFAULT);

		String sBC=Layouts.getsVorChr();
		String sAD=Layouts.getsNachChr();
		
		if (iYear<0) {
				// The number moves up by a fifth of its height and the era label, at a quarter of
				// the year size, sits a sixth below the centre line.
				acanvas.drawText(s, this.iScreenWidth/2, iy-iTextHeight/5, mypaint);
				mypaint.setTextSize((int)((float)(iYearinTimelineTextsize)/4d));	
				mypaint.setTextAlign(Paint.Align.CENTER);
				acanvas.drawText(" "+sBC + " ", this.iScreenWidth/2, iy+iTextHeight/6, mypaint);
			
			}	
			else {
				// Years 1 to 299 get the AD label; year 0 and years from 300 up fall through to
				// the plain or month layout.
				if (iYear<300 && iYear>0) {
						acanvas.drawText(s, this.iScreenWidth/2, iy-iTextHeight/5, mypaint);
					mypaint.setTextSize((int)((float)(iYearinTimelineTextsize)/4d));	
					mypaint.setTextAlign(Paint.Align.CENTER);
					acanvas.drawText(" "+sAD+ " ", this.iScreenWidth/2, iy+iTextHeight/6, mypaint);						
				}
				else {
				
					// The month layout uses fixed pixel offsets and a month text size of the year
					// size minus 60, not values scaled to the screen.
					if (this.bMonateanzeigen) {
								acanvas.drawText(s, this.iScreenWidth/2, iy-40, mypaint);
							mypaint.setTextSize(this.iYearinTimelineTextsize-60);
							
							s=getMonthLabel(iMonth,sLang);
							acanvas.drawText(s, this.iScreenWidth/2, iy+20, mypaint);
					}
					else {
							acanvas.drawText(s, this.iScreenWidth/2, iy, mypaint);
						}
					}
				}
	}

			
}

	
	/**
	 * Does nothing unless selection mode or the watermark option is on; in selection mode it also
	 * sets the enabled state of every button shown in the current layout before drawing the year.
	 */
	public void drawYearAndSelector(Canvas acanvas,String sLang,HistoryDate actualDate) {
		

    	int iYear=actualDate.getYear();

    	int iMonth=actualDate.getMonth();


		String s;
		Rect rect;


		if (dateSelectionMode || OptionHandler.isShowWaterMark()) {
			if (dateSelectionMode) {


				RectF rect2 = new RectF();

				
				// Box edges come from setBoxSize and are not recomputed here.
				rect2.set(iBoxleft, iBoxtop, iBoxright, iBoxbottom);

				mypaint.setAntiAlias(true);

				mypaint.setColor(Color.WHITE);
				mypaint.setAlpha(140);
				mypaint.setTypeface(Typeface.DEFAULT);
				
				// The same rectangle is first filled in translucent white, then outlined in faint
				// black.
				acanvas.drawRoundRect(rect2, 20, 20, mypaint);


				mypaint.setStyle(Paint.Style.STROKE);
				mypaint.setColor(Color.BLACK);
				mypaint.setAlpha(80);
				acanvas.drawRoundRect(rect2, 20, 20, mypaint);

				// FILL_AND_STROKE stays set on the shared Paint for the text and buttons that
				// follow.
				mypaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mypaint.setColor(Color.BLACK);
				mypaint.setAlpha(250);
				// Fixed 14 pixel legend whose baseline sits 5 pixels above the box bottom.
				mypaint.setTextSize(14);
				mypaint.setTextAlign(Paint.Align.CENTER);
				if (sAppType.startsWith("WW2")) {
									
					acanvas.drawText("D=Decade   Y=Year   M=Month", this.iScreenWidth/2, this.iBoxbottom-5, mypaint);									
				}
				else {
					
					acanvas.drawText("M=Millenium  C=Century  D=Decade  Y=Year", this.iScreenWidth/2, this.iBoxbottom-5, mypaint);
					
				}
				

				mypaint.setColor(Color.rgb(130, 131, 178));
				mypaint.setAlpha(220);

				// The month buttons are drawn without updating their enabled state, so year bounds
				// do not limit them.
				if (sAppType.startsWith("WW2")) {
					buttonSelectDateMonthminus.drawButton(acanvas, mypaint);
					buttonSelectDateMonthplus.drawButton(acanvas, mypaint);
				}
				else {
					// A plus button is enabled and drawn only if year plus step stays strictly
					// below the maximum, e.g. max 2020 and year 2010: 2020 is not below 2020, so
					// decade plus is disabled, while 2011 keeps year plus enabled; disabled
					// buttons are not drawn and buttontouched then ignores them.
					if  ( ((iYear+1000) < this.getiYearmax())) {
						buttonSelectDateMilleniumplus.setEnabled(true);
						buttonSelectDateMilleniumplus.drawButton(acanvas, mypaint);
					} else {
						buttonSelectDateMilleniumplus.setEnabled(false);
					}
					if  ( ((iYear+100) < this.getiYearmax())) {
						buttonSelectDateCenturyplus.setEnabled(true);
						buttonSelectDateCenturyplus.drawButton(acanvas, mypaint);
					} else {
						buttonSelectDateCenturyplus.setEnabled(false);
					}
					// Minus buttons follow the same rule against the minimum, e.g. min 0 and year
					// 50: 50-100 is not above 0, so century minus is disabled.
					if  ( ((iYear-1000) > this.getiYearmin())) {
						buttonSelectDateMilleniumminus.setEnabled(true);
						buttonSelectDateMilleniumminus.drawButton(acanvas, mypaint);
					} else {
						buttonSelectDateMilleniumminus.setEnabled(false);
					}
					if  ( ((iYear-100) > this.getiYearmin())) {
						buttonSelectDateCenturyminus.setEnabled(true);
						buttonSelectDateCenturyminus.drawButton(acanvas, mypaint);
					} else {
						buttonSelectDateCenturyminus.setEnabled(false);
					}
					
				}
				
				
				if  ( ((iYear+10) < this.getiYearmax())) {
					buttonSelectDateDecadeplus.setEnabled(true);
					buttonSelectDateDecadeplus.drawButton(acanvas, mypaint);
				} else {
					buttonSelectDateDecadeplus.setEnabled(false);
				}

				if  ( ((iYear+1) < this.getiYearmax())) {
					buttonSelectDateYearplus.setEnabled(true);
					buttonSelectDateYearplus.drawButton(acanvas, mypaint);
				} else {
					buttonSelectDateYearplus.setEnabled(false);
				}

				
				// unteren
				if  ( ((iYear-10) > this.getiYearmin())) {
					buttonSelectDateDecademinus.setEnabled(true);
					buttonSelectDateDecademinus.drawButton(acanvas, mypaint);
				} else {
					buttonSelectDateDecademinus.setEnabled(false);
				}

				if  ( ((iYear-1) > this.getiYearmin())) {
					buttonSelectDateYearminus.setEnabled(true);
					buttonSelectDateYearminus.drawButton(acanvas, mypaint);
				} else {
					buttonSelectDateYearminus.setEnabled(false);
				}

			}
			else {
				// Without selection mode the year is only a faint watermark, using the same alpha
				// rule as drawSoloYear.
				mypaint.setColor(Color.BLACK);
				if (this.fPercent<0.9) {
					mypaint.setAlpha((int)(30+(100*(1-this.fPercent))));
				}
				else mypaint.setAlpha(30);
			}
			

			int iTextsize=iYearinTimelineTextsize;
			if (this.bMonateanzeigen) {
				iTextsize=iYearinTimelineTextsize*140/200;
			}
			mypaint.setTextSize(iTextsize);	
			mypaint.setTextAlign(Paint.Align.CENTER);

			if (iYear<0) {
				s=String.valueOf(iYear*-1);
			}
			else {
				s=String.valueOf(iYear);
			}
			rect = new Rect();
			mypaint.getTextBounds(s, 0, s.length(), rect); 

			// problem: hoehe ist nicht bei jeder zahl gleich gross!!!
			int iTextHeight= rect.height();

			int iy=this.iScreenHeight/2+iTextHeight/2;

			mypaint.setTypeface(Typeface.DEFAULT);

			String sBC=Layouts.getsVorChr();
			String sAD=Layouts.getsNachChr();


			if (iYear<0) {
				acanvas.drawText(s, this.iScreenWidth/2, iy-iTextHeight/5, mypaint);
				mypaint.setTextSize((int)((float)(iYearinTimelineTextsize)/4d));	
				mypaint.setTextAlign(Paint.Align.CENTER);
				acanvas.drawText(" "+sBC + " ", this.iScreenWidth/2, iy+iTextHeight/6, mypaint);


			}	
			else {
				if (iYear<300 && iYear>0) {
					acanvas.drawText(s, this.iScreenWidth/2, iy-iTextHeight/5, mypaint);
					mypaint.setTextSize((int)((float)(iYearinTimelineTextsize)/4d));	
					mypaint.setTextAlign(Paint.Align.CENTER);
					acanvas.drawText(" "+sAD + " ", this.iScreenWidth/2, iy+iTextHeight/6, mypaint);						
				}
				else {

					if (this.bMonateanzeigen) {
						acanvas.drawText(s, this.iScreenWidth/2, iy-40, mypaint);
						mypaint.setTextSize(this.iYearinTimelineTextsize-60);

						s=getMonthLabel(iMonth,sLang);
						acanvas.drawText(s, this.iScreenWidth/2, iy+20, mypaint);
					}
					else {
						acanvas.drawText(s, this.iScreenWidth/2, iy, mypaint);
					}
				}
			}
		}
	}


	/**
	 * Measures "9999" with a fresh Paint at the year text size, so the box fits a four-digit year,
	 * then derives rows, box edges and button spacing from it and the button radius.
	 */
	public void setBoxSize (int iButtonRadiussizeinPixel) {

		Paint paint = new Paint();

		paint.setTextSize(iYearinTimelineTextsize);

		
		// box wird fuer eine vierstellige jahreszahl bemessen
		Rect rect = new Rect();
		paint.getTextBounds("9999", 0, 4, rect);

		iTextHeight= rect.height();
		
		iTextWidth= rect.width();
		
		
		// Example: radius 40 gives a margin of 60.
		this.iRandDateselectionButtons=iButtonRadiussizeinPixel/2+iButtonRadiussizeinPixel;
		
		// Each row clears the year text by a quarter of its height plus one radius, e.g. height
		// 1920, text height 260, radius 40: lower row 960+130+65+40 = 1195, upper row
		// 960-130-65-40 = 725.
		iReiheunten=iScreenHeight/2+iTextHeight/2+iTextHeight/4+iButtonRadiussizeinPixel;
		iReiheoben=iScreenHeight/2-iTextHeight/2-iTextHeight/4-iButtonRadiussizeinPixel;
		iBoxleft=this.iScreenWidth/2-iTextWidth/2-iButtonRadiussizeinPixel;
		iBoxright=this.iScreenWidth/2+iTextWidth/2+iButtonRadiussizeinPixel;
		// With those numbers the box runs from 665 to 1255 vertically.
		iBoxtop=iReiheoben-iRandDateselectionButtons;
		iBoxbottom=iReiheunten+iRandDateselectionButtons;
		// Example: width 1080 and text width 800 give left 100 and right 980, so the spacing is
		// (880-120)/3 = 253 and column 3 lands at 100+60+759 = 919, one pixel inside right minus
		// margin because of integer division.
		iAbstandDateselectionButtons=(iBoxright-iBoxleft-iRandDateselectionButtons*2)/3;

		
	}

}
