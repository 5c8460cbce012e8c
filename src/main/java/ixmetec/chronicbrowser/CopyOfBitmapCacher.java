/*
 * Keeps decoded bitmaps for a sliding window of list indices, iVonPosition to iBisPosition, in
 * hmCache keyed by index. cache moves the window: it drops indices that leave it and decodes those
 * that enter, reading image names from Event objects. getBitmapfromCache answers only inside the
 * current window. getEventBitmap decodes one file directly, with "na.jpg" as the fallback.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CopyOfBitmapCacher {
	
	boolean benabled = false;
	int iVonPosition =0;
	int iBisPosition =0;
	int CacheMin=25;
	int CacheMax=80;
	int LoadCachebefore = 20;
	String sImagePath="";
	boolean Caching = false;
	
	
	HashMap<Integer,Bitmap> hmCache = new HashMap<Integer, Bitmap>();
	Context c=null;

	

	public boolean isBenabled() {
		return benabled;
	}



	public void setBenabled(boolean benabled) {
		this.benabled = benabled;
	}





	public int getLoadCachebefore() {
		return LoadCachebefore;
	}



	public void setLoadCachebefore(int loadCachebefore) {
		LoadCachebefore = loadCachebefore;
	}



	public int getCacheMin() {
		return CacheMin;
	}



	public void setCacheMin(int cacheMin) {
		CacheMin = cacheMin;
	}



	public int getCacheMax() {
		return CacheMax;
	}



	public void setCacheMax(int cacheMax) {
		CacheMax = cacheMax;
	}



	public boolean isCaching() {
		return Caching;
	}



	public void setCaching(boolean caching) {
		Caching = caching;
	}



	/**
	 * When the cache is empty, it loads iVon..iBis but skips index 0 and the last list index; iVon
	 * 0, iBis 5 with 10 events loads 1..5. Otherwise it trims at most one edge and extends at most
	 * one edge per call.
	 */
	public void cache(int iVon, int iBis, ArrayList ale,boolean bFirst){
		// Neue Grenzen ausserhalb der aktuellen Cache Position
		try {
			if(hmCache.size()>0){
				// A window moved forward loses its old start, e.g. from 10..30 to 15..35 it drops
				// 10..14; otherwise a shrunk end drops iBis+1..iBisPosition.
				if(iVon>iVonPosition){
					// im hm ausserhalb des neuen Bereichs die paar elemente entfernen
					for(int c=iVonPosition;c<iVon;c++){hmCache.remove(c);}
				}else if(iBis<iBisPosition){
					for(int c=iBis+1;c<=iBisPosition;c++){hmCache.remove(c);}
				}
			}
			// Neue Elemente im hm anlegen
			if(hmCache.size()>0){
				// bFirst decides which edge is checked first when both grow: true extends the end
				// first, false extends the start first.
				if(bFirst){
					if (iBis>iBisPosition){
						for(int c=iBisPosition+1;c<=iBis;c++){
							Bitmap b1 = getBitmap(c, ale);
							hmCache.put(c, b1);
						}
					}else if(iVon<iVonPosition){
						for(int c=iVonPosition-1;c>iVon-1;c--){
							Bitmap b1 = getBitmap(c, ale);
							hmCache.put(c, b1);
						}							
					}		
								
				} else {
					if(iVon<iVonPosition){
						for(int c=iVonPosition-1;c>iVon-1;c--){
							Bitmap b1 = getBitmap(c, ale);
							hmCache.put(c, b1);
						}							
					}
					else if(iBis>iBisPosition){
						for(int c=iBisPosition+1;c<=iBis;c++){
							Bitmap b1 = getBitmap(c, ale);
							hmCache.put(c, b1);
						}
					}
				}
			}else{
				// Beim ersten mal alles neuladen
				for(int c=iVon;c<=iBis;c++){
					if(c<ale.size()-1 && c>0){
						Bitmap b1 = getBitmap(c, ale);
						hmCache.put(c, b1);
					}
				}		
				
			}
			
			
			// Any exception skips this update, so the old bounds stay while hmCache may already
			// have changed.
			iVonPosition=iVon;
			iBisPosition=iBis;
		}catch (Exception e) {
		}
	
	
	}
	/**
	 * Files sit in a subfolder named after the first two characters, lowercased: "Abc.jpg" is
	 * loaded from image path + "ab/Abc.jpg". An event without an image returns null.
	 */
	public Bitmap getBitmap(int i, ArrayList<Event> al){
		Bitmap bm = null;

		
		String sImage = ((Event)al.get(i)).getsImage();
		if(sImage !=null && !sImage.equals("")){
			Log.v("versuche Lade Bitmap ", sImage);
			sImage = sImage.substring(0, 2).toLowerCase()+"/"+sImage;
			Log.v("Lade Bitmap ", sImage);
			bm = BitmapFactory.decodeFile(getsImagePath()+sImage);		
			
		}

		Log.v("geladen Bitmap ", getsImagePath()+((Event)al.get(i)).getsImage());
		
		return bm;
	
		
		
	}
	
	/**
	 * A null or empty name, or a file that fails to decode, falls back to "na.jpg" in the image
	 * path itself, with no subfolder.
	 */
	public Bitmap getEventBitmap(String sImage){
		Bitmap b = null;
		
		if(sImage == null) sImage="na.jpg";
		if(sImage.equals("")) sImage="na.jpg";
		try {
			b = BitmapFactory.decodeFile(getsImagePath()+sImage);
			if (b==null) b = BitmapFactory.decodeFile(getsImagePath()+"na.jpg");
		} catch (Exception e) {
			b = BitmapFactory.decodeFile(getsImagePath()+"na.jpg");
		}
		
		return b;
	}
	/**
	 * Returns null outside the window or when no bitmap was stored for that index.
	 */
	public Bitmap getBitmapfromCache(int i){
		Bitmap b=null;
		if(i<=iBisPosition && i>=iVonPosition) b = hmCache.get(i);
		
		
		return b;
	}



	/**
	 * @return the c
	 */
	public Context getC() {
		return c;
	}



	/**
	 * @param c the c to set
	 */
	public void setC(Context c) {
		this.c = c;
	}



	/**
	 * @return the hmCache
	 */
	public HashMap<Integer, Bitmap> getHmCache() {
		return hmCache;
	}



	/**
	 * @param hmCache the hmCache to set
	 */
	public void setHmCache(HashMap<Integer, Bitmap> hmCache) {
		this.hmCache = hmCache;
	}



	/**
	 * @return the iBisPosition
	 */
	public int getIBisPosition() {
		return iBisPosition;
	}



	/**
	 * @param bisPosition the iBisPosition to set
	 */
	public void setIBisPosition(int bisPosition) {
		iBisPosition = bisPosition;
	}



	/**
	 * @return the iVonPosition
	 */
	public int getIVonPosition() {
		return iVonPosition;
	}



	/**
	 * @param vonPosition the iVonPosition to set
	 */
	public void setIVonPosition(int vonPosition) {
		iVonPosition = vonPosition;
	}



	/**
	 * This path is prepended directly to the file names, so it must end with a separator.
	 */
	public String getsImagePath() {
		return sImagePath;
	}



	public void setsImagePath(String sImagePath) {
		this.sImagePath = sImagePath;
	}





}
