/*
 * Holds one map site: its names, geographic and screen coordinates, a label position code, type,
 * symbol, year range and visibility. setLabelpositionProperties measures the label text with a
 * caller's Paint and stores the text size, the text box size and the offset of the label from the
 * symbol in a LabelPosition, creating it on first use. There are nine known position codes; any
 * other code, including an empty one, gets the same offsets as "mr".
 */
package ixmetec.chronicbrowser;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

class Csite  {

	String sSitename = "" ;
	float flong = 0f;
	float flat = 0f;
	float fx = 0f ;
	float fy = 0f ;
	
	String sLabelPos = "";
	String sType = "";
	String sHistoricName = "";
	String sSymbol = "" ;
	
	int iYearfrom = 0;
	int iYearto = 0;
	
	/**
	 * Defaults to 2 until setFvisibility changes it.
	 */
	float fvisibility = 2.0f;  // default 2
	
	/**
	 * Null until setLabelposition or setLabelpositionProperties assigns it.
	 */
	LabelPosition labelposition;
	
	

	public LabelPosition getLabelposition() {
		return labelposition;
	}
	
	

	public void setLabelposition(LabelPosition labelposition) {
		
		this.labelposition = labelposition;
	}
	
	
	/**
	 * Side effects: the text size of textPaint is changed and textBounds is overwritten, so
	 * callers can reuse one Paint and one Rect across sites. Negative y offsets place the label
	 * above the symbol, because canvas y grows downward.
	 */
	public void setLabelpositionProperties (float fTextSizeInPixel, Paint textPaint , boolean bHistoricName, Rect textBounds) {
		
		if (sHistoricName.contains("Tyros")) {
			
			Log.v("DEBUG Tyros" , "pos : " + this.sLabelPos + " fTextSizeInPixel : " + fTextSizeInPixel);
		}
	
		
		
		// Created on first use, so later calls update the same object.
		if (this.labelposition == null) {
			
			this.labelposition = new LabelPosition();
			
			
		}
		
		String sSitenametocheck = sSitename ;
		// The historic name is measured only when the flag is set and the name is non-empty;
		// otherwise sSitename is used.
		if (bHistoricName) {
			if (!(sHistoricName.equals(""))) 	sSitenametocheck = sHistoricName ;
		}
		
		 // Set the font size in pixels
        textPaint.setTextSize(fTextSizeInPixel);

        // measure the bounds of the label text
        textPaint.getTextBounds(sSitenametocheck, 0, (sSitenametocheck).length(), textBounds);
        
        // getTextBounds gives the tight pixel box of the glyphs, so the height depends on the
        // actual letters, not only on the text size.
        float fKastenWidth = textBounds.width() ;  
		float fKastenHeight  = textBounds.height() ;
		
		this.labelposition.setfTextsizeinPixel(fTextSizeInPixel);
		this.labelposition.setfKastenWidth(fKastenWidth);
		this.labelposition.setfKastenHeight(fKastenHeight) ;
		
		// Example: a text size of 20 px gives a 10 px gap.
		float fspace4text = fTextSizeInPixel / 2f  ;  // space between sitesymbol and text
		
		
		if (this.sLabelPos.equals("lo")) {
			// Example with width 80, height 20 and text size 20: x = -40 - 10 = -50 and y = -15.
			this.labelposition.setfXKastenMitte( -(fKastenWidth / 2f) - fspace4text );
			this.labelposition.setfYKastenMitte(-(fKastenHeight * 0.75f)) ;
		
		} else if (this.sLabelPos.equals("o")) {
			this.labelposition.setfXKastenMitte(0) ;
			this.labelposition.setfYKastenMitte(-(fKastenHeight * 0.75f)) ;
		
		} else if (this.sLabelPos.equals("ro")) {
			this.labelposition.setfXKastenMitte(fKastenWidth / 2f + fspace4text) ;
			this.labelposition.setfYKastenMitte(-(fKastenHeight * 0.75f)) ;
		
		} else if (this.sLabelPos.equals("ml")) {
			this.labelposition.setfXKastenMitte(-(fKastenWidth / 2f) - fspace4text) ;
			this.labelposition.setfYKastenMitte(fKastenHeight / 2f) ;
		
		} else if (this.sLabelPos.equals("m")) {
			// The box is centred on the symbol.
			this.labelposition.setfXKastenMitte(0) ;
			this.labelposition.setfYKastenMitte( 0f) ;
		
		} else if (this.sLabelPos.equals("mr")) {
			this.labelposition.setfXKastenMitte(fKastenWidth / 2f + fspace4text) ;
			this.labelposition.setfYKastenMitte( fKastenHeight / 2f ) ;
		
		} else if (this.sLabelPos.equals("lu")) {
			this.labelposition.setfXKastenMitte(-(fKastenWidth / 2f) - fspace4text) ;
			// Example with height 20: y = 10 + 15 = 25, below the symbol.
			this.labelposition.setfYKastenMitte((fKastenHeight / 2f + fKastenHeight * 0.75f)) ;
		
		} else if (this.sLabelPos.equals("u")) {
			this.labelposition.setfXKastenMitte(0) ;
			this.labelposition.setfYKastenMitte((fKastenHeight / 2f + fKastenHeight * 0.75f)) ;
		
		} else if (this.sLabelPos.equals("ru")) {
			this.labelposition.setfXKastenMitte(fKastenWidth / 2f + fspace4text) ;
			this.labelposition.setfYKastenMitte((fKastenHeight / 2f + fKastenHeight * 0.75f)) ;
		
		} else {
			// The fallback for unknown or empty codes, with the same offsets as "mr".
			this.labelposition.setfXKastenMitte(fKastenWidth / 2f + fspace4text) ;
			this.labelposition.setfYKastenMitte( fKastenHeight / 2f ) ;
		
		}
		
		
	}


	public String getsLabelPos() {
		return sLabelPos;
	}
	
	public void setsLabelPos(String sLabelPos) {
		this.sLabelPos = sLabelPos;
	}
	public String getsType() {
		return sType;
	}
	public void setsType(String sType) {
		this.sType = sType;
	}
	public String getsHistoricName() {
		return sHistoricName;
	}
	public void setsHistoricName(String sHistoricName) {
		this.sHistoricName = sHistoricName;
	}
	public float getFx() {
		return fx;
	}
	public void setFx(float fx) {
		this.fx = fx;
	}
	public float getFy() {
		return fy;
	}
	public void setFy(float fy) {
		this.fy = fy;
	}
	public float getFvisibility() {
		return fvisibility;
	}
	public void setFvisibility(float fvisibility) {
		this.fvisibility = fvisibility;
	}
	public String getsSitename() {
		return sSitename;
	}
	public void setsSitename(String sSitename) {
		this.sSitename = sSitename;
	}
	public float getFlong() {
		return flong;
	}
	public void setFlong(float flong) {
		this.flong = flong;
	}
	public float getFlat() {
		return flat;
	}
	public void setFlat(float flat) {
		this.flat = flat;
	}
	public String getsSymbol() {
		return sSymbol;
	}
	public void setsSymbol(String sSymbol) {
		this.sSymbol = sSymbol;
	}
	public int getiYearfrom() {
		return iYearfrom;
	}
	public void setiYearfrom(int iYearfrom) {
		this.iYearfrom = iYearfrom;
	}
	public int getiYearto() {
		return iYearto;
	}
	public void setiYearto(int iYearto) {
		this.iYearto = iYearto;
	}

	
}
