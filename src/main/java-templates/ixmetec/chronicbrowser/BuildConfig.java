package ixmetec.chronicbrowser;

/**
 * Build settings. Maven fills in the app type id from the property app.id (see README).
 */
public final class BuildConfig {
	public static final String appID = "${app.id}";
}
