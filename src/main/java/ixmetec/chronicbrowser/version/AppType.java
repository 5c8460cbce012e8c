package ixmetec.chronicbrowser.version;

/**
 * The app types, each with the id it is built under (BuildConfig.appID, README).
 */
public enum AppType {
	TIMELINE_DEMO("WGD"),
	TIMELINE_DEMO_TEST("WGD_TEST"),
	MAP_DEMO("WGD_MAPS"),
	MAP_DEMO_TEST("WGD_MAPS_TEST"),
	TIMELINE("WG"),
	TIMELINE_TEST("WG_TEST"),
	MAP("WG_MAPS"),
	MAP_TEST("WG_MAPS_TEST"),
	WW2("WW2"),
	WW2_TEST("WW2_TEST");

	private final String buildType;

	AppType(String buildType) {
		this.buildType = buildType;
	}

	/**
	 * The app id, which also names the type's own preference file.
	 */
	public String getBuildType() {
		return buildType;
	}

	/**
	 * The type built under an app id, or null for an id no type has.
	 */
	public static AppType fromBuildType(String appId) {
		for (AppType appType : values()) {
			if (appType.buildType.equals(appId))
				return appType;
		}
		return null;
	}
}
