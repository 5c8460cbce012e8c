package ixmetec.chronicbrowser;

/**
 * Corrections applied to map data after it is loaded from the caches.
 */
public class SpecialCorrections {

	/**
	 * cacheMapDefs stores a missing year as -999999; a text without an end year would never be
	 * shown. A text's missing start or end is taken from its theme.
	 */
	public static void specialTextDataCorrections(String sTheme, ThemeObjects themeobjects) {
		for (Theme theme : MapManager.getInstance().alThemes) {
			if (theme.getThemeName().equals(sTheme)) {
				for (MapDef mapdef : themeobjects.alMapTexts) {
					if (mapdef.getDateFrom().getYear() == -999999)
						mapdef.getDateFrom().setDate(theme.getDateFrom());
					if (mapdef.getDateTo().getYear() == -999999)
						mapdef.getDateTo().setDate(theme.getDateTo());
				}
			}
		}
	}
}
