package ixmetec.chronicbrowser.options;

/**
 * What the world map shows.
 */
public class MapOptions {
	/** Events shown at once, per level of the map options: the first level shows one event. */
	private static final int[] AMOUNT_EVENTS = { 0, 1, 2, 3 };

	private int amoutEvents = 2;

	public int getAmoutEvents() {
		return amoutEvents;
	}

	public void setAmoutEvents(int amoutEvents) {
		this.amoutEvents = amoutEvents;
	}

	/**
	 * The base number of events for a level; 0 means exactly one event.
	 */
	public static int getAmountEvents(int level) {
		return AMOUNT_EVENTS[Math.max(0, Math.min(level, AMOUNT_EVENTS.length - 1))];
	}
}
