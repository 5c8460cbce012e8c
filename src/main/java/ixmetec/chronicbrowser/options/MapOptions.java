package ixmetec.chronicbrowser.options;

/**
 * What the world map shows.
 */
public class MapOptions {
	/** Events shown at once, per level of the map options: the first level shows one event. */
	private static final int[] AMOUNT_EVENTS = { 0, 1, 2, 3 };

	private int amoutEvents = 2;

	/** The layers of the map; today's borders are off unless chosen. */
	private boolean showWorld = true;
	private boolean showBorders = false;
	private boolean showCountries = true;
	private boolean showGeo = true;
	private boolean showCities = true;
	private boolean showTexts = true;
	private boolean showEvents = true;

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

	public boolean isShowWorld() {
		return showWorld;
	}

	public void setShowWorld(boolean showWorld) {
		this.showWorld = showWorld;
	}

	public boolean isShowBorders() {
		return showBorders;
	}

	public void setShowBorders(boolean showBorders) {
		this.showBorders = showBorders;
	}

	public boolean isShowCountries() {
		return showCountries;
	}

	public void setShowCountries(boolean showCountries) {
		this.showCountries = showCountries;
	}

	public boolean isShowGeo() {
		return showGeo;
	}

	public void setShowGeo(boolean showGeo) {
		this.showGeo = showGeo;
	}

	public boolean isShowCities() {
		return showCities;
	}

	public void setShowCities(boolean showCities) {
		this.showCities = showCities;
	}

	public boolean isShowTexts() {
		return showTexts;
	}

	public void setShowTexts(boolean showTexts) {
		this.showTexts = showTexts;
	}

	public boolean isShowEvents() {
		return showEvents;
	}

	public void setShowEvents(boolean showEvents) {
		this.showEvents = showEvents;
	}
}
