package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * One text on the map: a label at x/y (centre xcenter/ycenter), or a text along a path. The path
 * type T is the android Path the text is drawn on.
 */
public class Ctext<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	String sID;
	String sText = "";
	/**
	 * -16777216 is opaque black.
	 */
	int iColor = -16777216;
	float fTextsize = 10;
	float x = 0;
	float y = 0;
	float xcenter = 0;
	float ycenter = 0;
	/**
	 * The scale drawText last applied to the path; 0 means unscaled.
	 */
	float fActualScale = 0;
	/**
	 * The path the text follows, null for a plain label.
	 */
	CustomPath textpath = null;

	/**
	 * The android path of a text along a path, null for a plain label.
	 */
	@SuppressWarnings("unchecked")
	public T getPath() {
		return (textpath == null) ? null : (T) textpath.androidpath;
	}

	public int getiColor() {
		return iColor;
	}

	public float getfTextsize() {
		return fTextsize;
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getXcenter() {
		return xcenter;
	}

	public void setXcenter(float xcenter) {
		this.xcenter = xcenter;
	}

	public float getYcenter() {
		return ycenter;
	}

	public void setYcenter(float ycenter) {
		this.ycenter = ycenter;
	}

	public float getActualScale() {
		return fActualScale;
	}

	public void setActualScale(float fActualScale) {
		this.fActualScale = fActualScale;
	}

	public String getsID() {
		return sID;
	}
}
