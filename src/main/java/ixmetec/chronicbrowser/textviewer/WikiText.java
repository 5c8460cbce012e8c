package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * A text with its sections and the section shown (index into the section list, 0 at first).
 */
public class WikiText {

	private String sWikiid = "";
	private String sTitle = "";
	private TextType textType;
	private List<WikiSection> alWikisections = new ArrayList<WikiSection>();
	private int iSelectedSection = 0;

	public String getWikiid() {
		return sWikiid;
	}

	public void setWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}

	public String getTitle() {
		return sTitle;
	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public TextType getTextType() {
		return textType;
	}

	public void setTextType(TextType textType) {
		this.textType = textType;
	}

	public void addSection(WikiSection section) {
		alWikisections.add(section);
	}

	public List<WikiSection> getWikisections() {
		return alWikisections;
	}

	public WikiSection getSection(int iIndex) {
		return alWikisections.get(iIndex);
	}

	public String getSectionName(int iIndex) {
		return getSection(iIndex).getSectionName();
	}

	public int sectionSize() {
		return alWikisections.size();
	}

	public int getSelectedSection() {
		return iSelectedSection;
	}

	public int getSelectedSectionIndex() {
		return iSelectedSection;
	}

	public void setSelectedSection(int iSelectedSection) {
		this.iSelectedSection = iSelectedSection;
	}

	public boolean isEmpty() {
		return alWikisections.isEmpty();
	}

	/**
	 * Read from the section texts: the first section with wiki markup ("==", "{{", "'''") makes
	 * OLD_WIKITAGS, the first with HTML paragraphs or headings ("<p>", "<h2") NEW_HTMLSTYLE.
	 */
	public WikiTextVersionType getTextVersionType() {
		for (WikiSection section : alWikisections) {
			String sText = section.getWikitext();
			if (sText.contains("==") || sText.contains("{{") || sText.contains("'''")) {
				return WikiTextVersionType.OLD_WIKITAGS;
			}
			if (sText.contains("<p>") || sText.contains("<h2")) {
				return WikiTextVersionType.NEW_HTMLSTYLE;
			}
		}
		return WikiTextVersionType.NOT_RECOGNIZED;
	}
}
