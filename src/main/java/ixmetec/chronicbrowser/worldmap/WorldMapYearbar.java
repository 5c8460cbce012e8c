package ixmetec.chronicbrowser.worldmap;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Display the yearbar in world map view.
 * Also displays the current document year label.
 */
public class WorldMapYearbar {
    /**
     * Day id of the touched position, set by istouched and shown as a second label while
     * timeScalePressed is true.
     */
    private int timeScalaDatemarker;
    // days per year.
    public static final double DAYS_IN_YEAR = 365;

    /**
     * Must be set through setYear before draw or istouched, which both read it.
     */
    HistoryDate historyDate;

    float yearBarHeight = 0; //heigh of yearbar in pixel
    float width=0;
    // width of visible part of yearbar in years.
    float timelineYearRange;
    Paint paint = new Paint();
    Rect rec = new Rect();

    private final DateFormatterService dateFormatterService;
    /** Minimum pixel distance between datesticks. */
    float yearsMargin;

    boolean timeScalePressed=false;
    int maxYear;
	private final float yearTextSize;
    private final int backgroundColor;
    private final String bcText;
    private final String adText;


    /**
     * setDimension and setYear must be called before draw, since width, range and date start at
     * zero or null.
     */
    public WorldMapYearbar(DateFormatterService dateFormatterService, Resources resources) {
        paint.setAntiAlias(true);
        maxYear = HistoryDate.REAL_WORLD_CURRENT_YEAR;
        this.dateFormatterService = dateFormatterService;

        yearTextSize = resources.getDimension(R.dimen.year_bar_text_size);
        backgroundColor = resources.getColor(R.color.yearbar_color);
        bcText = dateFormatterService.getBc();

        adText = dateFormatterService.getAd();
    }

    /**
	 * method to draw current year marker and time scala year marker.
     */
	private void drawYearMarker(Canvas canvas, int historydatevalue, int startPos, float fpixelperday,float fJahresZahlTextGroesse,float fAbstandvonZeitskala) {
        // x coordinate of document year.
        int x = (int) ((historydatevalue - startPos) * fpixelperday);
        // draw document year over yearbar center.
        drawYearLabel( historyDate.getYear(), historyDate.getMonth(), historyDate.getDay(), x, yearBarHeight / 2, canvas, Color.YELLOW,true,fAbstandvonZeitskala,fJahresZahlTextGroesse,width);

		if (timeScalePressed) {
            float timeScaleCoodinate = (timeScalaDatemarker - startPos) * fpixelperday;
            paint.setColor(Color.RED);
            // draw time scale year over yearbar center.
            drawYearLabel((int) Math.floor(timeScalaDatemarker / DAYS_IN_YEAR), 0, 0, timeScaleCoodinate, yearBarHeight / 2, canvas, Color.GREEN,true,fAbstandvonZeitskala,fJahresZahlTextGroesse,width);
        }
	}
	
	/**
	 * Method to draw yellow rectangle as background of yearbar.
     */
	private void drawYellowRect(Canvas canvas) {
		rec.left = 0;
		rec.right = (int) width;
		rec.top = 0;
		rec.bottom = (int) yearBarHeight;

		if (timeScalePressed) { 
			paint.setColor(backgroundColor);
		} else {
			paint.setColor(backgroundColor);			
		}
		canvas.drawRect(rec, paint);
	}
  
	//Return coordinates of first visible year stick from left visible area of yearbar in days of year.
	private int getFirstVisibleYearFromLeft(int startPos, int scalaAbstandinJahre) {
		int erg;
		// Worked example: startPos 730 days, step 5 years gives year 2, then 0, then 1, then 5, so
		// 1825.
		int jahr = (int) Math.floor(startPos/DAYS_IN_YEAR);
		jahr = (int) Math.floor((double) jahr / scalaAbstandinJahre);
		jahr += 1;
		jahr *= scalaAbstandinJahre;
		erg = (int) (jahr * DAYS_IN_YEAR);
		return erg;
	}

