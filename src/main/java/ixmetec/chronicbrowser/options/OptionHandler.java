package ixmetec.chronicbrowser.options;

import ixmetec.library.ChronicaPreferences;

/**
 * The user's settings: the timeline and text options kept in the preferences (saved by the
 * option dialogs), and the map options.
 */
public class OptionHandler {
	private final MapOptions mapOptions = new MapOptions();

	public MapOptions getMapOptions() {
		return mapOptions;
	}

	/** The year of the selected date shown large behind the timeline; on unless turned off. */
	public static boolean isShowWaterMark() {
		return isOn("watermark");
	}

	/** A tap on the timeline opens the quick text popup; on unless turned off. */
	public static boolean isShowQuicktext() {
		return isOn("quicktext");
	}

	/** The text size of the text viewer, 0 (very small) to 4 (very large); 2 unless set. */
	public static int getTextSizeTextViewer() {
		String textsize = ChronicaPreferences.getPreferenceValue("textsize");
		return textsize.equals("") ? 2 : Integer.valueOf(textsize);
	}

	private static boolean isOn(String preference) {
		String value = ChronicaPreferences.getPreferenceValue(preference);
		return value.equals("") || value.equals("1");
	}
}
