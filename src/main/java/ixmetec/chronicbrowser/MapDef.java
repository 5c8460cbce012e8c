package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * One map object of a theme (a row of chronica_maps) or of the world layer: its bounds in map
 * units, its dates and its ids. sID is the key of its path or text in the LRU cache.
 */
public class MapDef implements Serializable {

	private static final long serialVersionUID = 1L;

	float fxmin;
	float fxmax;
	float fymin;
	float fymax;
	String sType = "";
	String sWiki = "";
	String sID = "";
	String sTheme = "";
	long lRowid;
	HistoryDate dateFrom = new HistoryDate();
	HistoryDate dateTo = new HistoryDate();

	public HistoryDate getDateFrom() {
		return dateFrom;
	}

	public HistoryDate getDateTo() {
		return dateTo;
	}

	public String getsTheme() {
		return sTheme;
	}

	public String getsID() {
		return sID;
	}

	public String getsWiki() {
		return sWiki;
	}
}
