package ixmetec.chronicbrowser.timelinearranger;

/**
 * Settings of the newer timeline arranger. This version lays out its timeline with
 * TimeLineFunctions, so the config carries no settings of its own.
 */
public class TimelineArrangerConfig {
}
