package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Die Legende der Karte: die Namen der gezeigten Texte untereinander, ab x/y in Bildschirmpixeln.
 */
public class MapLegend {

	int iX;
	int iY;
	Paint paint;
	float fTextSize = 10;
	ArrayList<String> alLabels = new ArrayList<String>();
	ArrayList<Integer> alAlpha = new ArrayList<Integer>();

	public MapLegend(int iX, int iY, Paint paint) {
		this.iX = iX;
		this.iY = iY;
		this.paint = paint;
	}

	public void setfTextSize(float fTextSize) {
		this.fTextSize = fTextSize;
	}

	public void addLabel(String sLabel, int iAlpha) {
		alLabels.add(sLabel);
		alAlpha.add(iAlpha);
	}

	public void clear() {
		alLabels.clear();
		alAlpha.clear();
	}

	/**
	 * One line per label, each one text size below the one before.
	 */
	public void draw(Canvas canvas) {
		paint.setTextSize(fTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < alLabels.size(); i++) {
			paint.setAlpha(alAlpha.get(i));
			canvas.drawText(alLabels.get(i), iX, iY + i * fTextSize, paint);
		}
	}
}
