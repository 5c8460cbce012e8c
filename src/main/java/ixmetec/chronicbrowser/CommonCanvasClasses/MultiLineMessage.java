/*
 * Wraps a string into lines that fit a maximum pixel width and draws them centered, one under
 * another, on a canvas. reset rebuilds the Paint and the lines, measuring each word with that
 * Paint. draw reuses the Paint, whose text size the last measurement left at the font size, so
 * reset must run before draw.
 */
package ixmetec.chronicbrowser.CommonCanvasClasses;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiLineMessage {
	
	String completeString = ""; 
	List<String> zeilen = new ArrayList<String>();
	Paint paint;

	public MultiLineMessage (String sString, float fFontSize, float fMaxWith){
		reset(sString, fFontSize, fMaxWith);
	}
	
	
	public void reset(String sString, float fFontSize, float fMaxWith){
 		paint = new Paint();
		zeilen.clear();
		String sLine = "";
		List<String> wordList = Arrays.asList(sString.split(" "));
		
		int currentLineSize = 0; 

		// wrap words into lines no wider than fMaxWith
		for (String currentWord : wordList)  {
			// A trailing placeholder, standing in for the following space, makes the word gap count in
			// the measured width.
			String sTempString = currentWord + "_";
			int wordSize = getTextWidth(sTempString, fFontSize); 
			currentLineSize += wordSize;
			// Example with fMaxWith 100 and three words measuring 40 each: the total goes 40, 80,
			// then 120, so the third word opens a new line and the total restarts at 40. If the
			// first word alone is too wide, the empty pending line is added before it.
			if (currentLineSize > fMaxWith) {
				zeilen.add(sLine);
				sLine = currentWord + " ";
				currentLineSize = wordSize;
			}
			else {
				sLine += currentWord + " ";
			}
		}
		zeilen.add(sLine);
		
	}
	
	public void draw(Canvas canvas, int iColor, float fx, float fy) {
		paint.setColor(iColor);
		paint.setAlpha(200);
		paint.setTextAlign(Paint.Align.CENTER);
		for (String string: zeilen ) {
			canvas.drawText(string, fx, fy, paint);
			// ascent is negative, so this adds the full line height.
			fy += paint.descent()-paint.ascent();
		}
	}
	
	private int getTextWidth(String text, float fFontSize) {
		paint.setTextSize(fFontSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int width = bounds.width();
		
		return width;
	}


}
