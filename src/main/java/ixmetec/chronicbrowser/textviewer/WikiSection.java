package ixmetec.chronicbrowser.textviewer;

/**
 * One section of a text as read from table wikitexts: its wiki text, level, name and sortorder,
 * and the HTML made from it once it is formatted ("" until then).
 */
public class WikiSection {

	private String sWikitext = "";
	private int iLevel = 0;
	private String sSectionName = "";
	private int iSectionNumber = 0;
	private String sWikiid = "";
	private String sFormattedText = "";

	public String getWikitext() {
		return sWikitext;
	}

	public void setWikitext(String sWikitext) {
		this.sWikitext = sWikitext;
	}

	public int getLevel() {
		return iLevel;
	}

	public void setLevel(int iLevel) {
		this.iLevel = iLevel;
	}

	public String getSectionName() {
		return sSectionName;
	}

	public void setSectionName(String sSectionName) {
		this.sSectionName = sSectionName;
	}

	public int getSectionNumber() {
		return iSectionNumber;
	}

	public void setSectionNumber(int iSectionNumber) {
		this.iSectionNumber = iSectionNumber;
	}

	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}

	public String getFormattedText() {
		return sFormattedText;
	}

	public void setFormattedText(String sFormattedText) {
		this.sFormattedText = sFormattedText;
	}
}
