/*
 * Holds one timeline marker: a year and the minimum and maximum zoom spans valid there.
 * ZoomHandler reads the fields directly. The constructor takes the minimum before the maximum.
 */
package ixmetec.chronicbrowser;

public class Zoommarker {
	int iYear = 0;
	int iMaxZoom  = 180;
	int iMinZoom = 10;
	public int getiYear() {
		return iYear;
	}
	public void setiYear(int iYear) {
		this.iYear = iYear;
	}
	public Zoommarker(int iYear, int iMinZoom, int iMaxZoom) {
		this.iYear = iYear;
		this.iMaxZoom = iMaxZoom;
		this.iMinZoom = iMinZoom;
	}
	public int getiMaxZoom() {
		return iMaxZoom;
	}
	public void setiMaxZoom(int iMaxZoom) {
		this.iMaxZoom = iMaxZoom;
	}
	public int getiMinZoom() {
		return iMinZoom;
	}
	public void setiMinZoom(int iMinZoom) {
		this.iMinZoom = iMinZoom;
	}
}
