/*
 * Declares what every timeline item exposes to the browser: title, wiki id, image name, history
 * group name, display row, object type and clickability. It also exposes a visible date range,
 * which can be set either as one range object or as a from/to pair of dates.
 */
package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.timeline.TimelineObjectType;

public interface TimeLineObject {
	
	public abstract String toString();
	
	public abstract boolean isClickable();
	
	public abstract String getTitle();
	
	public abstract String getWikiId();
	
	public abstract void setTitle(String title);
	
	public abstract  void copy(TimeLineObject another);
	
	public abstract void setVisibleDateRange(HistoryDateRange visibleDateRange); 	
	
	public abstract void setVisibleDateRange(HistoryDate fromDate,HistoryDate toDate); 	
	
	public abstract HistoryDateRange getVisibleDateRange();
	
	public abstract String getImageName();
	
	public abstract String getHistoryGroup();
	
	public abstract int getDisplayRow();
	
	public abstract void setDisplayRow(int displayRow);
	
	public abstract TimelineObjectType getTimelineObjectType();
}
