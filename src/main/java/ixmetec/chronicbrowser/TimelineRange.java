/*
 * Computes the window of day ids that the timeline shows around a given date and holds its minimum
 * and maximum day id.
 */
package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.HistoryDate;
import ixmetec.library.Layouts;

public class TimelineRange {
	private  int dateMinId;
	private  int dateMaxId;

	public TimelineRange(int dateMinId, int dateMaxId) {
		super();
		this.dateMinId = dateMinId;
		this.dateMaxId = dateMaxId;
	}

static public TimelineRange getActualTimelineRange(AppProperties appProperties,
		Layouts layouts, HistoryDate actualOffic) {
// Day ids are treated as year × 365. The window is centred on the date, with half the configured
// year range on each side, so a 10-year range around day id 365000 gives 363175 to 366825.
int newmaxid = actualOffic.getDayId()
		+ (int) (layouts.getTimelineYearRange() * 365.0 / 2.0);
int newminid = actualOffic.getDayId()
		- (int) (layouts.getTimelineYearRange() * 365.0 / 2.0);
/*
 * Clamp the range to the app's year bounds, unless this is an old-style
 * demo version
 */
if (appProperties.getDBProperty("demotype").equals("new")
		|| !(appProperties.getsAppType().startsWith("WGD") || appProperties.getsAppType().startsWith(
				"WGD_TEST"))) {

	// When an edge passes the app's year limit, that edge is pinned to the limit and the other
	// edge is moved so the width stays the full year range. The lower limit is only tested when
	// the upper one is not passed.
	if (newmaxid > appProperties.getiYearto() * 365) {
		newmaxid = appProperties.getiYearto() * 365;
		newminid = newmaxid - (int) (layouts.getTimelineYearRange() * 365f);
	} else if (newminid < appProperties.getiYearfrom() * 365) {
		newminid = appProperties.getiYearfrom() * 365;
		newmaxid = newminid + (int) (layouts.getTimelineYearRange() * 365f);
	}

}

return new TimelineRange(newminid, newmaxid);

}

	public int getDateMinId() {
		return dateMinId;
	}

	public int getDateMaxId() {
		return dateMaxId;
	}
}
