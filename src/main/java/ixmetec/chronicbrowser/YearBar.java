package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ixmetec.library.Layouts;

/**
 * enthält Timeline
 * 
 */
public class YearBar {

	
	Rect rec = new Rect();

	Paint paint = new Paint(); // Für die Backgrundzeile
	
	
	float fHeigth =0;
	float fWidth =0;

	float fTimelineYearrange; // wieviel jahre sollen angezeigt werden
	float fJareszahlenabstaende; // Wieviel pixel Abstand sollen zwischen den Jahreszahlen sein ?
	
	HistoryDate historydate; // Das Jahr, welches in der Mitte der Linie angezeigt wird

    boolean bTimescalapressed=false;
	int itimescaladatemarker;

	  
    /**
     * Candidate label steps in years. The first one whose pixel width exceeds
     * fJareszahlenabstaende is used; if none does, the largest one is used.
     */
    int iScala[] = {1,2,5,10,20,50,100,150,200,250,350,500,1000};
    
    /**
     * Day ids here count 365 days per year, so the right end of the timeline is clamped at
     * iMaxYear * 365.
     */
    int iMaxYear=2015;
    
	/**
	 * Constructor
	 * 
	 * @param iMaxYear
	 *            - das letzte Jahr der Timeline
	 */
	public YearBar(int iMaxYear) {



	    paint.setAntiAlias(true);
	    this.iMaxYear= iMaxYear;


	}
	public boolean isbTimescalapressed() {
		return bTimescalapressed;
	}
	public void setbTimescalapressed(boolean bTimescalapressed) {
		this.bTimescalapressed = bTimescalapressed;
	}

	public void setDimension(float iScreenwidth , float fHeigth, float fTimelineYearrange, float fJareszahlenabstaende) {
		this.fHeigth = fHeigth;
		this.fWidth= iScreenwidth;
		this.fTimelineYearrange = fTimelineYearrange;
		this.fJareszahlenabstaende = fJareszahlenabstaende;
	}
	
	public void setYear(HistoryDate historydate) {
		this.historydate= historydate;
	}

	/**
	 * prüft ob die Timescala berührt wurde und merkt sich das berührte Datum
	 */
public boolean istouched(int x, int y) {
	
	// ist innerhalb der Timescala
	if (y <=fHeigth+3) {
		
		// A touch counts as being on the bar up to 3 px below its height.
		int idayma = historydate.getDayId();
		// Half the visible range in days, e.g. 100 years gives 18250.
		int iAnzahltageBreite = (int) (fTimelineYearrange * 365.0 / 2.0f);
		
		int i2 = idayma + iAnzahltageBreite;
		int i1 = idayma - iAnzahltageBreite;

		// When the right edge would pass iMaxYear, the window shifts left and keeps its full
		// width. draw uses the same rule, so the touch position matches the drawn bar.
		if (i2 > iMaxYear * 365) {
			i2 = iMaxYear * 365;
			i1 = i2 - (int) (fTimelineYearrange * 365f);
		}
		
		
		int iDayGesamt=i2-i1;
		
		
		// This is the day offset of x within the window, e.g. 1000 px width, 36500 days and x =
		// 250 give 9125 days after i1.
		float fPixelproDay = (float)iDayGesamt *x/ fWidth;
		
		int iDayoffsettomarker=(int) (fPixelproDay + i1);
		
		
		bTimescalapressed=true;
		
		itimescaladatemarker=iDayoffsettomarker;

		
	}else {
		bTimescalapressed=false;
	}
	
	
	
	return bTimescalapressed;
	
	
}

