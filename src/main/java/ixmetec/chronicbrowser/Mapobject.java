package ixmetec.chronicbrowser;

/**
 * A named map object with the years it exists.
 */
public class Mapobject {

	String sName = "";
	int iYearfrom;
	int iYearto;

	public String getsName() {
		return sName;
	}

	public int getiYearfrom() {
		return iYearfrom;
	}

	public int getiYearto() {
		return iYearto;
	}
}
