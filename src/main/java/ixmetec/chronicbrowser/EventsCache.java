package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of events as EventPhaseCacher stores it, serialised, in the table eventphasecache.
 */
public class EventsCache implements Serializable {
	/**
	 * Fixed so that stored caches stay readable.
	 */
	private static final long serialVersionUID = 1L;

	public List<Event> alEvents = new ArrayList<Event>();

	public void setAlEvents(List<Event> alEvents) {
		this.alEvents = alEvents;
	}
}
