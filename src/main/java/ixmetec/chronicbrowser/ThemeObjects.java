package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The map definitions of one theme: its shapes (alMapDefs) and texts (alMapTexts). The shapes and
 * texts themselves come from the theme caches, keyed by the MapDef ids.
 */
public class ThemeObjects implements Serializable {

	private static final long serialVersionUID = 1L;

	String sTheme = "";
	public ArrayList<MapDef> alMapDefs = new ArrayList<MapDef>();
	public ArrayList<MapDef> alMapTexts = new ArrayList<MapDef>();
	public ArrayList<MapDef> alMapDefsBorder = new ArrayList<MapDef>();
	/**
	 * Size in bytes of the stored blob, charged in the LRU cache.
	 */
	int iSize = 0;

	public ArrayList<MapDef> getAlMapDefs() {
		return alMapDefs;
	}

	public ArrayList<MapDef> getAlMapTexts() {
		return alMapTexts;
	}

	public String getsTheme() {
		return sTheme;
	}

	public void setsTheme(String sTheme) {
		this.sTheme = sTheme;
	}

	public int getSize() {
		return iSize;
	}

	public void setSize(int iSize) {
		this.iSize = iSize;
	}
}