	public void draw(float factor, boolean bIsinMonthMode, Canvas canvas) {

		int idayma = historydate.getDayId();
		
		
		
		// halbe Breite der Timeline in Tagen
		int iAnzahltageBreite = (int) (fTimelineYearrange * 365.0 / 2.0f);
		
		int i1 = idayma - iAnzahltageBreite;
		int i2 = idayma + iAnzahltageBreite;
		if (i2 > iMaxYear * 365) {
			i2 = iMaxYear * 365;
			i1 = i2 - (int) (fTimelineYearrange * 365);
		}

		 
		// Example: 1000 px for 100 years is about 0.0274 px per day and 10 px per year.
		float fPixelproDay = fWidth / (fTimelineYearrange * 365);
		
		float fPixelproJahr = fWidth / fTimelineYearrange;
		
		// y pos
		float fYpostext = (fHeigth / 1.7f);
		
		// Datum Unteres
		float fdatePointY = fHeigth  + (fHeigth / 8f);
		
		rec.set(0, 0, (int) fWidth,(int) (fHeigth));
		if (bTimescalapressed){
			paint.setColor(Color.rgb(255, 235, 80));
		}else {
			
			paint.setColor(Color.rgb(255, 214, 51));
		}
	

		// factor scales the opacity; a factor of 1 gives alpha 250 of 255.
		paint.setAlpha((int) (factor * 250));
		
		canvas.drawRect(rec, paint);

		// In diesen Schritten werden die Jahreszahlen angezeigt

		int iScalevalue = iScala.length - 1;
		boolean bdoit = true;
		// Example: at 10 px per year and a 60 px minimum spacing, 5 years (50 px) is too narrow,
		// so the step becomes 10 years (100 px).
		for (int i = 0; i < iScala.length; i++) {
			// ist die zahl nun größer als der minimalabstand ?
			if (iScala[i] * fPixelproJahr > fJareszahlenabstaende && bdoit) {
				iScalevalue = i;// dann nehm hin dieses element
				bdoit = false;
			}
		}

		int iCountbreaksinyears = iScala[iScalevalue];

		if (bIsinMonthMode){

			float fPixelproMonth = 30f * fPixelproDay;

			Log.v("Debug Text Size", "fpixelperday * 30f : " +fPixelproMonth +" fJareszahlenabstaende : " + fJareszahlenabstaende);
			// True when one month is narrower than the minimum spacing; the loop then advances a
			// quarter at a time.
			boolean bmonthfits = (fPixelproMonth < fJareszahlenabstaende);
			
			HistoryDate listo = HistoryDate.getHistoryDateFromDayId(i1);
			
			HistoryDate h = new HistoryDate(listo.getYear(), 1, 1);
			// beginnt am 1. Januar des ersten sichtbaren Jahres
			int istartday = h.getDayId();
			
			int imonth = 1;
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha((int) (factor * 250.0));

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize( fYpostext);

			boolean blajahreszahl=false;
			// Steps are 30 or 91 days from 1 January of each visible year. Month labels come
			// from the counter imonth, not from hd; only the year text is read from hd.
			for (int i = istartday; i < i2; ) {
				HistoryDate hd = HistoryDate.getHistoryDateFromDayId(i);

				// Labels up to 182 days left of the window are still drawn, at negative x, so that
				// partly visible text appears at the left edge.
				if (i > i1 - 182 && i < i2 ){ 

					float fxpos = fPixelproDay * (i - i1);
					/*
					 * Jetzt kommt der spannende Teil, entweder hindrucken die Januars,
					 * oder er verkleinert die Monats Abstaende
					 */
					if (imonth == 1) {
								
						canvas.drawText(String.valueOf(hd.getYear()), fxpos, fHeigth
						- (fHeigth / 4f), paint);
						
					} else {
							String sfornext;
							sfornext=Layouts.getMonthShort(imonth);
							
						if (blajahreszahl){
						// verkleinerte Abstaende
						canvas.drawText(sfornext, fxpos, (fHeigth - fYpostext/6f), paint);
						
						// Linien nach oben machen
						canvas.drawLine(fxpos, 0, fxpos, fHeigth / 4f, paint);
						}else {
							// verkleinerte Abstaende
							canvas.drawText(sfornext, fxpos, fYpostext, paint);
							// Linien nach unten machen
							canvas.drawLine(fxpos, fHeigth, fxpos, fHeigth - fHeigth / 4f,
									paint);
						}
					
					}
				}

				// passen die Monate einzeln nicht hin, nur jedes Quartal anzeigen
				if (bmonthfits){
					
				i += 91;
				imonth += 3;
				
				}else {
				
				i += 30;
				imonth += 1;
				}
				
				
				// auch wieder das mit dem Jahr
				if (imonth > 12) {
					// After the counter wraps to January, the next label is the year, drawn 1.3
					// times larger.
					paint.setTextSize(fYpostext * (float) 1.3);
					imonth = 1;
					i = new HistoryDate(hd.getYear() == -1 ? 1 : hd.getYear() + 1, 1, 1).getDayId();
				} else {
					paint.setTextSize(fYpostext);

				}
				// Labels alternate between the upper and lower row so that neighbours do not
				// overlap.
				blajahreszahl= !blajahreszahl;

			
			}
		} else {
			/*---Jahresansicht----*/

			// The first tick is the first multiple of iCountbreaksinyears years near the left end;
			// each tick sits at 1 January of its year.
			int ils = HistoryDate.getHistoryDateFromDayId(i1).getYear() / iCountbreaksinyears
					* iCountbreaksinyears;

			float fTextgroesse_Datum_y_achse = fYpostext;

			paint.setTextSize(fTextgroesse_Datum_y_achse);

			for (int iTick = ils, i = new HistoryDate(iTick).getDayId(); i < i2; iTick += iCountbreaksinyears,
					i = new HistoryDate(iTick).getDayId()) {

				paint.setTextAlign(Paint.Align.CENTER);

				if (i > i1 && i < i2) {

					float fxpos = fPixelproDay * (i - i1);

					paint.setColor(Color.rgb(178, 178, 178));
					paint.setAlpha((int) (factor * 10.0));
					
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					paint.setAlpha((int) (factor * 250.0));

					int iY = iTick;

					int iZählmodolus = iY / iCountbreaksinyears;
					boolean bschreiben = true;

					// jede zweite Jahreszahl unten, die anderen oben
					if ((iZählmodolus / 2) == ((float) iZählmodolus / 2)) {
						// An even tick count puts the year in the upper row, with its line going
						// down from the bottom edge; an odd count puts it in the lower row.
						bschreiben = false;

					}

					// weit zurückliegende Jahreszahlen runden
					if (iCountbreaksinyears >= 50) {
					if (iY<-3000) iY=(int) (Math.round(iY/50.0)*50);
					else if (iY<-1000) iY=(int) (Math.round(iY/10.0)*10);
					else if (iY<500) iY=(int) (Math.round(iY/5.0)*5);
					}

					if (bschreiben == true) {
						canvas.drawText(String.valueOf(iY), fxpos, fHeigth
								- (fTextgroesse_Datum_y_achse / 6), paint);
						// Linien nach oben machen
						canvas.drawLine(fxpos, 0, fxpos, fHeigth/3, paint);
					} else {
						canvas.drawText(String.valueOf(iY), fxpos, fTextgroesse_Datum_y_achse,
								paint);
						// Linien nach unten machen
						canvas.drawLine(fxpos, fHeigth, fxpos, fHeigth - fHeigth/3, paint);
					}
				}
			
			}// for Jahre
			
			
		}// else monate
		
		// x position of the current date within the bar.
		int ix = (int) ((idayma - i1) * fPixelproDay);
		

		// Jahreszahl anzeigen
		drawYearLabel(historydate.getYear(), historydate.getMonth(), historydate.getDay(),
				ix, fHeigth/2f,
				canvas, Color.YELLOW,true, fdatePointY, fYpostext, fWidth, factor);
		
		
		if (bTimescalapressed){
			float fixforvertikalanzeigederMitte = (itimescaladatemarker - i1)
					* fPixelproDay;
			paint.setColor(Color.RED);
			paint.setAlpha((int) (factor * 80.0));
			// Month and day 0 leave the marker label with the year only.
			drawYearLabel((int) Math.floor(itimescaladatemarker / 365.0) , 0, 0,
					fixforvertikalanzeigederMitte, fHeigth/2f, canvas, Color.GREEN,true, fdatePointY, fYpostext, fWidth, factor);
		}
	}

	
	
