package ixmetec.chronicbrowser.timeline;

import ixmetec.chronicbrowser.IEventPhase;

/**
 * An event or phase as drawn on the timeline: where it was drawn, for the hit tests of taps.
 */
public class DisplayedObject {

	int iType = 0;
	public int X1 = 0;
	public int Y1 = 0;
	public int X2 = 0;
	public int Y2 = 0;
	String sWikiID = "";
	String sTitle = "";
	String sImage = "";
	private TimelineObjectType timelineObjectType;
	private IEventPhase iEventPhase;

	public DisplayedObject(int iType, int X1, int Y1, int X2, int Y2,
			String sWikiID, String sTitle, String sImage,
			boolean bZoomAdaptable) {
		this.iType = iType;
		this.X1 = X1;
		this.Y1 = Y1;
		this.X2 = X2;
		this.Y2 = Y2;
		this.sWikiID = sWikiID;
		this.sTitle = sTitle;
		this.sImage = sImage;
		// The zoom-adaptable constructor argument is stored as the clickable flag. There is no
		// separate zoom field, so callers choose clickability through it.
		setBclickable(bZoomAdaptable);
	}

	/**
	 * An event (X2 and Y2 -1: drawn as a circle around X1, Y1) or a phase (its bar).
	 */
	public DisplayedObject(TimelineObjectType timelineObjectType, int X1, int Y1, int X2, int Y2,
			IEventPhase iEventPhase) {
		this(timelineObjectType.ordinal(), X1, Y1, X2, Y2, iEventPhase.getWikiId(),
				iEventPhase.getTitle(), iEventPhase.getImageName(), iEventPhase.isClickable());
		this.timelineObjectType = timelineObjectType;
		this.iEventPhase = iEventPhase;
	}

	boolean bclickable = true;

	public boolean isBclickable() {
		return bclickable;
	}

	public void setBclickable(boolean bclickable) {
		this.bclickable = bclickable;
	}

	public TimelineObjectType getTimelineObjectType() {
		return timelineObjectType;
	}

	public IEventPhase getiEventPhase() {
		return iEventPhase;
	}

	public int getX1() {
		return X1;
	}

	public int getY1() {
		return Y1;
	}

	public int getX2() {
		return X2;
	}

	public int getY2() {
		return Y2;
	}

	public String getsWikiID() {
		return sWikiID;
	}

	public String getsTitle() {
		return sTitle;
	}
}
