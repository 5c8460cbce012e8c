/*
 * Holds screen-dependent size settings in static fields and provides small helpers for map labels.
 * setFpixelperinch derives iPixelperCm from the display density, and setminimalSizesinPixel reads
 * it, so it must run first. From iPixelperCm and the screen size, setminimalSizesinPixel sets the
 * minimal pixel sizes. getSiteTextSize scales the minimal text size by the MapManager scale, and
 * setAllSiteLabels passes that one size to every map site. The string helpers compact country
 * names for a title, and isValidLocation rejects two sentinel coordinate pairs.
 */
package ixmetec.chronicbrowser;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import ixmetec.library.Layouts;

public class WorldMapHelper {
	
	/**
	 * Stays at 10 until setminimalSizesinPixel overwrites it from iPixelperCm.
	 */
	private static float minimalTextSizeinPixel = 10;
	static float minimalTextSizeinPixelforCountrylabels = 10;
	static float finchpercm;
	 static int iBreitekleinesDatumoben;
	 static float fTextsizeDatumanzeigeganzoben;

	static float minimalTextSizeCountrylabelsinCM = (float) 0.3;
	static float minimalTextSizeEventTextinCM = (float) 0.15;
	static float minimalTextSizeRoutelabelsinCM = (float) 0.1; 
	 static float minimalPictureSizeEventinCM = (float) 0.5;

	static float minimalAbstandEventText2LocationinCM = 0.5F;

	 /**
	  * Set only by setFpixelperinch; it stays 0 until that runs, which makes every size derived
	  * from it 0.
	  */
	 static int iPixelperCm;
	 static float fpixelperinch;

	private WorldMapHelper() {
		// do nothing
	}
	public static void setAllSiteLabels(Paint p, boolean bShow) {
		
		 Layouts layout = Layouts.getInstance();
		 
		MapManager mapmanager = MapManager.getInstance();
		
		double dinches = layout.getScreenInches();
		
		// One size is computed for all sites, and each site gets its own new Rect.
		float f = getSiteTextSize( dinches);
		
		for (int i = 0; i < mapmanager.alMapSites.size(); i++) {
			
			Csite ms = mapmanager.alMapSites.get(i);
				
			Rect rect = new Rect();
			ms.setLabelpositionProperties(f, p, bShow, rect);
			
			
		}
		
		
	
		
	}
	public static float getSiteTextSize(double screeninches) {

		float f;
		MapManager mapmanager = MapManager.getInstance();
		// At scale 1 or below the minimal size is used unchanged.
		if (mapmanager.getScalex() <= 1) {
			 f = minimalTextSizeinPixel;
			
		}else {
			// Example with size 10, scale 2 and a 6-inch screen: 10 / 2.2 gives about 4.55, then
			// 4.55 + 1 × 4.55 × 0.15 gives about 5.23.
			f = minimalTextSizeinPixel / (1.1F * mapmanager.getScalex());
			if (screeninches< 5.5){
				f = f+ (mapmanager.getScalex()-1)*f*0.05F;
			}else {
			f = f+ (mapmanager.getScalex()-1)*f*0.15F;
			}
			
		}
		
		return f;
	}
	public static float getMinimalTextSizeinPixel() {
		return minimalTextSizeinPixel;
	}
	public static void setMinimalTextSizeinPixel(float minimalTextSizeinPixel) {
		WorldMapHelper.minimalTextSizeinPixel = minimalTextSizeinPixel;
	}
	
