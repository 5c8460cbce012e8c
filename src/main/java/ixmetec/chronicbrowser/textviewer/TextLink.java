/*
 * Holds one link found in a text as plain mutable fields with no logic of its own: each string
 * starts as "", both positions at 0 and the article flag at false, so a value that was never set
 * reads as empty rather than null. Callers fill it through the setters and read it back through
 * the getters.
 */
package ixmetec.chronicbrowser.textviewer;

/**
 * A "[[value|anzeige]]" link found in a text: what it shows, where it points, the part between
 * the brackets and the positions of "[[" and "]]", and what is known of the linked article.
 */
public class TextLink {

	private String sLinkAnzeige = "";
	private String sLinkValue = "";
	private String sAusschnitt = "";
	/**
	 * The start and end positions keep whatever the setters get; nothing here checks that the
	 * start lies before the end or inside the text.
	 */
	private int iAuschnittanfang = 0;
	private int iAusschnittende = 0;
	private String sImage = "";
	private String sImageWikiId = "";
	/**
	 * Stays false until a caller sets it; the class never looks up the article itself.
	 */
	private boolean bChronicaArticelvorhanden = false;

	public String getLinkAnzeige() {
		return sLinkAnzeige;
	}

	public void setLinkAnzeige(String sLinkAnzeige) {
		this.sLinkAnzeige = sLinkAnzeige;
	}

	public String getLinkValue() {
		return sLinkValue;
	}

	public void setLinkValue(String sLinkValue) {
		this.sLinkValue = sLinkValue;
	}

	public String getAusschnitt() {
		return sAusschnitt;
	}

	public void setAusschnitt(String sAusschnitt) {
		this.sAusschnitt = sAusschnitt;
	}

	public int getAuschnittanfang() {
		return iAuschnittanfang;
	}

	public void setAuschnittanfang(int iAuschnittanfang) {
		this.iAuschnittanfang = iAuschnittanfang;
	}

	public int getAusschnittende() {
		return iAusschnittende;
	}

	public void setAusschnittende(int iAusschnittende) {
		this.iAusschnittende = iAusschnittende;
	}

	public void setsImage(String sImage) {
		this.sImage = sImage;
	}

	public String getImageWikiId() {
		return sImageWikiId;
	}

	public void setImageWikiId(String sImageWikiId) {
		this.sImageWikiId = sImageWikiId;
	}

	public boolean isbChronicaArticelvorhanden() {
		return bChronicaArticelvorhanden;
	}

	public void setbChronicaArticelvorhanden(boolean bChronicaArticelvorhanden) {
		this.bChronicaArticelvorhanden = bChronicaArticelvorhanden;
	}
}
