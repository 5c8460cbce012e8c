package ixmetec.chronicbrowser.helpers;

import java.util.Locale;

/**
 * The device language, which a test build's language chooser can stand in for.
 */
public class LanguageHelper {
	private static String simulatedDeviceLanguage = null;

	public static String getDeviceLanguage() {
		if (simulatedDeviceLanguage != null)
			return simulatedDeviceLanguage;
		return Locale.getDefault().getLanguage();
	}

	public static void setSimulatedDeviceLanguage(String language) {
		simulatedDeviceLanguage = language;
	}
}
