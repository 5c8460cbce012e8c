package ixmetec.chronicbrowser;

/**
 * Name und deklarierter Typ einer Tabellenspalte, wie PRAGMA table_info sie liefert.
 */
public class DBField {
	String sName;
	String sType;

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getName() {
		return sName;
	}

	public String getType() {
		return sType;
	}
}
