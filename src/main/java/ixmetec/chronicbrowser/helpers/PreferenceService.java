package ixmetec.chronicbrowser.helpers;

import java.util.Date;

import ixmetec.chronicbrowser.ActualDate;
import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.HistoryDate;
import ixmetec.chronicbrowser.MapManager;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.ViewType;
import ixmetec.library.ChronicaPreferences;

/**
 * Reads and writes the app's state in the preferences: where the content came from, and the view,
 * date and map position the next start returns to. It touches the preferences only when asked,
 * since AppProperties creates it before the application has opened them.
 */
public class PreferenceService {
	private final AppProperties appProperties;

	public PreferenceService(AppProperties appProperties) {
		this.appProperties = appProperties;
	}

	public SourceType getSourceType() {
		String sourceType = ChronicaPreferences.getPreferenceValue("sourcetype");
		return sourceType.equals("") ? SourceType.UNDEFINED : SourceType.valueOf(sourceType);
	}

	public void saveSourceType(SourceType sourceType) {
		ChronicaPreferences.setPreferenceValue("sourcetype", sourceType.name());
	}

	public void saveLastOnlineUpdateDate(Date date) {
		ChronicaPreferences.setPreferenceValue("lastonlineupdate", String.valueOf(date.getTime()));
	}

	/**
	 * The view shown, the date chosen and, with maps, the map's centre and scale.
	 */
	public void savepreferences(ViewType viewType) {
		ChronicaPreferences.setPreferenceValue("lastview",
				viewType == ViewType.WORLDMAP ? "worldmap" : "timeline");
		HistoryDate date = ActualDate.value();
		ChronicaPreferences.setPreferenceValue("lastyear", String.valueOf(date.getYear()));
		ChronicaPreferences.setPreferenceValue("lastmonth", String.valueOf(date.getMonth()));
		ChronicaPreferences.setPreferenceValue("lastday", String.valueOf(date.getDay()));
		if (appProperties.isMapsEnabled()) {
			MapManager mapManager = MapManager.getInstance();
			ChronicaPreferences.setPreferenceValue("mapx", String.valueOf(mapManager.getiXCenter()));
			ChronicaPreferences.setPreferenceValue("mapy", String.valueOf(mapManager.getiYCenter()));
			ChronicaPreferences.setPreferenceValue("mapscale", String.valueOf(mapManager.getScalex()));
		}
	}
}