	int scale[] = 
        { 1, 2, 5, 10, 20, 50, 100, 150,
          200, 250, 350, 500, 1000 };

    /**
     * Return year space distance for set of datesticks.
     * @param fpixelperyear pixel space per year (depends on zoom factor).
     * @param first true to search the first scale step whose pixel distance exceeds yearsMargin,
     * false returns the smallest scale step.
     */
    private int getScalaAbstandinJahre(float fpixelperyear,boolean first) {
    	int i=0;
    	int erg = first ? scale.length - 1 : 0;
    	
    	// Only the first step whose pixel span exceeds yearsMargin is kept. If none does, the
    	// largest step is used; if first is false, erg is 0 and the step is 1 year.
    	while (i<scale.length&&first) {
    		// Example: 12 px per year and a 100 px margin gives spans of 12, 24, 60, then 120, so
    		// the step is 10 years.
    		if (((1.0f*scale[i])*fpixelperyear)>yearsMargin) {
    			erg = i;
    			first = false;
    		}
    		
    		i++;    		
    	}

    	return scale[erg];   	
    }

    /**
     * Rounds a month up to a quarter start: 1 stays 1, 2-4 give 4, 5-7 give 7, 8-10 give 10, and
     * 11-12 give 1.
     */
    protected static int getUproundedQuarter(int monat) {
        if (monat==1) {
            return 1;
        }
        if (monat<=4) {
            return 4;
        }
        if (monat<=7) {
            return 7;
        }
        if (monat<=10) {
            return 10;
        }
        return 1;
    }


    /**
	 * Get Y-position of yearbar label with better readability at bottom position.
     * @return y position
     */
	private float labelPosBottom() {
		// Baseline sits 15% above the bottom: height 40 gives 34.
		return yearBarHeight-yearBarHeight*0.15f;
	}
	
	/**
	 * Get y-position of yearbar label with better readability above datestick.
     * @param heigth half text height.
     * @return Pixel Y position (unter of text).
     */
	private float labelPosTop(float heigth) {
		// Usually above the bar top: height 40 and half height 8 give -16 + 6 = -10.
		return 0f-heigth*2+yearBarHeight*0.15f;
	}
	/**
	 * Check, if datestick labels are placed on top of or below datesticks.
	 * In some situations the labels are too long to place all below datesticks.
     * @param scalaAbstandinJahre year step of year sticks.
     * @param endPos day id of current textlabel.
     * @return true : label at bottom, false: label at top.
     */
	private boolean labelPositionUntenOben(int scalaAbstandinJahre, int endPos) {
		boolean unten = false;
		// Parity of the stick index makes neighbouring sticks alternate. Example: step 10 and day
		// id 10950 give year 30, index 3, odd, so bottom. Negative indices give -1, which also
		// counts as bottom.
		int jahrmod = endPos / 365 / scalaAbstandinJahre % 2;
		if (jahrmod==0) {
			unten = false;
		} else {
			unten = true;
		}
		return unten;
	}

