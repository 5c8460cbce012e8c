/*
 * Stores a bookmark as string fields and orders bookmarks by date. compareTo and compare both
 * reduce year and month to one month count and order by it, so sorting with either gives the same
 * order.
 */
package ixmetec.chronicbrowser;

import java.util.Comparator;

public class Bookmark implements Comparator<Bookmark>, Comparable<Bookmark> {
	String sName = "";
	String sWikiid = "";
	String sDate = "";
	String sType = "";
	String sTextType = "";
	String sTextPosition = "";
	String sX = "";
	String sY = "";
	String sScale = "";
	String sYear = "";
	String sTimelineYPosition = "";
	String sMonth = "";
	String sSection = "";

	public String getsTimelineYPosition() {
		return sTimelineYPosition;
	}

	public void setsTimelineYPosition(String sTimelineYPosition) {
		this.sTimelineYPosition = sTimelineYPosition;
	}

	public String getsYear() {
		return sYear;
	}

	public void setsYear(String sYear) {
		this.sYear = sYear;
	}

	public String getsMonth() {
		return sMonth;
	}

	public void setsMonth(String sMonth) {
		this.sMonth = sMonth;
	}

	public String getsScale() {
		return sScale;
	}

	public void setsScale(String sScale) {
		this.sScale = sScale;
	}

	public String getsX() {
		return sX;
	}

	public void setsX(String sX) {
		this.sX = sX;
	}

	public String getsY() {
		return sY;
	}

	public void setsY(String sY) {
		this.sY = sY;
	}

	public String getsTextType() {
		return sTextType;
	}

	public void setsTextType(String sTextType) {
		this.sTextType = sTextType;
	}

	public String getsTextPosition() {
		return sTextPosition;
	}

	public void setsTextPosition(String sTextPosition) {
		this.sTextPosition = sTextPosition;
	}

	public String getsSection() {
		return sSection;
	}

	public void setsSection(String sSection) {
		this.sSection = sSection;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getsDate() {
		return sDate;
	}

	public void setsDate(String sDate) {
		this.sDate = sDate;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getsWikiid() {
		return sWikiid;
	}

	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}

	@Override
	public int compareTo(Bookmark another) {
		int iReturn = 0;

		try {

			String sM = getsMonth();
			String sMother = another.getsMonth();

			String sY = getsYear();
			String sYother = another.getsYear();

			if (!isInteger(sM))
				sM = "0";
			if (!isInteger(sMother))
				sMother = "0";
			if (!isInteger(sY))
				sY = "0";
			if (!isInteger(sYother))
				sYother = "0";

			int iMonth = Integer.valueOf(sM).intValue() + 12
					* Integer.valueOf(sY).intValue();
			int iMonthother = Integer.valueOf(sMother).intValue() + 12
					* Integer.valueOf(sYother).intValue();

			// Equal month counts, including two bookmarks with no parsable date, compare as 0.
			if (iMonth != iMonthother)
				iReturn = iMonth > iMonthother ? 1 : -1;

		} catch (Exception e) {

		}
		// A null other bookmark throws inside the try and is reported as 0.
		return iReturn;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty and non-numeric text, so all
	 * of these return false.
	 */
	public static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public int compare(Bookmark first, Bookmark second) {

		int iReturn = 0;

		try {

			String sM = first.getsMonth();
			String sMother = second.getsMonth();

			String sY = first.getsYear();
			String sYother = second.getsYear();

			if (!isInteger(sM))
				sM = "0";
			if (!isInteger(sMother))
				sMother = "0";
			if (!isInteger(sY))
				sY = "0";
			if (!isInteger(sYother))
				sYother = "0";

			int iMonth = Integer.valueOf(sM).intValue() + 12
					* Integer.valueOf(sY).intValue();
			int iMonthother = Integer.valueOf(sMother).intValue() + 12
					* Integer.valueOf(sYother).intValue();

			if (iMonth != iMonthother)
				iReturn = iMonth < iMonthother ? -1 : 1;
		} catch (Exception e) {

		}
		return iReturn;
	}

}
