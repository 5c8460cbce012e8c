/*
 * Keeps decoded event bitmaps for a sliding window of positions in an event list. init fills the
 * window around a start position, setIActualPosition records the new position and its direction,
 * and cache then shifts the window that way, dropping bitmaps at the far end as it loads new ones.
 * hmCache maps positions to bitmaps, alIndexArray holds the cached positions in order, and
 * getBitmapfromCache reads only within the window bounds.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCacher {

	Runtime runtime = Runtime.getRuntime();
	AppProperties appprop = AppProperties.getInstance();
	/**
	 * Placeholder returned by getBitmap when decoding throws; decoded once when the cacher is
	 * built.
	 */
	Bitmap bmna = BitmapFactory.decodeFile(appprop.getsImagesPath()
			+ "/na/na.jpa");

	int iVonPosition = 0;
	int iBisPosition = 0;
	int iImageSize = 200;
	int iActualPosition = 0;
	boolean Caching = false;
	boolean benabled = false;
	int LoadCachebefore = 20;
	/**
	 * New positions are loaded at least this many steps ahead of or behind the current position.
	 */
	int iCachingAbstandvonActualPosition = 3;
	/**
	 * Direction of the last position change, set by setIActualPosition and read by cache; true
	 * means forward.
	 */
	private boolean bup = false;

	/**
	 * Cached positions in ascending order; the front is dropped when moving forward and the back
	 * when moving backward.
	 */
	ArrayList alIndexArray = new ArrayList();
	int iQueueSize = 50;
	String sImagePath = "";

	HashMap hmCache = new HashMap();

	Context c = null;

	public boolean isBenabled() {
		return benabled;
	}

	public void setBenabled(boolean benabled) {
		this.benabled = benabled;
	}

	public boolean isCaching() {
		return Caching;
	}

	public void setCaching(boolean caching) {
		Caching = caching;
	}

	public int getLoadCachebefore() {
		return LoadCachebefore;
	}

	public void setLoadCachebefore(int loadCachebefore) {
		LoadCachebefore = loadCachebefore;
	}

	public int getiQueueSize() {
		return iQueueSize;
	}

	public void setiQueueSize(int iQueueSize) {
		this.iQueueSize = iQueueSize;
	}

	/**
	 * Only the map is emptied; alIndexArray and the window bounds keep their values.
	 */
	public void clearCache() {
		try {
			if (hmCache.size() > 0) {
				hmCache.clear();
				System.gc();
			}
		} catch (Exception e) {
			{
				Log.v("Error in clearCache", e.getMessage());
			}
		}

	}

	/**
	 * Worked example with queue 50 and a list of 1000: position 100 loads 75 to 124, position 10
	 * loads 0 to 49, and position 990 loads 949 to 998; the loop stops before iBis, so iBis
	 * becomes the upper bound without being loaded.
	 */
	public void init(ArrayList v, int iactual) {
		iActualPosition = iactual;
		int iBis = 0;
		int iVon = 0;
		if (iActualPosition - iQueueSize / 2 > 0) {
			iVon = iActualPosition - iQueueSize / 2;
		} else {
			iBis = iQueueSize;
		}

		if (iBis == 0) {
			if (iActualPosition + iQueueSize / 2 < v.size()) {
				iBis = iActualPosition + iQueueSize / 2;
			} else {
				iBis = v.size() - 1;
				iVon = iBis - iQueueSize;
			}
		}
		int iCounter = 0;
		for (int i = iVon; i < iBis; i++) {
			Bitmap bmW = getBitmap(i, v);
			hmCache.put(i, bmW);
			alIndexArray.add(iCounter, new Integer(i));
			iCounter++;

		}
		iVonPosition = iVon;
		iBisPosition = iBis;

	}

	/**
	 * Call after setIActualPosition so the direction is current. Forward example with queue 50,
	 * window 75 to 124 and position 105: each step appends max(108, last + 1) and drops the front,
	 * and because the loop tests the last index read before appending, it loads 125 to 131 and
	 * drops 75 to 81.
	 */
	public void cache(ArrayList v) {
		if (bup) {

			int iAL0 = iActualPosition;
			if (alIndexArray.get(alIndexArray.size() - 1) != null)
				iAL0 = ((Integer) alIndexArray.get(alIndexArray.size() - 1));

			if (iActualPosition + iCachingAbstandvonActualPosition < v.size()) {
				// append indices at the end until half a queue lies ahead
				while (iAL0 < iActualPosition + iQueueSize / 2) {
					iAL0 = ((Integer) alIndexArray.get(alIndexArray.size() - 1));
					int iNextdraw = iActualPosition
							+ iCachingAbstandvonActualPosition;
					if (iAL0 >= iNextdraw)
						iNextdraw = iAL0 + 1;
					if (alIndexArray.get(0) != null) {
						int iIndexLastpix = ((Integer) alIndexArray.get(0))
								.intValue();
						alIndexArray.remove(0);
						hmCache.remove(iIndexLastpix);
					}
					alIndexArray.add(alIndexArray.size(), new Integer(
							iNextdraw));
					Bitmap bmW = getBitmap(iNextdraw, v);
					hmCache.put(iNextdraw, bmW);

				}

			}

		} else {

			// Moving back mirrors this: positions at most current minus 3 and below the front are
			// prepended while the back is dropped, until the front reaches current minus half the
			// queue.
			int iAfterVorne = 0;
			if (alIndexArray.get(0) != null)
				iAfterVorne = ((Integer) alIndexArray.get(0)).intValue();
			if (iActualPosition - iCachingAbstandvonActualPosition > 0) {
				while (iAfterVorne > iActualPosition - iQueueSize / 2) {
					iAfterVorne = ((Integer) alIndexArray.get(0)).intValue();
					int iNextdraw = iActualPosition
							- iCachingAbstandvonActualPosition;

					if (iAfterVorne <= iNextdraw)
						iNextdraw = iAfterVorne - 1;

					if (alIndexArray.get(alIndexArray.size() - 1) != null) {
						int iIndexLastpix = ((Integer) alIndexArray
								.get(alIndexArray.size() - 1)).intValue();
						alIndexArray.remove(alIndexArray.size() - 1);
						hmCache.remove(iIndexLastpix);
					}
					alIndexArray.add(0, new Integer(iNextdraw));
					Bitmap bmW = getBitmap(iNextdraw, v);
					hmCache.put(iNextdraw, bmW);

				}
			}

		}
		// The bounds follow the list ends after shifting, so getBitmapfromCache sees the new
		// window.
		iVonPosition = ((Integer) alIndexArray.get(0)).intValue();
		iBisPosition = ((Integer) alIndexArray.get(alIndexArray.size() - 1))
				.intValue();

	}

	public Bitmap getBitmapfromCache(int num) {
		Bitmap pix = null;

		// Outside the window, and for positions inside it with no entry or a null bitmap, the
		// result is null.
		if (num <= iBisPosition && num >= iVonPosition)
			pix = (Bitmap) hmCache.get(num);
		return pix;

	}

	public Bitmap getBitmap(int iposofEvent, ArrayList<Event> v) {

		// Negative positions and positions past the list never get a bitmap, and null is stored for them.
		if (v.size() <= iposofEvent || iposofEvent < 0)
			return null;
		Event eventW = v.get(iposofEvent);
		String sImages = eventW.getsImage();
		if (sImages == null || sImages.equals("")) {
			return null;

		}

		// images are stored in subdirectories named after their first two letters
		String sSubdir = sImages.substring(0, 2).toLowerCase() + "/";
		// For example, Castle.jpg becomes ca/Castle.jpg under the image path.
		sImages = sSubdir + sImages;

		try {

			return BitmapFactory.decodeFile(this.getsImagePath() + sImages);

		} catch (Exception e) {
			Log.v("Bitmap nicht gefunden ! ", sImages);
			return bmna;
		}

	}

	public Bitmap getEventBitmap(String sImages) {

		// Null or empty names fall back to na.jpg, as does a file that decodes to null or throws;
		// these paths read from the image root without a subdirectory.
		if (sImages == null)
			sImages = "na.jpg";
		if (sImages.equals(""))
			sImages = "na.jpg";

		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(getsImagePath() + sImages);
			if (bm == null)
				bm = BitmapFactory.decodeFile(getsImagePath() + "na.jpg");
		} catch (Exception e) {
			bm = BitmapFactory.decodeFile(getsImagePath() + "na.jpg");
		}

		return bm;

	}

	public Context getC() {
		return c;
	}

	public void setC(Context c) {
		this.c = c;
	}

	public HashMap getHmCache() {
		return hmCache;
	}

	public void setHmCache(HashMap hmCache) {
		this.hmCache = hmCache;
	}

	public int getIBisPosition() {
		return iBisPosition;
	}

	public void setIBisPosition(int bisPosition) {
		iBisPosition = bisPosition;
	}

	public int getIImageSize() {
		return iImageSize;
	}

	public void setIImageSize(int imageSize) {
		iImageSize = imageSize;
	}

	public int getIVonPosition() {
		return iVonPosition;
	}

	public void setIVonPosition(int vonPosition) {
		iVonPosition = vonPosition;
	}

	public String getsImagePath() {
		return sImagePath;
	}

	public void setsImagePath(String sImagePath) {
		this.sImagePath = sImagePath;
	}

	public int getIActualPosition() {
		return iActualPosition;
	}

	public void setIActualPosition(int actualPosition) {
		// Equal positions leave the direction flag as it was.
		if (actualPosition > iActualPosition)
			bup = true;
		else if (actualPosition < iActualPosition)
			bup = false;
		iActualPosition = actualPosition;
	}
}