    /**
     * Main draw function for the yearbar including the year markers.
     * @param fixedsteps True: month / quarter sticks are drawn.
     * false: year sticks are drawn, their distance depends on screen / zoom setting.
     * @param canvas pointer.
     */
	public void draw(boolean fixedsteps,Canvas canvas) {
		float fpixelperday;
		int endPos;
		int startPos ;
		
		int historydatevalue = historyDate.getDayId();
		// The visible window is centred on the document date.
		startPos = historydatevalue - (int) (timelineYearRange * DAYS_IN_YEAR / 2);
		endPos = historydatevalue + (int) (timelineYearRange * DAYS_IN_YEAR / 2);

        // Near the upper limit, the window is shifted left so it keeps its full span and ends at
        // maxYear.
        if (endPos > maxYear *DAYS_IN_YEAR) {
            endPos = maxYear * 365;
			startPos = endPos - (int) (timelineYearRange * DAYS_IN_YEAR);
        }

		// Example: 1000 px over 10 years gives 1000 / 3650, about 0.274 px per day.
		fpixelperday = (float) ( width  / (timelineYearRange * DAYS_IN_YEAR));

		//Height of the year marker label box.
		float yearbarheight2;
		float yearbarheightcenter = yearBarHeight/8;
		// Label box height is 9/8 of the bar height.
		yearbarheight2 = yearBarHeight+yearbarheightcenter;		
		
		//year interval between datesticks.
		int scalaAbstandinJahre;
		//day id of the current year stick.
		int yearPositionStep;
		
		drawYellowRect(canvas);		
		// width / timelineYearRange is pixels per year.
		scalaAbstandinJahre = getScalaAbstandinJahre(width / timelineYearRange, true);

		if (fixedsteps) {
			float fpixmond = 30*fpixelperday;
			Log.v("Debug Text Size","fpixelperday * 30f : " +fpixmond+ " fJareszahlenabstaende : " +yearsMargin);
			boolean quarter = false;			
			// If a 30-day month is narrower than yearsMargin, quarter steps are used instead.
			if (fpixmond < yearsMargin) {
				quarter = true;
			}
			//Start with the first day of the rounded up quarter month of startPos.
			HistoryDate historydate = HistoryDate.getHistoryDateFromDayId(startPos);
			int monat = getUproundedQuarter(historydate.getMonth());
            HistoryDate startHistoryDate = new HistoryDate(historydate.getYear(),getUproundedQuarter(historydate.getMonth()),1);
			int dayidmond =  startHistoryDate.getDayId();
			int neuejahrmarker = 0;
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(yearTextSize);
                        
			    while (dayidmond < endPos) {
			    	historydate = HistoryDate.getHistoryDateFromDayId(dayidmond);
			    	// Sticks up to half a year left of the window are still drawn, with a negative
			    	// x.
			    	if(dayidmond > startPos - DAYS_IN_YEAR/2 && dayidmond < endPos) {
						float xposmarker = fpixelperday * ((float) dayidmond - startPos);

						if (monat == 1 ) {
							canvas.drawText(String.valueOf(historydate.getYear()),xposmarker ,yearBarHeight-yearBarHeight/4 ,paint);
						} else {
							String labelString = dateFormatterService.getMonthShort(monat);
                            if (neuejahrmarker!=0) {
								canvas.drawText(labelString, xposmarker , labelPosBottom(), paint);
								canvas.drawLine(xposmarker, 0, xposmarker, yearBarHeight/4, paint);//uber
							} else {
								float halfeYSize = TextMeasureHelper.getHalfeYSize(labelString);
								canvas.drawText(labelString, xposmarker, labelPosTop(halfeYSize), paint);
								//Draw line for months.
                                canvas.drawLine(xposmarker, yearBarHeight, xposmarker, yearBarHeight-yearBarHeight/4, paint);//unter
                            }
						}
					}
					
					// Steps go to the first day of the next quarter or month.
					if (quarter) {
						//erhohe monat um quartal
						monat=monat+3;
					} else {
						monat=monat+1;	
					}
					dayidmond = new HistoryDate(monat>12 ? historydate.getYear()+1 : historydate.getYear(), monat>12 ? monat-12 : monat, 1).getDayId();
					// After December the next label is a year, drawn 1.3 times larger.
					if (monat>12) {
						monat=1;
						paint.setTextSize(yearTextSize*1.3f);
					} else {
						paint.setTextSize(yearTextSize);
					}
					// Toggles each step so month labels alternate between bottom and top.
					if (neuejahrmarker==0) {
						neuejahrmarker=1;
					} else {
						neuejahrmarker=0;
					}
				}		
		} else {
			yearPositionStep = getFirstVisibleYearFromLeft(startPos, scalaAbstandinJahre);
			paint.setTextSize(yearTextSize);
			
			while (yearPositionStep < endPos ) {
				paint.setTextAlign(Paint.Align.CENTER);
			
				// A stick exactly on startPos is skipped.
				if (yearPositionStep > startPos && yearPositionStep < endPos) {
					float xhilf  = fpixelperday * ((float) yearPositionStep - startPos);
					
					paint.setColor(Color.rgb(178, 178, 178));
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					boolean datelabelUntenOben = labelPositionUntenOben(scalaAbstandinJahre,yearPositionStep);
					int jahreszahl = yearPositionStep / 365;
					// Year labels are rounded to steps of 50 below -3000, to 10 below -1000 and to
					// 5 below 500. Example: -3012 becomes -3000.
					if (jahreszahl < -3000) {
						double dsep=((double)jahreszahl/50.0);
						jahreszahl=(int) (Math.round(dsep)*50); 
					} else if (jahreszahl < -1000) {
						double dsep=((double)jahreszahl/10.0);
						jahreszahl=(int) (Math.round(dsep)*10); 
					} else if (jahreszahl < 500) {
						double dsep=((double)jahreszahl/5.0);
						jahreszahl=(int) (Math.round(dsep)*5); 
					}			

                    String stringYear = dateFormatterService.getYearStringWithBc(jahreszahl);
					if (datelabelUntenOben) {
						canvas.drawText(stringYear, xhilf, labelPosBottom(), paint);
						canvas.drawLine(xhilf, 0, xhilf, yearBarHeight/3, paint);//uber	
					} else {
						float halfeYSize = TextMeasureHelper.getHalfeYSize(stringYear);
						canvas.drawText(stringYear,xhilf,labelPosTop(halfeYSize),paint);
						canvas.drawLine(xhilf, yearBarHeight, xhilf, yearBarHeight-yearBarHeight/3, paint);//unten
					}
				}
				yearPositionStep = yearPositionStep + scalaAbstandinJahre * 365;
			}
		}
		// yearbarheight2 is passed as the label box height.
		drawYearMarker(canvas, historyDate.getDayId(), startPos, fpixelperday,yearTextSize,yearbarheight2);
	}

