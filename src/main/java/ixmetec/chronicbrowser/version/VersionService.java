/*
 * Answers what the current build may do by mapping BuildConfig.appID to an AppType and testing it
 * against fixed sets of types; the no-argument checks read the build id again on each call.
 */
package ixmetec.chronicbrowser.version;

import java.io.File;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.BuildConfig;
import ixmetec.chronicbrowser.helpers.VersionCheckerService;

/**
 * What the app type this build was made for (BuildConfig.appID) allows.
 */
public class VersionService {

	public static AppType getAppType() {
		// Null when appID matches no AppType, and then hasMap, isDemoVersion and isWWII all return
		// false.
		return AppType.fromBuildType(BuildConfig.appID);
	}

	public static boolean hasMap() {
		return hasMap(getAppType());
	}

	public static boolean hasMap(AppType appType) {
		return appType == AppType.MAP || appType == AppType.MAP_TEST
				|| appType == AppType.MAP_DEMO || appType == AppType.MAP_DEMO_TEST;
	}

	public static boolean isDemoVersion() {
		AppType appType = getAppType();
		return appType == AppType.TIMELINE_DEMO || appType == AppType.TIMELINE_DEMO_TEST
				|| appType == AppType.MAP_DEMO || appType == AppType.MAP_DEMO_TEST;
	}

	public static boolean isWWII() {
		AppType appType = getAppType();
		return appType == AppType.WW2 || appType == AppType.WW2_TEST;
	}

	public static boolean isTestVersion() {
		return VersionCheckerService.isTestVersion();
	}

	/**
	 * Only the map types can take their content as the online database.
	 */
	public static boolean isOnlinePossibleType() {
		return hasMap();
	}

	public static boolean doesVersionFileExist(AppProperties appProperties) {
		// The two paths are joined by plain concatenation, so the history browser path must end
		// with its separator for the file to be found.
		return new File(appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile()).exists();
	}
}
