/*
 * Gives the date span that a timeline object occupies. For a Phase it is the larger of its visible
 * range and its own date range, as judged by isLargerThen; every other object, events included,
 * uses just its visible range.
 */
package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.Event;
import ixmetec.chronicbrowser.Phase;
import ixmetec.chronicbrowser.TimeLineObject;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;

public class SpaceCalculator {

	public static HistoryDateRange getMaxRange(TimeLineObject another) {		
		if (another instanceof Phase) {
			if (another.getVisibleDateRange().isLargerThen(
					((Phase) another).getDateRange())) {
				return another.getVisibleDateRange();
			} else {
				return ((Phase) another).getDateRange();
			}

		} else if (another instanceof Event) {
			return another.getVisibleDateRange();
		} else {
			return another.getVisibleDateRange();
		}
	}
}