    /**
	 * Display document year horizontally centered.
	 * @param year document year
	 * @param month document month
	 * @param day document day of month
     * @param center x position of the label center.
     * @param vMarker y position of the label center.
     * @param canvas 
	 * @param iHiglightColor background color of the label.
	 * @param genau false prefixes the year with "~".
	 * @param fAbstandvonZeitskala height of the label box.
	 * @param fJahresZahlTextGroesse text size of the year.
	 * @param fYellowbarBreite width the label is kept within.
	 */
	public void  drawYearLabel(int year,int month,int day,float center,float vMarker,Canvas canvas,int iHiglightColor,boolean genau,float fAbstandvonZeitskala,float fJahresZahlTextGroesse,float fYellowbarBreite) {
		String anfang="";
		String ende="";			
		String jahr;
		// Negative years are shown without the sign plus the BC text. Years 1-299 get the AD text.
		// Year 0 and 300 or more are plain.
		if (year < 0) {
            anfang = Integer.toString(year * -1) + " " + bcText;
		} else if (year < 300 && year > 0) {
			anfang = Integer.toString(year)+ " " + adText;
		} else {
			anfang= Integer.toString(year);
		}
	
		if (!genau) {
			jahr = "~"+anfang;
		} else {
			jahr = anfang;
		}

		//Compute date string with day and month.
		if (month>0) {
			ende = dateFormatterService.getMonthShort(month);
			if (day>0) {
				ende=ende+" "+String.valueOf(day);
			}
		}
		
		
		Paint part = new Paint();
		part.setAntiAlias(true);
		part.setColor(Color.BLACK);
		part.setTextSize(fJahresZahlTextGroesse);
		int stringwidth1 = (int) part.measureText(jahr);
		// Month text is 4/5 of the year size.
		float fMonatTextGroesse=fJahresZahlTextGroesse/5*4;
		part.setTextSize(fMonatTextGroesse);
		int stringwidth = (int) part.measureText(ende);		
		if (stringwidth>stringwidth1) {
			stringwidth1=stringwidth;
		}
		
		// Half box width is 1.3 times half the wider string. Widths 60 and 40 give 39.
		float groesse=(stringwidth1/2)*1.3f;
		// The box is clamped so it stays within 0..fYellowbarBreite.
		if (center-groesse<0) {
			center = groesse;
		}
		if (center+groesse>fYellowbarBreite) {
			center = fYellowbarBreite-groesse;
		}
		
		//Draw filled rectangle with black border.
		RectF r1 = new RectF(center-groesse,vMarker-fAbstandvonZeitskala/2,center+groesse,vMarker+fAbstandvonZeitskala/2);
		canvas.drawRoundRect(r1, 10, 10,part);

		part.setColor(iHiglightColor);
		// Inset of 1 px leaves the black fill as a border.
		canvas.drawRoundRect(new RectF(center-(groesse-1),vMarker+(1-fAbstandvonZeitskala/2),center+(groesse-1),vMarker+(-1+fAbstandvonZeitskala/2)), 10, 10,part);
		
		//Draw document year text label.
		part.setColor(Color.BLACK);
		part.setTextAlign(Paint.Align.CENTER);
		part.setTextSize(fJahresZahlTextGroesse);		
	
		
		canvas.drawText(jahr, center, vMarker+2, part);

		//Draw month and day below the year.
		part.setTextSize(fMonatTextGroesse);              

		canvas.drawText(ende,center,vMarker+fMonatTextGroesse,part);

	}

