/*
 * Holds one timeline phase as a serializable record: title, text, group and visual group, a
 * from/to date range, display row, color, precision, two float sizes, clickability, image,
 * category, a displayed flag, a wiki ID and a row id. The IEventPhase methods at the end return
 * these same fields, so code working through the interface sees what the bean getters return. copy
 * fills this object from another phase field by field and rebuilds both dates, so the two phases
 * never share HistoryDate objects.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

public class Phase implements Serializable, IEventPhase {

	/**
	 * The value stays fixed so that serialized phases keep loading as long as the field layout is
	 * unchanged. Java serialization reads this field whatever its access modifier.
	 */
	static final long serialVersionUID = 1L;

	String sPhaseTitle = "";
	String sPhaseText = "";
	String sGroup = "";
	String sVisualGroup = "";

	/**
	 * Both dates start at year, month and day 0 and have no setters here. They can only be changed
	 * through the objects that getDateTo and getDateFrom return.
	 */
	private HistoryDate dateTo = new HistoryDate(0, 0, 0);
	private HistoryDate dateFrom = new HistoryDate(0, 0, 0);
	private int iDisplayRow = 0;
	int iColor = 0;
	int iprecision = 1;
	float fDarstellungsGroesseBedarfJahrBis = 0;
	float fDarstellungsGroesseBedarfJahrVon = 0;

	boolean b_clickable = true;
	String sImage = "";

	String sCategory = "";
	boolean bDISPLAY_Displayed = false;

	String sWikiID = "";

	long rowid;

	public Phase() {
	}

	/**
	 * Overwrites every instance field of this phase with the value from pin. pin must not be null,
	 * because the first field read would throw a NullPointerException.
	 */
	public void copy(Phase pin) {
		sPhaseTitle = pin.sPhaseTitle;
		sPhaseText = pin.sPhaseText;
		sGroup = pin.sGroup;
		sVisualGroup = pin.sVisualGroup;
		// Fresh HistoryDate objects are built from year, month and day only. Later edits to one
		// phase's dates therefore do not show up in the other.
		dateTo = new HistoryDate(pin.dateTo.getYear(), pin.dateTo.getMonth(), pin.dateTo.getDay());
		dateFrom = new HistoryDate(pin.dateFrom.getYear(), pin.dateFrom.getMonth(), pin.dateFrom.getDay());
		iDisplayRow = pin.iDisplayRow;
		iColor = pin.iColor;
		iprecision = pin.iprecision;
		fDarstellungsGroesseBedarfJahrBis = pin.fDarstellungsGroesseBedarfJahrBis;
		fDarstellungsGroesseBedarfJahrVon = pin.fDarstellungsGroesseBedarfJahrVon;
		b_clickable = pin.b_clickable;
		sImage = pin.sImage;
		sCategory = pin.sCategory;
		bDISPLAY_Displayed = pin.bDISPLAY_Displayed;
		rowid = pin.rowid;
		sWikiID = pin.sWikiID;
	}

	public String getsVisualGroup() {
		return sVisualGroup;
	}

	public void setsVisualGroup(String sVisualGroup) {
		this.sVisualGroup = sVisualGroup;
	}

	public boolean isBclickable() {
		return b_clickable;
	}

	public void setBclickable(boolean b_clickable) {
		this.b_clickable = b_clickable;
	}

	public float getfDarstellungsGroesseBedarfJahrBis() {
		return fDarstellungsGroesseBedarfJahrBis;
	}

	public void setfDarstellungsGroesseBedarfJahrBis(float fDarstellungsGroesseBedarfJahrBis) {
		this.fDarstellungsGroesseBedarfJahrBis = fDarstellungsGroesseBedarfJahrBis;
	}

	public float getfDarstellungsGroesseBedarfJahrVon() {
		return fDarstellungsGroesseBedarfJahrVon;
	}

	public void setfDarstellungsGroesseBedarfJahrVon(float fDarstellungsGroesseBedarfJahrVon) {
		this.fDarstellungsGroesseBedarfJahrVon = fDarstellungsGroesseBedarfJahrVon;
	}

	public String getsCategory() {
		return sCategory;
	}

	public void setsCategory(String sCategory) {
		this.sCategory = sCategory;
	}

	public int getiColor() {
		return iColor;
	}

	public void setiColor(int iColor) {
		this.iColor = iColor;
	}

	public int getiDisplayRow() {
		return iDisplayRow;
	}

	public void setiDisplayRow(int iDisplayRow) {
		this.iDisplayRow = iDisplayRow;
	}

	public String getsWikiID() {
		return sWikiID;
	}

	public void setsWikiID(String sWikiID) {
		this.sWikiID = sWikiID;
	}

	public boolean isbDISPLAY_Displayed() {
		return bDISPLAY_Displayed;
	}

	public void setbDISPLAY_Displayed(boolean bDISPLAY_Displayed) {
		this.bDISPLAY_Displayed = bDISPLAY_Displayed;
	}

	public String getsGroup() {
		return sGroup;
	}

	public void setsGroup(String sGroup) {
		this.sGroup = sGroup;
	}

	public int getIprecision() {
		return iprecision;
	}

	public void setIprecision(int iprecision) {
		this.iprecision = iprecision;
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public String getsPhaseTitle() {
		return sPhaseTitle;
	}

	public void setsPhaseTitle(String sPhaseTitle) {
		this.sPhaseTitle = sPhaseTitle;
	}

	public String getsPhaseText() {
		return sPhaseText;
	}

	public void setsPhaseText(String sPhaseText) {
		this.sPhaseText = sPhaseText;
	}

	public String getsImage() {
		return sImage;
	}

	public void setsImage(String sImage) {
		this.sImage = sImage;
	}

	/**
	 * Returns the live date object, not a copy, so mutating it changes this phase's range.
	 */
	public HistoryDate getDateTo() {
		return dateTo;
	}

	public HistoryDate getDateFrom() {
		return dateFrom;
	}

	/**
	 * These shortcuts read the day id or year of the end and start dates, so callers need not
	 * fetch the HistoryDate first.
	 */
	public int getDayidTo() {
		return dateTo.getDayId();
	}

	public int getDayidFrom() {
		return dateFrom.getDayId();
	}

	public int getYearfrom() {
		return dateFrom.getYear();
	}

	public int getYearto() {
		return dateTo.getYear();
	}

	@Override
	public String toString() {
		return "Phase [sPhaseTitle=" + sPhaseTitle + ", sPhaseText=" + sPhaseText + ", sGroup=" + sGroup
				+ ", sVisualGroup=" + sVisualGroup + ", dateTo=" + dateTo + ", dateFrom=" + dateFrom + ", iDisplayRow="
				+ iDisplayRow + ", iColor=" + iColor + ", iprecision=" + iprecision
				+ ", fDarstellungsGroesseBedarfJahrBis=" + fDarstellungsGroesseBedarfJahrBis
				+ ", fDarstellungsGroesseBedarfJahrVon=" + fDarstellungsGroesseBedarfJahrVon + ", b_clickable="
				+ b_clickable + ", sImage=" + sImage + ", sCategory=" + sCategory + ", bDISPLAY_Displayed="
				+ bDISPLAY_Displayed + ", rowid=" + rowid + ", sWikiID=" + sWikiID + "]";
	}

	// ******************************************************
	// implement event interface methods
	// ******************************************************

	@Override
	public String getTitle() {
		// Returns the same field as getsPhaseTitle, so a title set through setsPhaseTitle is what
		// the interface reports.
		return sPhaseTitle;
	}

	@Override
	public String getWikiId() {
		return sWikiID;
	}

	@Override
	public String getImageName() {
		return sImage;
	}

	@Override
	public boolean isClickable() {
		// Goes through isBclickable rather than reading b_clickable directly.
		return isBclickable();
	}
}
