/*
 * Shows the event list as a horizontal gallery and reports selections and clicks to the hosting
 * activity. The selected position is kept in static fields so other code can read it. Selecting an
 * item records it and, outside date selection mode, notifies the controller; clicking a different
 * item opens a quick text popup for that event. setTonearestDate moves the selection to the event
 * nearest a given date and updates the zoom range.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.textviewerwindows.BoxPosition;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.library.Layouts;

public class HistoryGallery extends Gallery {

	/**
	 * Static, so every gallery instance shares one selected position.
	 */
	public static int actualPosition;
	public static int lastActualPosition;
	QuickTextViewerInterface quickTextViewerInterface;

	public static int getLastposition() {
		return lastActualPosition;
	}

	public static void setLastPosition(int _lastactualPosition) {
		lastActualPosition = _lastactualPosition;
	}

	private Context maincontext;
	InteractActivity controller;

	public static int getActualPosition() {
		return actualPosition;
	}

	public void setiActualPosition(int iActualPosition) {
		actualPosition = iActualPosition;
		setSelection(actualPosition);
	}

	public HistoryGallery(Context context) {
		super(context);
		maincontext=context;
		// The context must be an InteractActivity and a QuickTextViewerInterface, and
		// onItemSelected also casts it to ChronicBrowser; another context makes these casts throw
		// ClassCastException.
		controller=((InteractActivity) maincontext);
		quickTextViewerInterface= (QuickTextViewerInterface) maincontext;
		
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {				
				
				// In date selection mode the position is still stored but the controller is not
				// told.
				boolean bDateselectionmode=((ChronicBrowser)maincontext).timeline.yearandselector.isDateSelectionMode();				
				setiActualPosition(position);
				// From here on both static positions hold the same value.
				HistoryGallery.setLastPosition(getActualPosition());
				
				ArrayList<Integer> posliste=new ArrayList<Integer>();
				posliste.add(getActualPosition());
				
				Log.v("DEBUG_DATE", "ActualDate check onItemSelected A" + ActualDate.value().toString());
				
				if(!bDateselectionmode)
				controller.galleryOnItemSelected(getActualPosition());				
				
				MainActivityHelperClass.isDemoVersion();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           public void onItemClick(AdapterView parent, View v, int position, long id) {
	           
	        	   // Clicking an item other than the current one opens a popup at the bottom: type
	        	   // 1 shows the event's wiki text, type 2 a summary for its year and month, and
	        	   // any other type does nothing.
	        	   if (position != getActualPosition()) {
						Event e = HistoryData.getEvent(position);
						if (e.getiType() == 1) {
							quickTextViewerInterface.showWikiQuickText(e,BoxPosition.BOTTOM);
						} else if (e.getiType() == 2) {
							String sYear = String.valueOf(e.getYear());
							String sMonth = String.valueOf(e.getMonth());
							quickTextViewerInterface.showSummeryQuickText(sYear, sMonth,BoxPosition.BOTTOM);
						}
					}else{
						// Clicking the current item reaches the controller only when the current
						// and last positions match.
						if(getActualPosition()==getLastposition())
							controller.galleryOnItemClickListener(position);
					}
				
	           }
		});	
	}

	/**
	 * Walks the events in list order, stops at the first one on or after the given date and
	 * selects the nearer of it and the event before it, a tie going to the earlier one. E.g.
	 * dayids 100, 200, 300 with target 260: 40 ahead versus 60 behind selects position 2, while
	 * target 240 selects position 1. If no event reaches the date, the selection is left
	 * unchanged.
	 */
	public void setTonearestDate(HistoryDate dateatposition) {		
		
		Log.v("DEBUG_DATE", dateatposition.toString());
		
		List<Event> events=HistoryData.getEvents();
		HistoryDate lastdate=null;
		int count=0;
		ZoomHandler zoomhandler=ZoomHandler.getInstance();
		for (Event e : events) {
			HistoryDate eventdate=e.getEventDate();
			
				if(eventdate.isGreaterEqualThen(dateatposition)){
					if(lastdate!=null){
						int distancefuture=eventdate.getDayId()-dateatposition.getDayId();
						int distancepast=dateatposition.getDayId()-lastdate.getDayId();
						if(distancefuture==0)
							setiActualPosition(count);
						else if(distancefuture<distancepast)
							setiActualPosition(count);
						else
							setiActualPosition(count-1);

						// The zoom year is read from ActualDate and its year range is pushed into
						// the shared layout settings.
						zoomhandler.setYear(ActualDate.value());
						Layouts.getInstance().setfTimelineYearrange(
								zoomhandler.getfTimelineYearRange());
	
					} else {
						Log.v("DEBUG_DATE","Date gefunden ! "+e.getEventDate().toString());
						zoomhandler.setYear(ActualDate.value());
						Layouts.getInstance().setfTimelineYearrange(
								zoomhandler.getfTimelineYearRange());
						setiActualPosition(count);

					}
					break;
				}else{
					lastdate=e.getEventDate();
					count++;
				}
		}



	}

}
