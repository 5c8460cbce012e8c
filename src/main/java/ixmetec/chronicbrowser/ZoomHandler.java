/*
 * Holds one shared zoom state for a timeline: a level from 1 to 8, the current date, and the year
 * span the timeline should show. Zoom markers loaded from the database, ordered by year, give a
 * minimum and maximum span for each year. setYear interpolates between the two markers around a
 * date and maps the level into that span. zoomIn, zoomOut and setZoom change the level, then call
 * setYear again with the stored date. The connection must be set before loadZoomMarkers runs.
 */
package ixmetec.chronicbrowser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ZoomHandler {
	
	private ZoomHandler(){}
	
	/**
	 * The private constructor allows only this instance, so every caller of getInstance shares the
	 * same level, date and markers.
	 */
	private static ZoomHandler zoomhandler = new ZoomHandler();
	
	/**
	 * Static, so setDbConnection on any reference replaces it for all.
	 */
	static SQLiteDatabase dbConnection = null;
	
	int iZoomstufe = 1;
	int iMaxStufe = 8;
	int iMinStufe = 1;
	float fMaxZoom = 400; 
	float fMinZoom = 40;
	HistoryDate actualDate = new HistoryDate(0);
	/**
	 * Starts at the maximum span, 400, until setYear first computes it.
	 */
	private float fTimelineYearRange = fMaxZoom;
	int iZoommarkerpointer = 0;
	float fbalkenbasisbreite = 30;
	float fportraitcorrection = (float)0.6;
	String sOrientation = "landscape";
	
	public SQLiteDatabase getDbConnection() {
		return dbConnection;
	}

	public void setDbConnection(SQLiteDatabase dbConnection) {
		ZoomHandler.dbConnection = dbConnection;
	}

	ArrayList<Zoommarker> alZoommarker = new ArrayList<Zoommarker>();
	
	public static ZoomHandler getInstance(){
		return zoomhandler; 
	}
	
	
	public float getFbalkenbasisbreite() {
		return fbalkenbasisbreite;
	}

	public void setFbalkenbasisbreite(float fbalkenbasisbreite) {
		this.fbalkenbasisbreite = fbalkenbasisbreite;
	}

	public float getFportraitcorrection() {
		return fportraitcorrection;
	}

	public void setFportraitcorrection(float fportraitcorrection) {
		this.fportraitcorrection = fportraitcorrection;
	}

	public String getsOrientation() {
		return sOrientation;
	}

	public void setsOrientation(String sOrientation) {
		this.sOrientation = sOrientation;
	}

	public void loadZoomMarkers(){
		Log.v("DEGUB connectDatabase", "in loadZoomMarkers");
		alZoommarker.clear();
		try{
			// The order matters: setYear scans from the start and stops at the first marker whose
			// year is not earlier than the date.
			String sStmt = "select year, minzoom, maxzoom from historyzoommarker order by year;";
			Cursor cursor = dbConnection.rawQuery(sStmt, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int i = 0;
				int iYear = cursor.getInt(i++);
				int iMinZoom = cursor.getInt(i++);
				int iMaxZoom = cursor.getInt(i++);
				Zoommarker zoommarker = new Zoommarker(iYear, iMinZoom, iMaxZoom);
				alZoommarker.add(zoommarker);
				cursor.moveToNext();
			}
			cursor.close();			
		}catch (Exception e) 
		{
			// Any failure, including a connection that was never set, is only logged, keeping
			// whatever markers were added before it.
			Log.v("Debug SQL : ", e.getMessage());
		}
		
	}
	/**
	 * Needs at least one loaded marker, or get(0) throws; it overwrites the first marker and puts
	 * a new -5000 marker in front of it.
	 */
	public void testCorrection(){
		alZoommarker.get(0).setiMaxZoom(1600);
		alZoommarker.get(0).setiMinZoom(400);
		alZoommarker.get(0).setiYear(-4000);
		alZoommarker.add(0, new Zoommarker( -5000,400,3000));
		
		System.out.println(alZoommarker.size());
	}
	
	public float getbalkenbreite(){
		// Grows by 4 per level: with base width 30, level 1 gives 34 and level 8 gives 62.
		return fbalkenbasisbreite+iZoomstufe*4;
	}
	
	public void setYear (HistoryDate datYear){
		if (alZoommarker.size() != 0) {
			boolean bcontinue = true;
			int iPointer = 0;
			while (bcontinue && iPointer < alZoommarker.size()) {
				Zoommarker curZoommarker = alZoommarker.get(iPointer);
				int iCurYear = curZoommarker.iYear;
				if (datYear.getYear() <= iCurYear) {
					if (iPointer > 0) {
						bcontinue = false;
						Zoommarker prevZoommarker = alZoommarker.get(iPointer - 1);
						int iPrevYear = prevZoommarker.iYear;
						// Year gap between the two markers, turned into a HistoryDate day id below
						// to serve as the divisor.
						long lNoMarkerdays = iCurYear - iPrevYear;
						long lAktDate = datYear.getDayId();
						HistoryDate datNoMarkers = new HistoryDate((int) lNoMarkerdays, 1, 1);
						long lNoMarkersdays = datNoMarkers.getDayId();

						HistoryDate datPrevYear = new HistoryDate(iPrevYear, 1, 1);
						long lPrevDate = datPrevYear.getDayId();
						// Share of the way from the earlier marker to the date, used for linear
						// interpolation: halfway between a max of 1600 and one of 400, the share
						// is 0.5 and fMaxZoom becomes 1000.
						float fDaysApproach = ((float) lAktDate - (float) lPrevDate) / (float) lNoMarkersdays;
						fMaxZoom = prevZoommarker.iMaxZoom
								+ ((curZoommarker.iMaxZoom - (float) prevZoommarker.iMaxZoom) * fDaysApproach);
						fMinZoom = prevZoommarker.iMinZoom
								+ ((curZoommarker.iMinZoom - (float) prevZoommarker.iMinZoom) * fDaysApproach);
					} else {
						// The date is at or before the first marker, so that marker's span is used
						// unchanged.
						bcontinue = false;
						fMaxZoom = curZoommarker.iMaxZoom;
						fMinZoom = curZoommarker.iMinZoom;
					}
				} else {
					// Set on each pass over an earlier marker; these values remain only when every
					// marker is earlier than the date.
					fMaxZoom = 400;
					fMinZoom = 40;
				}
				iPointer++;
			}
		} else {
			// Without markers, fixed defaults apply.
			fMaxZoom = 240;
			fMinZoom = 40;
		}
		 // Level 1 gives the full fMaxZoom and level 8 gives fMinZoom, in equal steps of
		 // (max−min)/7; with 400 and 40, level 4 gives 40 + 360/7·4 ≈ 245.7.
		 setfTimelineYearRange (fMinZoom+((fMaxZoom-fMinZoom)/(iMaxStufe-1) *(iMaxStufe-iZoomstufe)));
		 if (sOrientation.equals("portrait")){
			 // With the default factor 0.6, a span of 400 becomes 240.
			 setfTimelineYearRange(getfTimelineYearRange()*fportraitcorrection);
		 }
		 actualDate = datYear;
		

	}
		
	/**
	 * Returns true only while a further step in remains: 6 to 7 returns true, 7 to 8 false, and at
	 * 8 nothing changes and it returns false.
	 */
	public boolean zoomIn (){
		boolean result = false;
		if (iZoomstufe <iMaxStufe){
			iZoomstufe++;
			if (iMaxStufe > iZoomstufe){
				result = true;
			}
			setYear(actualDate);
		}
		return result;
	}

	/**
	 * Returns true only if the new level is above 2, so 3 to 2 returns false.
	 */
	public boolean zoomOut (){
		boolean result = false;
		if (iZoomstufe > iMinStufe){
			iZoomstufe--;
			if (iMinStufe+1 < iZoomstufe){
				result = true;
			}
			setYear(actualDate);
		}
		return result;
	}

	/**
	 * Only the upper bound is clamped. The year range is recomputed for the level, as zoomIn and
	 * zoomOut do.
	 */
	public boolean setZoom (int iZoomstufe){
		this.iZoomstufe = iZoomstufe;
		if (this.iZoomstufe >iMaxStufe){
			this.iZoomstufe = iMaxStufe;
		}
		setYear(actualDate);
		// Reports success for any value.
		return true;
	}

	public float getfTimelineYearRange() {
		return fTimelineYearRange;
	}


	public void setfTimelineYearRange(float fTimelineYearRange) {
		this.fTimelineYearRange = fTimelineYearRange;
	}

}
