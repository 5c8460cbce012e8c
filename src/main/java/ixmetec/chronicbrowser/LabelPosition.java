package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Where the label box of an event or a site sits on the map, in pixels relative to its point,
 * with the text size, the leader line and the line breaks of the text.
 */
public class LabelPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	private float fTextsizeinPixel = 0;
	private float fKastenWidth = 0;
	private float fKastenHeight = 0;
	private float fXKastenMitte = 0;
	private float fYKastenMitte = 0;
	private float fLineToX = 0;
	private float fLineToY = 0;
	private String sLineToPos = "";
	private boolean bdefinitivset = false;
	private ArrayList<Integer> alTextDelimiter = new ArrayList<Integer>();

	public float getfTextsizeinPixel() {
		return fTextsizeinPixel;
	}

	public void setfTextsizeinPixel(float fTextsizeinPixel) {
		this.fTextsizeinPixel = fTextsizeinPixel;
	}

	public float getfKastenWidth() {
		return fKastenWidth;
	}

	public void setfKastenWidth(float fKastenWidth) {
		this.fKastenWidth = fKastenWidth;
	}

	public float getfKastenHeight() {
		return fKastenHeight;
	}

	public void setfKastenHeight(float fKastenHeight) {
		this.fKastenHeight = fKastenHeight;
	}

	public float getfXKastenMitte() {
		return fXKastenMitte;
	}

	public void setfXKastenMitte(float fXKastenMitte) {
		this.fXKastenMitte = fXKastenMitte;
	}

	public float getfYKastenMitte() {
		return fYKastenMitte;
	}

	public void setfYKastenMitte(float fYKastenMitte) {
		this.fYKastenMitte = fYKastenMitte;
	}

	public float getfLineToX() {
		return fLineToX;
	}

	public void setfLineToX(float fLineToX) {
		this.fLineToX = fLineToX;
	}

	public float getfLineToY() {
		return fLineToY;
	}

	public void setfLineToY(float fLineToY) {
		this.fLineToY = fLineToY;
	}

	public String getsLineToPos() {
		return sLineToPos;
	}

	public void setsLineToPos(String sLineToPos) {
		this.sLineToPos = sLineToPos;
	}

	public void setBdefinitivset(boolean bdefinitivset) {
		this.bdefinitivset = bdefinitivset;
	}

	/**
	 * Positions in the text where a line break goes; the caller fills the list.
	 */
	public ArrayList<Integer> getAlTextDelimiter() {
		return alTextDelimiter;
	}
}
