/*
 * Holds one timeline event: its title, text, grouping, date, map coordinates, picture and
 * placement on screen. Events are ordered by their HistoryDate through compareTo, and the
 * isLessThen-style helpers all derive from that one comparison. copy overwrites this event's
 * fields from another and gives it its own date object, while the IEventPhase methods expose
 * title, wiki id, image and clickability from the same fields.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

public class Event implements Comparable<Event>,Serializable,IEventPhase
{
	/**
	 * Fixed serial version for Serializable; stored instances only read back while this value
	 * matches.
	 */
	static final long serialVersionUID = 1L;
	String sEventTitle = "";
	String sEventText = "";
	String sGroup = "";
	String sVisualGroup = "";
	int iPrecision = 1;
	/**
	 * Screen position is kept as floats despite the i prefix; copy carries both over.
	 */
	float iEventPosX = 0;
	float iEventPosY = 0;

	float flat = 0;
	float flong = 0;
	String sLocationPrecision = "";
	boolean bShowPictureonMap = false;
	// Accuracy of the Distance between Events
	public float fAbstandinJahre_Darstellung = 10;
	/**
	 * Starts at year, month and day 0, so compareTo and the date getters have a date even before
	 * one is set; with no setter, only copy replaces it.
	 */
	private HistoryDate eventDate=new HistoryDate(0, 0, 0);
	String sWikiid = "";
	String sPhase = "";
	String sCategory = "";
	private int iType = 0; // Realer Event, oder nur Uebersicht
	String sImage = "";
	int iDisplayed = 1;
	private int iDisplayRow = -1; // Zeile in der Anzeige
	int iPointtoRow = -1;
	boolean bclickable=true;
	/**
	 * Not touched by copy, so a copied event keeps its own label position.
	 */
	LabelPosition labelposition = new LabelPosition(); // Position Pixel
	public String toString() {
		return "Event [sEventTitle=" + sEventTitle + ", sEventText=" + sEventText + ", sGroup=" + sGroup
				+ ", sVisualGroup=" + sVisualGroup + ", iPrecision=" + iPrecision + ", iEventPosX=" + iEventPosX
				+ ", iEventPosY=" + iEventPosY + ", flat=" + flat + ", flong=" + flong + ", sLocationPrecision="
				+ sLocationPrecision + ", bShowPictureonMap=" + bShowPictureonMap + ", fAbstandinJahre_Darstellung="
				+ fAbstandinJahre_Darstellung + ", eventDate=" + eventDate + ", sWikiid=" + sWikiid + ", sPhase="
				+ sPhase + ", sCategory=" + sCategory + ", iType=" + iType + ", sImage=" + sImage + ", rowid=" + rowid
				+ ", iDisplayed=" + iDisplayed + ", iDisplayRow=" + iDisplayRow + ", iPointtoRow=" + iPointtoRow
				+ ", bclickable=" + bclickable + ", labelposition=" + labelposition + "]";
	}
	/**
	 * iType is compared with the EventType values; a type matching neither makes both isRealEvent
	 * and isOverview false.
	 */
	public boolean isRealEvent()
	{
		return iType == EventType.REALEVENT.getValue() ; 
	}
	public boolean isOverview()
	{
		return iType == EventType.OVERVIEW.getValue() ;
	}
	public int getYear()
	{
		return eventDate.getYear();
	}
	public int getMonth()
	{
		return eventDate.getMonth();
	}
	public int getDay()
	{
		return eventDate.getDay();
	}
	public int getDayId()
	{
		return eventDate.getDayId();
	}
	/**
	 * Delegates to the date, so the value follows whatever HistoryDate computes from its year,
	 * month and day.
	 */
	public float getYearsinDecimal()
	{
		return eventDate.getYearsindecimal();
	}
	/**
	 * Row id, 0 until setRowid or copy sets it; toString shows it as rowid.
	 */
	long rowid;
	public boolean isbShowPictureonMap()
	{
		return bShowPictureonMap;
	}

	public void setbShowPictureonMap(boolean bShowPictureonMap)
	{
		this.bShowPictureonMap = bShowPictureonMap;
	}

	public void setfAbstandinJahre_Darstellung(float fAbstandinJahre_Darstellung)
	{
		this.fAbstandinJahre_Darstellung = fAbstandinJahre_Darstellung;
	}

	public HistoryDate getEventDate() {
		return eventDate;
	}

	/**
	 * make a copy of the given element
	 * 
	 * @param copy
	 */
	public void copy(Event copy)
	{
		// Strings are shared with the source, which is harmless as they are immutable;
		// labelposition is left as it was.
		sEventTitle = copy.sEventTitle;
		sEventText = copy.sEventText;
		sGroup = copy.sGroup;
		sVisualGroup = copy.sVisualGroup;
		iPrecision = copy.iPrecision;
		iEventPosX = copy.iEventPosX;
		iEventPosY = copy.iEventPosY;
		flat = copy.flat;
		flong = copy.flong;
		sLocationPrecision = copy.sLocationPrecision;
		fAbstandinJahre_Darstellung = copy.fAbstandinJahre_Darstellung;
		// A new HistoryDate built from year, month and day, so later changes to either event's
		// date object don't reach the other.
		eventDate=new HistoryDate(copy.getEventDate().getYear(),copy.getEventDate().getMonth(),copy.getEventDate().getDay());
		sWikiid = copy.sWikiid;
		sPhase = copy.sPhase;
		sCategory = copy.sCategory;
		iType = copy.iType;
		sImage = copy.sImage;
		rowid = copy.rowid;
		iDisplayed = copy.iDisplayed;
		iDisplayRow = copy.iDisplayRow;
		iPointtoRow = copy.iPointtoRow;
		bclickable=copy.bclickable;
		bShowPictureonMap=copy.bShowPictureonMap;
	}

	public float getiEventPosX()
	{
		return iEventPosX;
	}

	public void setiEventPosX(float iEventPosX)
	{
		this.iEventPosX = iEventPosX;
	}

	public float getiEventPosY()
	{
		return iEventPosY;
	}

	public void setiEventPosY(float iEventPosY)
	{
		this.iEventPosY = iEventPosY;
	}

	public String getsLocationPrecision()
	{
		return sLocationPrecision;
	}

	public void setsLocationPrecision(String sLocationPrecision)
	{
		this.sLocationPrecision = sLocationPrecision;
	}

	public float getFlat()
	{
		return flat;
	}

	public void setFlat(float flat)
	{
		this.flat = flat;
	}

	public float getFlong()
	{
		return flong;
	}

	public void setFlong(float flong)
	{
		this.flong = flong;
	}

	public int getiPrecision()
	{
		return iPrecision;
	}

	public void setiPrecision(int iPrecision)
	{
		this.iPrecision = iPrecision;
	}

	public String getsVisualGroup()
	{
		return sVisualGroup;
	}

	public void setsVisualGroup(String sVisualGroup)
	{
		this.sVisualGroup = sVisualGroup;
	}

	public boolean isBclickable() {
		return bclickable;
	}

	public void setBclickable(boolean bclickable) {
		this.bclickable = bclickable;
	}

	public void setsGroup(String sGroup)
	{
		this.sGroup = sGroup;
	}

	public void setsCategory(String sCategory)
	{
		this.sCategory = sCategory;
	}

	public String getsPhase()
	{
		return sPhase;
	}

	public void setsPhase(String sPhase)
	{
		this.sPhase = sPhase;
	}

	public int getiDisplayed()
	{
		return iDisplayed;
	}

	public void setiDisplayed(int iDisplayed)
	{
		this.iDisplayed = iDisplayed;
	}

	public int getiType()
	{
		return iType;
	}

	public void setiType(int iType)
	{
		this.iType = iType;
	}

	public String getsWikiid()
	{
		return sWikiid;
	}

	public void setsWikiid(String sWikiid)
	{
		this.sWikiid = sWikiid;
	}

	public int getiDisplayRow()
	{
		return iDisplayRow;
	}

	public void setiDisplayRow(int iDisplayRow)
	{
		this.iDisplayRow = iDisplayRow;
	}

	public long getRowid()
	{
		return rowid;
	}

	public void setRowid(long rowid)
	{
		this.rowid = rowid;
	}

	public String getsEventTitle()
	{
		return sEventTitle;
	}

	public void setsEventTitle(String sEventTitle)
	{
		this.sEventTitle = sEventTitle;
	}

	public String getsImage()
	{
		return sImage;
	}

	public void setsImage(String sImage)
	{
		this.sImage = sImage;
	}

	public LabelPosition getLabelposition()
	{
		return labelposition;
	}

	public void setLabelposition(LabelPosition labelposition)
	{
		this.labelposition = labelposition;
	}
	/**
	 * Returns 0 for equal dates, 1 when this date is later and -1 otherwise; e.g. an event in 1800
	 * against one in 1900 gives -1. Only the date counts, so two different events on one day
	 * compare as equal, which matters when sorting or keeping them in a sorted set.
	 */
	@Override
	public int compareTo(Event another) {
		if (this.eventDate.isEqual(another.getEventDate())) return(0);
		if (this.eventDate.isGreaterThen(another.getEventDate())) return(1);
		return(-1);
	}
	public boolean isLessThen(Event another)
	{
		return (this.compareTo(another) < 0);
	}
	public boolean isGreaterThen(Event another)
	{
		return (this.compareTo(another) > 0);
	}
	public boolean isEqual(Event another)
	{
		return (this.compareTo(another)==0);
	}
	/**
	 * Calls compareTo up to twice; the result equals compareTo(another) <= 0.
	 */
	public boolean isLessEqualThen(Event another)
	{
		return (this.compareTo(another)<0 ||this.compareTo(another)==0 );
	}
	/**
	 * Likewise equals compareTo(another) >= 0.
	 */
	public boolean isGreaterEqualThen(Event another)
	{
		return (this.compareTo(another)>0 ||this.compareTo(another)==0 );
	}	
	/**
	 * The IEventPhase accessors read the same fields as the plain getters, so either path returns
	 * the same values.
	 */
	@Override
	public String getTitle() 
	{
		return sEventTitle;
	}
	@Override
	public String getWikiId()
	{
		return sWikiid;
	}
	@Override
	public String getImageName() {
		return sImage;
	}
	@Override
	public boolean isClickable() {
		return isBclickable();
	}
}
