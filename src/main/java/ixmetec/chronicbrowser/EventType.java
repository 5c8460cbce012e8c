package ixmetec.chronicbrowser;

/**
 * Kind of an Event: a real event, or an overview (summary) entry.
 */
public enum EventType {
	REALEVENT(1), OVERVIEW(2);

	private final int value;

	EventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