	/**
	 * Zeichnet das Jahres-Label mit Monat und Tag
	 * 
	 * @param iYear
	 * @param iMonth
	 * @param iDay
	 * @param iXconst
	 * @param iY
	 * @param canvas
	 * @param backcolor
	 */
	public void drawYearLabel(int iYear, int iMonth, int iDay, float iXconst, float iY, Canvas canvas,
			int backcolor, boolean bexactyear, float fHeigth, float fTextgroesse_Datum_y_achse, float fWidth, float factor) {
		
		
		// Negative years get the getsVorChr text, years 1 to 299 get the getsNachChr text, and
		// year 0 and years from 300 on get no suffix.
		String sNachChr = Layouts.getsVorChr();
		String sVorChr=Layouts.getsNachChr();
		
		String sausdruckliche = "";
		
		if (iYear < 0) {
			sausdruckliche = String.valueOf(iYear * -1) + " " + sNachChr;
		} else if (iYear < 300 && iYear > 0) {
			sausdruckliche = String.valueOf(iYear) + " " + sVorChr;
		
	}else {
		
		sausdruckliche = String.valueOf(iYear);
		
	}
		
		
		if (!bexactyear) {
			sausdruckliche="~"+sausdruckliche;
		}

		String sMonth = "";
		if (iMonth > 0) {
			sMonth = Layouts.getMonthShort(iMonth);
			
			if (iDay >0) {
				sMonth=sMonth+" " +iDay;
		}
			
		}

		RectF r;
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.BLACK);

