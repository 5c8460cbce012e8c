package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The paths and texts of one theme for a range of years, with the bounds of the rows read. Stored
 * in thememapcache in the ChronicaBuffer format.
 */
public class ThemeCache<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<Cpath<T>> alPathes = new ArrayList<Cpath<T>>();
	public ArrayList<Ctext<T>> alTexts = new ArrayList<Ctext<T>>();

	int iminX;
	int iminY;
	int imaxX;
	int imaxY;
	int iYearFrom;
	int iYearTo;

	public ArrayList<Cpath<T>> getAlPathes() {
		return alPathes;
	}

	public ArrayList<Ctext<T>> getAlTexts() {
		return alTexts;
	}

	public int getIminX() {
		return iminX;
	}

	public void setIminX(int iminX) {
		this.iminX = iminX;
	}

	public int getIminY() {
		return iminY;
	}

	public void setIminY(int iminY) {
		this.iminY = iminY;
	}

	public int getImaxX() {
		return imaxX;
	}

	public void setImaxX(int imaxX) {
		this.imaxX = imaxX;
	}

	public int getImaxY() {
		return imaxY;
	}

	public void setImaxY(int imaxY) {
		this.imaxY = imaxY;
	}

	public void setiYearFrom(int iYearFrom) {
		this.iYearFrom = iYearFrom;
	}

	public void setiYearTo(int iYearTo) {
		this.iYearTo = iYearTo;
	}
}
