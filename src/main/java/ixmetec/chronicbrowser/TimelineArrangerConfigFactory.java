package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerConfig;

/**
 * Makes the TimelineArrangerConfig that AppProperties hands on.
 */
public class TimelineArrangerConfigFactory {

	public static TimelineArrangerConfig createTimelineArrangerConfig() {
		return new TimelineArrangerConfig();
	}
}