		paint.setAlpha((int) (factor * 240.0));

		paint.setTextSize( fTextgroesse_Datum_y_achse);

		int ibreiteeinzelnrmitschr = (int) paint.measureText(sausdruckliche);

		int iTextmonatsgroesse = 0;

		paint.setTextSize(fTextgroesse_Datum_y_achse / 5 * 4);
		iTextmonatsgroesse = (int) paint.measureText(sMonth);

		// halbe Breite des Labels nach dem breiteren der beiden Texte
		float i = (iTextmonatsgroesse > ibreiteeinzelnrmitschr ? iTextmonatsgroesse : ibreiteeinzelnrmitschr) / 2 * 1.3F;
		
		// Linker Rand,
			if (iXconst - i < 0) {
				// The label is kept inside [0, fWidth]; if it is wider than the bar, the
				// right-edge clamp applies last.
				iXconst = i ;
			}
			// Rechter Rand
			if (iXconst + i > fWidth) {
				iXconst = fWidth - i;
			}
			
			
			 r = new RectF(iXconst - i, iY - fHeigth / 2,
			iXconst + i, iY + fHeigth / 2);

		canvas.drawRoundRect(r, 10f, 10f, paint);

		// zweite zeile

		paint.setColor(backcolor);

		paint.setAlpha((int) (factor * 240.0));

		float fStrichstaerke = 1f;

		// The inset of 1 px lets the black rectangle show as a 1 px border around the coloured
		// one.
		r = new RectF(iXconst - (i - fStrichstaerke),
				iY + fStrichstaerke - fHeigth / 2,
				iXconst + (i - fStrichstaerke),
				iY + fHeigth / 2 - fStrichstaerke);
		canvas.drawRoundRect(r, 10f, 10f, paint);

		paint.setColor(Color.BLACK);

		paint.setTextAlign(Paint.Align.CENTER);

		paint.setAlpha((int) (factor * 220.0));

		paint.setTextSize(fTextgroesse_Datum_y_achse);
		canvas.drawText(sausdruckliche, iXconst, iY + 2f, paint);

		// Monatsname setzen

		paint.setTextSize(fTextgroesse_Datum_y_achse / 5 * 4);
		canvas.drawText(sMonth, iXconst, iY+fTextgroesse_Datum_y_achse / 5 * 4, paint);

	}
	
	/**
	 * Assumes 30.5 days per month, e.g. (2000, 3, 15) gives 730000 + 76 = 730076. A null part
	 * counts as 0; a month of 0 subtracts 30 days.
	 */
	public int getDayID(Integer iYear, Integer iMonth, Integer iDay){

		if (iYear == null) iYear=0;
		
		if (iMonth==null) {
			iMonth=0;
		}
		
		if (iDay==null) {
			iDay=0;
		}
		
		float fTageproMonat=30.5f;
		
		return iYear*365+(int) (((iMonth-1)*fTageproMonat+iDay)+0.5);
		}

}
