/*
 * Pairs a bitmap with a string identifier and a row number.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;

class Holder {
	String sIdent = "";
	int irow = 0;
	Bitmap theBitmap;

	public Bitmap getBitmap() {
		return theBitmap;
	}

	public void setBitmap(Bitmap theBitmap) {
		this.theBitmap = theBitmap;
	}
}
