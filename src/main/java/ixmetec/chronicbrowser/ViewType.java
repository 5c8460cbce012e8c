package ixmetec.chronicbrowser;

/**
 * The two main views of the app.
 */
public enum ViewType {
	TIMELINE, WORLDMAP
}