    /**
	 * Compute timeline position of given date.
     * @param year documentyear
     * @param month month, null counts as 0.
     * @param day day of month, null counts as 0.
     * @return day position in yearbar.
     */
	public int getDayID(Integer year,Integer month,Integer day) {
		if(month == null)
			month = 0;
		if(day == null)
			day = 0;
		if(year == null)
			year = 0;
		int dayInYear = 365;
		float dayInMonth = 30.5f;
		
		// 365 days per year and 30.5 per month, with +0.5 for rounding. Example: 2000-03-10 gives
		// 730000 + 71 = 730071.
		dayInYear = year * dayInYear; 
		dayInMonth = (month-1) * dayInMonth;
		dayInYear = dayInYear + (int)(dayInMonth + day + 0.5);
		return dayInYear;
	}

	public int getTimeScalaDatemarker() {
			return timeScalaDatemarker;
	}

    /**
	 * Check if touch screen is within yearbar near Y=0;
	 * Y axis is looking from top to bottom.
     * @param where touch position relative to picture.
     * @return true touch position is within the year bar height plus 3 pixels.
     */
	public boolean istouched(FloatPoint where) {
		// A 3 px tolerance below the bar still counts as a touch.
		if (where.getY()<=yearBarHeight+3) {
			int historyDateValue = historyDate.getDayId();
			// Must match the window computed in draw so the touched day lines up with the drawn
			// sticks.
			int startpos = historyDateValue-(int)(timelineYearRange * DAYS_IN_YEAR / 2);
			int endpos = historyDateValue+(int)(timelineYearRange * DAYS_IN_YEAR / 2);

            if (endpos > maxYear *DAYS_IN_YEAR) {
                endpos = maxYear * 365;
				startpos = endpos - (int) (timelineYearRange * DAYS_IN_YEAR);
            }			

			// Linear map from x to day id. Example: x 500 of 1000 px over 3650 days gives startpos
			// + 1825.
			float posinset =(float)(where.getX())*(endpos-startpos);
			//pos absolute datemarker
			int ergpos = (int) (startpos + posinset / width);
			timeScalePressed = true;
			timeScalaDatemarker = ergpos;
		}else {
			timeScalePressed=false;
		}
		return timeScalePressed;
	}

	public void setDimension(float timelineWidth, float DateslistHeight,
			float timelineYearRange,float yearsMargin) {
        yearBarHeight =DateslistHeight;
        width = timelineWidth;
		this.timelineYearRange = timelineYearRange;
		this.yearsMargin = yearsMargin;

	}

	public void setTimeScalePressed(boolean b) {
		timeScalePressed = b;
		
	}

	public void setYear(HistoryDate amarkH) {
		historyDate = amarkH;
		
	}
	
}