	// nach BErechnen der
		// Pixel pro Zentimeter müssen nun die dynamischen Webgroessen nochmal neu
		// errechnet werden
		public static void setminimalSizesinPixel() {
			
			Layouts layout =  Layouts.getInstance();
	
			 double dScreeninches = layout.getScreenInches();
			 
				Log.v("CheckValue","screenInches : "+dScreeninches );

			if (dScreeninches < 5.0) {

				// Example at 126 px/cm with a 6-inch screen: the middle branch applies, giving 126
				// × 0.12 = 15.12 px for text and 126 × 0.18 = 22.68 px for country labels.
				minimalTextSizeinPixel = iPixelperCm
						* (float) 0.15;
				minimalTextSizeCountrylabelsinCM = (float) 0.17;
				minimalTextSizeinPixelforCountrylabels = iPixelperCm
						* minimalTextSizeCountrylabelsinCM;
				minimalTextSizeEventTextinCM = (float) 0.1;
				minimalPictureSizeEventinCM = (float) 1.2;

			} else if (dScreeninches <= 7.1) {
				minimalTextSizeinPixel = iPixelperCm * (float) 0.12;
				minimalTextSizeCountrylabelsinCM = (float) 0.18;
				minimalTextSizeinPixelforCountrylabels = iPixelperCm
						* minimalTextSizeCountrylabelsinCM;
				minimalTextSizeEventTextinCM =  (float) 0.12;
				minimalPictureSizeEventinCM = (float) 1.7;

			} else {	

				minimalTextSizeinPixel = iPixelperCm
						* (float) 0.16;
			 
				
				minimalTextSizeCountrylabelsinCM = (float) 0.26;
				minimalTextSizeinPixelforCountrylabels = iPixelperCm
						* minimalTextSizeCountrylabelsinCM;
				minimalTextSizeEventTextinCM = (float) 0.15;
				minimalPictureSizeEventinCM = (float) 2.0;

			}
			
			Log.v("DEBUG PictureSize","fminimalPictureSizeEventinCM : "+minimalPictureSizeEventinCM);
			fTextsizeDatumanzeigeganzoben=(float) (iPixelperCm*0.4);
			Paint dateinformation = new Paint();
			dateinformation.setTextSize(fTextsizeDatumanzeigeganzoben);

			Rect bounds = new Rect();
			// Measures only the first 12 characters of the sample, i.e. the length of " XX-XX-XXXX
			// ".
			dateinformation.getTextBounds("- XX-XX-XXXX -", 0, " XX-XX-XXXX ".length(), bounds);

			int height = bounds.height();

			int width = bounds.width();
			iBreitekleinesDatumoben=width;
			

		}
		/**
		 * setzt die Pixelauflösung auf dem aktuellen Bildschirm
		 */
		public static void setFpixelperinch() {
	
			Layouts layout = Layouts.getInstance();
			fpixelperinch = layout.getfDensityDpi();
			
			finchpercm = 0.393700787f;
			// The +0.5 rounds to the nearest pixel: at 320 dpi, 320 × 0.3937 = 125.98, which
			// becomes 126.
			iPixelperCm = (int) ((fpixelperinch * finchpercm) + 0.5);
						
		}

		/**
		 * ersetzt mehrfach doppelte Leerzeichen durch einfache
		 * 
		 * @param sLandNiceFormatiert
		 * @return
		 */
		public static String removeDoubleSpaces(String sLandNiceFormatiert) {
			// Each pass roughly halves every run of spaces, so four passes bring runs of up to 16
			// spaces down to one (16→8→4→2→1); a run of 17 ends as two spaces.
			for (int i = 1; i < 5; i++) {																					
				sLandNiceFormatiert = sLandNiceFormatiert.replace("  ", " ");

			}
			return sLandNiceFormatiert;
		}
		
		
		
		/**
		 * Erzeugt für den Status im Title die Bezeichnung für die Länder
		 * 
		 * @param list
		 *            - Ländernamen
		 * @return den zusammen gebauten String
		 */
		public static String compactCountryLabelForTitle(List<String> list) {
			String sCompactname = "";

			for (String sAlleLaender : list) {	
					
				String sSeparatorsign = findWordSeparator(sAlleLaender);

				// With no run of two or more spaces and no space at index 1, the name is only
				// trimmed.
				if (sSeparatorsign.isEmpty() &&  sAlleLaender.indexOf(" ")!=1) {

					sCompactname = sCompactname + sAlleLaender.trim() + " ";
				} else {
				if (sAlleLaender.indexOf(sSeparatorsign)==1 || sSeparatorsign.isEmpty()){
						// A name with a single space at index 1, such as "U S A", loses all spaces
						// and becomes "USA".
						sCompactname = sCompactname + sAlleLaender.replace(" ", "").trim() +" ";
				}else {
					
					// Otherwise the name is split on its longest space run: "Nord  Korea" gives
					// "Nord Korea".
					List<String> sLandSchoengemacht = Arrays.asList(sAlleLaender.split(sSeparatorsign));

					for (String sAchtung : sLandSchoengemacht) {

						sCompactname = sCompactname + sAchtung.replace(" ", "") + " ";

					}
			 	}
				}
			}
			return sCompactname.trim();	
		}
		/**
		 * Parsed den Text und schaut ob nicht 10 bis 2 Leerzeichen als
		 * Word-Separator reinpassen
		 * 
		 * @param sString
		 * @return
		 */
		private static String findWordSeparator(String sString) {

			// Tries 10 spaces down to 2, so the longest run present (up to 10) is returned; ""
			// means no double space.
			for (int i = 10; i > 1; i--) {

				String sSeperator = getSpaces(i);

				if (sString.contains(sSeperator)) {

					return sSeperator;
				}

			}

			return "";
		}
		/**
		 * erzeugt einen String aus Leerzeichen
		 * @param i Anzahl Leerzeichen
		 * @return
		 */
		private static String getSpaces(int i) {

			// For example, "%1$5s" pads the empty string to five spaces.
			return String.format("%1$" + i + "s", "");
		}
		/**
		 * Findet heraus ob eine Koordinate gültig ist
		 * 
		 * @param fLat
		 * @param fLng
		 * @return
		 */
		public static boolean isValidLocation(float fLat, float fLng) {
			
			boolean bValid=true;
			
			// Only these exact pairs are rejected; (0, 5) and (99999, 0) count as valid.
			if (fLat == 0f && fLng == 0f){
				bValid= false;
			}
	        if (fLat == 99999f && fLng == 99999f){
				bValid= false;
			}
			
			return bValid;
		}

		
		
}
