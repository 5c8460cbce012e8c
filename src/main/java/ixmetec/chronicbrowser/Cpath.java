/*
 * Holds the geometry and string-coded style values of one drawn path, with defaults for every
 * field: opacity 255, fill "notdefined", an empty pattern path and empty style strings.
 */
package ixmetec.chronicbrowser;

import android.graphics.BitmapShader;

import java.io.Serializable;

/**
 * Plain value holder for one drawable path and its style settings, set and read through the
 * accessors below. The path is kept as a CustomPath, so the object can be serialised; its android
 * Path is built after loading (ChronicaBuffer.convertToAndroidPath).
 */
public class Cpath<T> implements Serializable{

	/**
	 * Fixed stream version, so stored objects stay readable after recompiling as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	String SID;   
	String sFadein = "" ; 
	String sFadeout = "" ; 
	String sText = "" ;
	String sShader = "" ;
	String sBlur = "" ;
	String sPattern = "";
	/**
	 * Defaults to 255; callers set another value through setiOpacity.
	 */
	int iOpacity = 255;
	BitmapShader bitmapshader = null;
	int iTextoffset = 0 ;
	/**
	 * Created with the object, so getPath never returns null unless a caller replaces the field
	 * directly.
	 */
	CustomPath path = new CustomPath();
	/**
	 * Second path for a pattern fill; never null, empty when the shape has none.
	 */
	CustomPath pathpattern = new CustomPath();
	boolean bclosed = false;
	/**
	 * Starts as "notdefined" rather than empty, so an unset fill can be told apart from a fill set
	 * to an empty string.
	 */
	String sFill = "notdefined" ;
	String sStyle = "";
	String sStroke = "" ;
	String sStrokewidth = "" ;



	/**
	 * Returns the held object itself, not a copy, so changes made through it change this Cpath.
	 */
	public CustomPath getPath() {
		return path;
	}



	/**
	 * Like getPath, this hands out the live object.
	 */
	public CustomPath getPathpattern() {
		return pathpattern;
	}



	public int getiOpacity() {
		return iOpacity;
	}



	public void setiOpacity(int iOpacity) {
		this.iOpacity = iOpacity;
	}



	public BitmapShader getBitmapshader() {
		return bitmapshader;
	}



	public void setBitmapshader(BitmapShader bitmapshader) {
		this.bitmapshader = bitmapshader;
	}



	public String getsPattern() {
		return sPattern;
	}



	public void setsPattern(String sPattern) {
		this.sPattern = sPattern;
	}



	public String getsBlur() {
		return sBlur;
	}



	public void setsBlur(String sBlur) {
		this.sBlur = sBlur;
	}



	public int getiTextoffset() {
		return iTextoffset;
	}



	public void setiTextoffset(int iTextoffset) {
		this.iTextoffset = iTextoffset;
	}



	public String getsShader() {
		return sShader;
	}



	public void setsShader(String sShader) {
		this.sShader = sShader;
	}



	public String getsFadein() {
		return sFadein;
	}



	public void setsFadein(String sFadein) {
		this.sFadein = sFadein;
	}



	public String getsFadeout() {
		return sFadeout;
	}



	public void setsFadeout(String sFadeout) {
		this.sFadeout = sFadeout;
	}



	public String getsText() {
		return sText;
	}



	public void setsText(String sText) {
		this.sText = sText;
	}



	public boolean isBclosed() {
		return bclosed;
	}



	public void setBclosed(boolean bclosed) {
		this.bclosed = bclosed;
	}



	public String getsFill() {
		return sFill;
	}



	public void setsFill(String sFill) {
		this.sFill = sFill;
	}



	public String getsStroke() {
		return sStroke;
	}



	public void setsStroke(String sStroke) {
		this.sStroke = sStroke;
	}



	public String getsStrokewidth() {
		return sStrokewidth;
	}



	public void setsStrokewidth(String sStrokewidth) {
		this.sStrokewidth = sStrokewidth;
	}



	public String getSID() {
		return SID;
	}



	public void setSID(String sID) {
		SID = sID;
	}



	public String getsStyle() {
		return sStyle;
	}



	public void setsStyle(String sStyle) {
		this.sStyle = sStyle;
	}


}
