package ixmetec.chronicbrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the Events and Phases loaded from the Database */

public class HistoryData {

	/** begin of demo version */
	static final int MIN_DEMO_YEAR = 1600;

	/** end of demo version */
	static final int MAX_DEMO_YEAR = 1800;

	/**
	 * List with Events
	 */
	private static List<Event> events = new ArrayList<Event>();

	/**
	 * Static lists shared by the whole app; the setters replace the reference, so the caller's
	 * list becomes the store itself.
	 */
	private static List<Phase> phases = new ArrayList<Phase>();	

	
	private static List<Event> eventsintimeline = new ArrayList<Event>();		

	
	/**
	 * Returns the live list, so changes made through it are seen everywhere.
	 */
	public static List<Event> getEventsintimeline() {
		return eventsintimeline;
	}

	public static void setEventsinTimeline(List<Event> eventsintimeline) {
		HistoryData.eventsintimeline = eventsintimeline;
	}
	
	public static void clearAlEventsinTimeline(){
		eventsintimeline.clear();
	}

	/**
	 * Scans every event without stopping, so with duplicate wiki ids the last match wins; null
	 * when none match.
	 */
	public static Event getEvent(String wikiid){
		Event wikiEvent=null;
		for (int i = 0; i < getEvents().size(); i++) {
			if(getEvents().get(i).getsWikiid().equals(wikiid))
				wikiEvent=getEvents().get(i);			
		}
		return wikiEvent;
	}
	
	/**
	 * Delete all Events
	 */
	public static void clearEvents() {
		events.clear();
	}

	/**
	 * Delete all Phases
	 */
	public static void clearPhases() {
		phases.clear();
	}

	/**
	 * Returns the Number of Events
	 * 
	 * @return the Number of Events
	 */
	public static int getEventSize() {
		if (events != null) {
			return events.size();
		} else
			return 0;
	}

	/**
	 * Size of Phases
	 * 
	 * @return number of Phases
	 */
	public static int getPhaseSize() {
		if (phases != null)
			return phases.size();
		else
			return 0;
	}

	/**
	 * Returns the index of the Event with the given wiki id
	 * 
	 * @param sUID
	 *            wiki id
	 * @return the index of the Event, or -1 if none matches
	 */
	public static int getEventIndex(String sUID) {
		// Unlike getEvent(String), this stops at the first match.
		int iCount = -1;
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i).getsWikiid().equals(sUID)) {
				iCount = i;
				break;
			} else iCount=-1;
		}
		return iCount;
	}

	/**
	 * Returns the Event with an Index
	 * 
	 * @param iIndex
	 *            Index number of Event
	 * @return the Event HistoryDataStructure
	 */
	public static Event getEvent(int iIndex) {
		// Out-of-range indexes are clamped: with 10 events, -3 gives event 0 and 25 gives event 9.
		// Null only when the list is empty.
		if (events.size() == 0)
			return null;
		else {
			if (iIndex > events.size() - 1)
				iIndex = events.size() - 1;
			if(iIndex<0)
				iIndex=0;
			return events.get(iIndex);
		}
	}

	/**
	 * Returns the Phase with an Index
	 * 
	 * @param iIndex
	 *            Index number of Phase
	 * @return the Phase HistoryDataStructure
	 */
	public static Phase getPhase(int iIndex) {
		// Same clamping as getEvent(int).
		if (phases.size() == 0)
			return null;
		else {
			if (iIndex > phases.size() - 1)
				iIndex = phases.size() - 1;
			if(iIndex<0)
				iIndex=0;
			return phases.get(iIndex);
		}
	}

	/**
	 * Return the Phases.
	 */
	public static List<Phase> getPhases() {
		if (phases == null)
			return new ArrayList<Phase>();
		else
			return phases;
	}

	public static void setAlPhases(ArrayList<Phase> arraylist) {
		HistoryData.phases = arraylist;		
	}


	public static List<Event> getEvents() {
		if (events == null)
			return new ArrayList<Event>();
		else
			return events;
	}
	
	public static Map<String,Event> getIndexEvents(){
		Map<String,Event> unsortedMap= new HashMap<String,Event>();
		
		// A repeated wiki id overwrites the earlier entry, so the map keeps the last such event.
		for(Event event:events)
			unsortedMap.put(event.getsWikiid(), event);

		return unsortedMap;
		
	}
	
	public static void setEvents(ArrayList<Event> arraylist) {
		HistoryData.events = arraylist;
	}
	/**
	 * False when there are no events, or when an event whose title starts with the checked prefix
	 * lies before MAX_DEMO_YEAR.
	 */
	public static boolean validateEvents() {
		boolean bok = true;
		if (getEventSize() == 0)
			bok = false;
		else {
			for (Event e : events) {
				if (e.getsEventTitle().startsWith("Nicolae Ceau")){
						if (e.getYear() < MAX_DEMO_YEAR){							
							bok = false;
							break;
						}
				}
			}
		}
		return bok;
	}


}
