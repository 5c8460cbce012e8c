package ixmetec.chronicbrowser.textviewer;

/**
 * Kind of text; the id is the "texttype" value the text viewer gets and sends on ("0" phase,
 * "1" event, "2" overview of a year or month).
 */
public enum TextType {
	PHASETEXT("0"), EVENTTEXT("1"), SUMMARY("2");

	private final String sId;

	TextType(String sId) {
		this.sId = sId;
	}

	public String getId() {
		return sId;
	}
}
