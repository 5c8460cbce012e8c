/*
 * Draws a scale bar for a window of timelineYearRange years centred on historydate, in day ids of
 * 365 days per year, shifted left when it would pass maxYear. Labels are months or quarters with
 * year numbers, or years at a spacing chosen from scale, then a box for the current date.
 * istouched maps a touch x to a day id with the same window arithmetic and sets the pressed state
 * that draw uses for the background shade and a second box. setDimension and setYear must precede
 * both.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.library.Layouts;

public class WorldMapYearbar {
	public static final double DAYS_IN_YEAR = 365;
	Rect rec = new Rect();
	Paint paint = new Paint();
	HistoryDate historydate;
	float fJareszahlenabstaende;
	float height = 0;
	float width = 0;
	float timelineYearRange;
	private int timeScalaDatemarker;
	boolean timeScalePressed = false;
	/**
	 * Candidate label spacings in years, ascending; getScalaAbstandinJahre takes the first that
	 * fits, which is the smallest only because of this order.
	 */
	int[] scale = new int[] { 1, 2, 5, 10, 20, 50, 100, 150, 200, 250, 350, 500, 1000 };
	int maxYear;

	public WorldMapYearbar(int iMaxYear) {
        super();
        paint.setAntiAlias(true);
        this.maxYear = iMaxYear;
    }

	public int getTimeScalaDatemarker()
	{
		return timeScalaDatemarker;
	}
	
	public void setTimeScalePressed(boolean timeScalePressed) {
		this.timeScalePressed = timeScalePressed;
 	}

	public void setDimension(float iWidth, float iHeight, float iYearRange, float fJareszahlenabstaende) {
		this.height = iHeight;
		this.width = iWidth;
		this.timelineYearRange = iYearRange;
		this.fJareszahlenabstaende = fJareszahlenabstaende;

	}

	public void setYear(HistoryDate historydate) {
		this.historydate = historydate;

	}

	public boolean istouched(int x, int y) {
		boolean result = false;
		// Any touch no lower than 3 px below the bar counts as a hit; lower touches clear the
		// pressed state.
		if (y <= height + 3) {
			int maxDayID = maxYear * 365;

			int daysInRange = (int) (timelineYearRange * DAYS_IN_YEAR / 2);
			int dateSelected = historydate.getDayId();

			int dayIDFrom = dateSelected - daysInRange;
			int dayIDTo = dateSelected + daysInRange;

			if (dayIDTo > maxDayID) {
				dayIDTo = maxDayID;
				dayIDFrom = dayIDTo - (int) (timelineYearRange * DAYS_IN_YEAR);
			}

			int dintanz = dayIDTo - dayIDFrom;

			// Linear map from x to day id: with range 100 years, width 1000 and the date at day 0
			// the window is -18250 to 18250, so x = 250 gives -9125.
			dateSelected = (int) ((float) dintanz * x / width + dayIDFrom);

			timeScalePressed = true;
			result = true;
			timeScalaDatemarker = dateSelected;
		} else {
			timeScalePressed = false;
		}

		return result;

	}

	public void draw(float animationPercentage, boolean showSelectedHistoryDate, Canvas canvas) {
		int maxDayID = (int) (maxYear * DAYS_IN_YEAR);

		int daysInRange = (int) (timelineYearRange * DAYS_IN_YEAR / 2);
		int dateSelected = historydate.getDayId();

		int dayIDFrom = dateSelected - daysInRange;
		int dayIDTo = dateSelected + daysInRange;

		int dateFrom = dayIDFrom;
		int dateTo = dayIDTo;
		if (dayIDTo > maxDayID) {
			dayIDTo = maxDayID;
			dayIDFrom = dayIDTo - (int) (timelineYearRange * DAYS_IN_YEAR);
			dateFrom = dayIDFrom;
			dateTo = dayIDTo;
		}

		float fpixelperday = (float) ((width) / (timelineYearRange * DAYS_IN_YEAR));

		float ftextsize = height / 1.7f;

		String szText = "";

		float fCurPos = 0;

		boolean uneven = false;
		float ftextZeile0 = height + height / 8;
		drawYellowRect(animationPercentage, canvas);

		int selectedIndex = scale.length - 1;
		// Pixels per year decide the spacing: 10 px per year with spacing setting 100 gives 20
		// years, since 10 * 10 is not above 100 but 20 * 10 is.
		int iAbstandinJahre = getScalaAbstandinJahre(width / timelineYearRange, selectedIndex, true);


		if (showSelectedHistoryDate) {
			// If a 30-day month is narrower than the spacing setting, labels step by quarters (3
			// months, 91 days), otherwise by months (30 days).
			boolean showMonth = fpixelperday * 30f < fJareszahlenabstaende;
			Log.v("Debug Text Size", "fpixelperday * 30f : " + (fpixelperday * 30f) + " fJareszahlenabstaende : " + fJareszahlenabstaende);
			int iCurrentMonth = 1;
			HistoryDate _dateEnd = HistoryDate.getHistoryDateFromDayId(dateFrom);
			// Starts at 1 January of the window's first year, which may lie left of the bar.
			int curDay = new HistoryDate(_dateEnd.getYear(), 1, 1).getDayId();

			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha((int)(animationPercentage*250.0));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(ftextsize);

			while (curDay < dateTo) {

				float iZeichenPos = 0;
				int dateNr = 0;
				// Dates up to half a year left of the window are still drawn, at negative x, so a
				// year label straddling the left edge stays partly visible.
				HistoryDate hdate = HistoryDate.getHistoryDateFromDayId(curDay);
				// datum nur zeichnen wenn 1/2 jahr hinter 0 liegt
				if (curDay > (dateFrom - (DAYS_IN_YEAR * .5)) && curDay < dateTo) {
					dateNr = hdate.getYear();
					iZeichenPos = (float) (curDay - dateFrom) * fpixelperday;
					if (iCurrentMonth == 1)
						szText = String.valueOf(dateNr);
					else
						szText = Layouts.getMonthShort(iCurrentMonth);

					// Jahreszahlen immer stehend
					if (iCurrentMonth == 1) {
						// Year numbers sit at 0.75 of the height with no tick; month labels
						// alternate between the bottom with a tick from the top and the top with a
						// tick from the bottom.
						canvas.drawText(szText, iZeichenPos, height - height / 4, paint);
					}else{
						if (uneven) {
							canvas.drawText(szText, iZeichenPos, height - ftextsize / 6 * 1, paint);
							canvas.drawLine(iZeichenPos, 0, iZeichenPos, height/4, paint);
						} else {
							canvas.drawText(szText, iZeichenPos, ftextsize * 1, paint);
							canvas.drawLine(iZeichenPos, height, iZeichenPos, height-height/4, paint);
						}
					}
				}

				if (showMonth) {
					iCurrentMonth += 3;
					curDay += 91;
				} else {
					iCurrentMonth ++;
					curDay += 30;
				}

				// After December the day jumps to 1 January of the next year, computed from the
				// last label's year so the 30- or 91-day steps don't drift; that year label gets
				// 1.3 times the text size.
				if (iCurrentMonth > 12) {
					iCurrentMonth = 1;
					curDay = new HistoryDate(hdate.getYear() + 1, 1, 1).getDayId();
					uneven=!uneven;
					paint.setTextSize(ftextsize * 1.3f);
				}
				else{
					paint.setTextSize(ftextsize);
					uneven=!uneven;
				}
			}
		} else {

			// First candidate is dateFrom rounded to a multiple of the step in days by integer
			// division: step 20 years and dateFrom 700000 give 95 * 7300 = 693500. For a negative
			// dateFrom the truncation rounds toward zero instead.
			int i = (dateFrom / (iAbstandinJahre * 365)) * iAbstandinJahre * 365;

			paint.setTextSize(ftextsize);

			while (i < dateTo) {

				paint.setTextAlign(Paint.Align.CENTER);
				if (i > dateFrom && i < dateTo) {
					fCurPos = (i - dateFrom) * fpixelperday;

					paint.setColor(Color.rgb(0xB2,0xB2,0xB2));
					paint.setAlpha((int)(animationPercentage*10.0));
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					paint.setAlpha((int)(animationPercentage*250.0));

					int currentYear = i / 365;
					// Parity of the step count alternates neighbouring labels between bottom and
					// top.
					uneven = currentYear / iAbstandinJahre % 2 != 0;
					// Shown years are rounded: below -3000 to 50, from -3000 to -1001 to 10, below
					// 500 to 5; e.g. -3020 shows -3000 and 498 shows 500.
					if (currentYear < -3000) {
						currentYear = (int) (Math.round(currentYear / 50.0) * 50);
					}

					else if (currentYear < -1000)
						currentYear = (int) (Math.round(currentYear / 10.0) * 10);

					else if (currentYear < 500)
						currentYear = (int) (Math.round(currentYear / 5.0) * 5);

					szText = String.valueOf(currentYear);

					if (uneven) {
						canvas.drawText(szText, fCurPos, height - ftextsize / 6, paint);
						canvas.drawLine( fCurPos,0,fCurPos, height/3, paint);
					} else {
						canvas.drawText(szText, fCurPos, ftextsize, paint);
						canvas.drawLine( fCurPos,height,fCurPos, height-height/3, paint);
					}
				}
				i += iAbstandinJahre * 365;
			}
		}

		drawYearMarker(animationPercentage, canvas,historydate.getDayId(),dateFrom,fpixelperday,ftextsize,ftextZeile0);
	}

	private void drawYellowRect(float animationPercentage, Canvas canvas) {
		rec.set(0, 0, (int) (width), (int) (height));
		if(this.timeScalePressed){
			paint.setColor(Color.rgb(255, 235, 80));
		}else {
			paint.setColor(Color.rgb(255, 214, 51));
		}
		paint.setAlpha((int)(animationPercentage*250));
		canvas.drawRect(rec, paint);
	}

	private void drawYearMarker(float animationPercentage, Canvas canvas, int dayId, int dateFrom, float fpixelperday, float ftextsize, float ftextZeile0) {

		//draw HistoryDate
		int datediffpixel = (int)((dayId - dateFrom) * fpixelperday);
		drawYearLabel(historydate.getYear(), historydate.getMonth(), historydate.getDay(), datediffpixel, height/2, canvas, Color.YELLOW, true, ftextZeile0, ftextsize,width,animationPercentage);

		//draw Pressed Position
		if (timeScalePressed) {
			// The touched day id becomes a year by flooring day / 365; month and day 0 leave the
			// box's second line empty.
			float timeScalePixel = (timeScalaDatemarker - dateFrom) * fpixelperday;
			paint.setColor(Color.RED);
			paint.setAlpha((int) (animationPercentage*80.0));
			drawYearLabel((int) Math.floor(timeScalaDatemarker / DAYS_IN_YEAR), 0, 0, timeScalePixel, height/2, canvas, Color.GREEN, true, ftextZeile0, ftextsize, width,animationPercentage);
		}
	}

	/**
	 * Returns the smallest step whose pixel width exceeds fJareszahlenabstaende, e.g. 50 years at
	 * 3 px per year and spacing 100 (150 px). If none fits, scale[selectedIndex] is returned,
	 * which the caller passes as the last index, giving the largest step.
	 */
	private int getScalaAbstandinJahre(float fPixelperYear, int selectedIndex, boolean continueSearch) {
		for (int index = 0; index < scale.length && continueSearch; index++) {
			if (scale[index] * fPixelperYear > fJareszahlenabstaende) {
				selectedIndex = index;
				continueSearch = false;
			}
		}
		return scale[selectedIndex];
	}

	/**
	 * Draws a rounded box, a black 1 px border around richtungspfeilcolor, with a year line and an
	 * optional month-and-day line below it. Negative years show their absolute value plus the BC
	 * text, years 1 to 299 get the AD text, others stay plain; unhighlighted labels get a leading
	 * ~.
	 */
	public void drawYearLabel(int iYear, int iMonth, int iDay, float iCenterX, float iCenterY, Canvas iCanvas, int richtungspfeilcolor, boolean highlight, float ftextZeile0,
							  float ftextsize, float foffsetTextMarker, float animationPercentage) {

		String bc = Layouts.getBC();
		String ad = Layouts.getAd();

		String szNum = "";
		if (iYear < 0)
			szNum = String.valueOf(iYear * -1) + " " + bc;
		else if (iYear < 300 && iYear > 0) {
			szNum = String.valueOf(iYear) + " " + ad;
		} else
			szNum = String.valueOf(iYear);
		if (!highlight)
			szNum = "~" + szNum;

		String szMonate = "";
		if (iMonth > 0) {
			szMonate = Layouts.getMonthShort(iMonth);
			if (iDay > 0)
				szMonate = szMonate + " " + String.valueOf(iDay);
		}

		Paint p = new Paint();
		p.setAntiAlias(true);
		int iAlphaText = (int) (animationPercentage * 240.0);
		p.setColor(Color.BLACK);
		p.setAlpha(iAlphaText);

		float fheight = ftextZeile0/2;
		float fwidth = 0;
		p.setTextSize(ftextsize);
		int fwidth1 = (int) p.measureText(szNum);

		p.setTextSize(ftextsize / 5 * 4);
		int fwidth2 = (int) p.measureText(szMonate);

		float PUDDING = 1.3f;

		// The wider text's width is halved with integer truncation, then multiplied by 1.3: widths
		// 41 and 30 give 20 * 1.3 = 26.
		fwidth = (fwidth1 > fwidth2 ? fwidth1 : fwidth2) / 2 * PUDDING;

		// The box is kept between 0 and foffsetTextMarker; the right clamp runs last, so it wins
		// when the box is wider than that range.
		if (iCenterX - fwidth < 0) {
			iCenterX = fwidth;

		}
		if (iCenterX + fwidth > foffsetTextMarker) {
			iCenterX = (foffsetTextMarker - fwidth);
		}

		iCanvas.drawRoundRect(new RectF(iCenterX - fwidth, iCenterY - fheight, iCenterX + fwidth, iCenterY +  fheight), 10, 10, p);

		//draw inner frame
		p.setColor(richtungspfeilcolor);
		p.setAlpha(iAlphaText);
		iCanvas.drawRoundRect(new RectF(iCenterX - (fwidth -1), iCenterY -(fheight -1) , iCenterX + (fwidth -1), iCenterY +  (fheight -1)), 10, 10, p);
		p.setColor(Color.BLACK);

		p.setTextAlign(Paint.Align.CENTER);
		p.setAlpha((int) (animationPercentage*220.0));
		p.setTextSize(ftextsize);
		iCanvas.drawText(szNum, iCenterX, iCenterY + 2f, p);
		
		p.setTextSize(ftextsize / 5 * 4);
		iCanvas.drawText(szMonate, iCenterX, iCenterY + ftextsize / 5 * 4, p);
	}
	
	public int getDayID(Integer iYear, Integer iMonth, Integer iDay){
		if(iYear==null)
			iYear=0;
		if(iMonth==null)
			iMonth=0;
		if(iDay==null)
			iDay=0;
		
		// Missing parts count as 0 and months as 30.5 days: 2000, 3, 15 gives 730000 + 61 + 15 =
		// 730076; with no month the result is 30 days before year * 365.
		return iYear*365 + (int)(((iMonth-1)*30.5f+iDay) + 0.5);
		
	}

}
