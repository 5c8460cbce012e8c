package ixmetec.chronicbrowser;

/**
 * The date span in which a TimeLineObject is shown. This version places its objects with
 * TimeLineFunctions, which does not use it.
 */
public class HistoryDateRange {
}
