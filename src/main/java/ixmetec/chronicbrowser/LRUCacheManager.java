/*
 * Keeps the app-wide memory cache of map objects and a small pool of decoded picture bitmaps,
 * shared through the single instance from getInstance. The LruCache is created only in
 * setMemoryLimit, so that must run before put or getEventandPhaseLists use it. Callers pass put an
 * explicit size per key, which goes into the static size map so that sizeOf can weigh the entry
 * and entryRemoved can drop the size again. getBitmap serves pictures from a recency-ranked holder
 * list and loads misses through getEventBitmap_experiment, reusing the least recently used
 * holder's bitmap once the list is full.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LRUCacheManager {
    /**
     * Created eagerly, but its lrucache stays null until setMemoryLimit is called.
     */
    private static LRUCacheManager instance = new LRUCacheManager();
    /**
     * Byte sizes per cache key, read by sizeOf; static, so it is shared by every caller of put.
     */
    private  static HashMap<String,Long> hmObjectSizesinBytes=new HashMap<String, Long>();
    String IDEvents="AE";
     String IDPhases="AP";
     String IDEventsinTimeline="AET";
    /**
     * Upper bound on the bitmap holder pool in getBitmap; init overwrites it.
     */
    int iMaxBitmapHolders = 20;
     /**
      * Holder pool for getBitmap; each holder's irow is its recency rank, 0 being the most
      * recently used.
      */
     ArrayList<Holder> alHolders= new ArrayList<Holder>();
    float fPictureSizeinPixel=0;
    String sImagePath="";
    /**
     * Scratch bitmap for the bounds-only decode in getEventBitmap_experiment, kept between calls.
     */
    Bitmap bmtemp = null;
    HBFunctions hbfunctions=new HBFunctions();
    /**
     * Half of the available memory in kilobytes, as computed in setMemoryLimit.
     */
    int iMaxSize=0;
    int iMemoryMinimalFree=8000;
    String IDAllArrayLists="LISTS";
    public LruCache<String, Object> lrucache = null;

    public float getfPictureSizeinPixel() {
        return fPictureSizeinPixel;
    }

    public void setfPictureSizeinPixel(float fPictureSizeinPixel) {
        this.fPictureSizeinPixel = fPictureSizeinPixel;
    }

    
    /**
     * Returns null if nothing was stored under IDAllArrayLists or the entry has been evicted.
     */
    public EventandPhaseLists getEventandPhaseLists() {
    	return (EventandPhaseLists) lrucache.get(IDAllArrayLists);
    }

    public static synchronized LRUCacheManager getInstance() {
        return instance;
    }

    /**
     * The size must be recorded before lrucache.put, because LruCache calls sizeOf during put; a
     * later put with the same key overwrites both the size and the value.
     */
    public void put(String key, Object value,long size,String sType ) {
         hmObjectSizesinBytes.put(key, size);
        lrucache.put(key, value);
    }

    /**
     * Sizes the cache at half the heap still available. Example: max 262144 KB and used 40000 KB
     * give (262144 - 40000) / 2 = 111072 KB, stored in iMaxSize, and 111072 * 1024 = 113737728 as
     * the LruCache maximum, the same unit as the byte sizes handed to put.
     */
    public void setMemoryLimit() {
        try {
            long lmax = getMaxMemory();
            long ltotal = getUsedMemory();

            long cacheSize = (lmax - ltotal) / 2; // => cache gets 50% of avail memory

            iMaxSize =  (int)cacheSize;

            cacheSize = cacheSize * 1024;
            long ApproximateMemoryyoushouldnotexceed = cacheSize + ltotal;
            Log.v("DEBUG MEMORY ", "LRUCache initialized with cacheSize : " + cacheSize);
            Log.v("DEBUG MEMORY ", "Memory should not exceed : " + ApproximateMemoryyoushouldnotexceed);
            // The overrides tie the LruCache to hmObjectSizesinBytes, so entries are weighed by
            // their recorded size rather than counted.
            lrucache = new LruCache<String, Object>((int)cacheSize) {
                @Override
                protected int sizeOf(String key, Object value) {


                    if (key.contains("path43600_i12_cl_path50389-1-2_i12_substrat_kontinente_af-as-eu_mod_intersect")) {
                        Log.v("DEBUG SPECIAL PATH","sizeOf : "+key+" ");
                    }
                    // Keys with no recorded size weigh 10000, and the null check below falls back
                    // to the same value.
                    Long ifr = 10000L;
                    if (hmObjectSizesinBytes.containsKey(key)) {
                         ifr = hmObjectSizesinBytes.get(key);
                        if (key.contains("path43600_i12_cl_path50389-1-2_i12_substrat_kontinente_af-as-eu_mod_intersect")) {
                            Log.v("DEBUG SPECIAL PATH","sizeOf gefunden: "+key+" "+ifr);
                        }
                    } else {
                        Log.v("DEBUG sizeOf nichtgefunden !", key);
                        if (key.contains("path43600_i12_cl_path50389-1-2_i12_substrat_kontinente_af-as-eu_mod_intersect")) {
                            Log.v("DEBUG SPECIAL PATH","sizeOf nichtgefunden: "+key+" ");
                        }
                    }

                    return ifr != null ? ifr.intValue() : 10000;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
                    // Bitmaps stored under "_img_" keys are recycled as soon as they leave the
                    // cache, whether evicted or removed.
                    if (key.startsWith("_img_")) {
                        ((Bitmap) oldValue).recycle();
                    }

                    // newValue is null on eviction or remove, so the size entry goes; on
                    // replacement by put it is kept, because put has just written the new size.
                    if (newValue == null) hmObjectSizesinBytes.remove(key);
                }
            };
        } catch (Exception ex) {
            // If sizing fails, a cache holding at most 4096 units is used, still without the size
            // overrides.
            lrucache = new LruCache<String, Object>(4096);
        }
    }

    // memory values are returned in kilobytes
        public long getMaxminusTotalMemory() {
        Runtime rt = Runtime.getRuntime();
        // Heap values are divided by 1024 and truncated to int, giving whole kilobytes.
        long maxMemory = (int) (rt.maxMemory() / 1024);
        return maxMemory;
    }
        
    public long getMaxMemory() {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = (int) (rt.maxMemory() / 1024);
        return maxMemory;
    }

    public long getTotalMemory() {
        Runtime rt = Runtime.getRuntime();
        long totalmaxMemory = (int) (rt.totalMemory() / 1024);
        return totalmaxMemory;
    }

    public long getFreeMemory() {
        Runtime rt = Runtime.getRuntime();
        long freeMemory = (int) (rt.freeMemory() / 1024);
        return freeMemory;
    }

    public long getUsedMemory() {
        Runtime rt = Runtime.getRuntime();
        // Used memory is the difference of the two truncated kilobyte values.
        long usedMemory = (int) (rt.totalMemory() / 1024) - (int) (rt.freeMemory() / 1024);
        return usedMemory;
    }

    public String getMemoryStatus() {

        long ltotal = getTotalMemory();
        long lmax = getMaxMemory();
        long lfree = getFreeMemory();
        long lused = getUsedMemory();

        return " used : " + lused + " ltotal : " + ltotal +
                " lmax : " + lmax + " lfree : " + lfree;
    }

    /**
     * LruCache.snapshot orders entries from least to most recently accessed, so the loop below
     * removes the oldest quarter; for example, 10 entries give 10 / 4 = 2 removals. Each removal
     * goes through entryRemoved, which recycles "_img_" bitmaps and drops their sizes.
     */
    public void reduceCache() {
        int iToRemove=0;

        if (lrucache != null) iToRemove=lrucache.size()/3;

    	if (lrucache != null) {
            Map<String, Object> map = lrucache.snapshot();
            Set<String> s = map.keySet();
            int iCountbefore = lrucache.size();
            
    		Object[] keyarray=s.toArray();
            // remove a quarter of the cached entries
            int irem=map.size()/4;
            for (int i=0;i< irem;i++) {


               lrucache.remove(keyarray[i].toString()) ;
                
            }

            System.gc();

            int iCountafter = lrucache.size();
            Log.v("DEBUG MEMORY","cache reduced " + " iCountbefore : " + iCountbefore + " iCountafter : " + iCountafter);
    	}

    	
    }

    /**
     * Returns the holder's bitmap on a hit; on a miss it decodes the picture into a reused or new
     * holder; for an empty sIdent with a pool that is not full it returns null.
     */
    public Bitmap getBitmap(String sEric,String sIdent) {


        Bitmap bmret = null;
        boolean bFound = false;
        int iIndexFound=-1;

        // The search stops at the first holder whose sIdent matches.
        for(int i=0;i<alHolders.size()&&bFound==false;i++) {
        	if (alHolders.get(i).sIdent.equals(sIdent)) {
        		iIndexFound=i;
        		bFound=true;
        	}
        }
        
        if(bFound){
            int irowold=alHolders.get(iIndexFound).irow;

            if (alHolders.get(iIndexFound).irow!=0) {
               // Only holders ranked above the hit move down by one, so the ranks stay 0 to n-1.
               // Example: A 0, B 1, C 2; a hit on C gives A 1, B 2, C 0.
               for(int i=0;i<alHolders.size();i++) {
                  if (alHolders.get(i).irow<irowold) {
                    alHolders.get(i).irow++;
                  }
               }
            
               alHolders.get(iIndexFound).irow=0;
            }

            return alHolders.get(iIndexFound).theBitmap;
        	
        } else{
        	if (alHolders.size()>=iMaxBitmapHolders) {

        		if (sIdent.contains("lutsonn")) System.out.println("Debug");
                  //reuse the bitmap of the least recently used holder

                  int iIndex=-1;
                  int irowold=-1;

                  // Picks the holder with the highest rank, the least recently used.
                  for(int i=0;i<alHolders.size();i++) {
                     if (alHolders.get(i).irow>irowold) {
                        irowold=alHolders.get(i).irow;
                        iIndex=i;
                     }
                  }
                
                
                // Passing the old bitmap with true lets the decoder reuse its memory for the new
                // picture.
                bmret=getEventBitmap_experiment(sEric, sIdent, alHolders.get(iIndex).theBitmap, true);

                  alHolders.get(iIndex).sIdent=sIdent;
                  alHolders.get(iIndex).setBitmap(bmret); 

                  // With a full pool the reused holder had rank n-1, so raising every other rank
                  // by one keeps the ranks 0 to n-1.
                  if (alHolders.get(iIndex).irow!=0) {
                     alHolders.get(iIndex).irow=0;
                     for(int i=0;i<alHolders.size();i++) {
                       if (iIndex != i) alHolders.get(i).irow++;  
                    }
                  }
                
               return bmret;
        
        		
        	} else {
            // only load when an identifier is given
            if(sIdent.equals("")==false) {
            
                 bmret = getEventBitmap_experiment(sEric, sIdent, null, false);
                
                      Holder h = new Holder();
                       h.sIdent = sIdent;
                       h.irow = 0;
                       h.setBitmap(bmret);
                      
                       
                       // Every existing holder ages by one, and the new holder takes rank 0.
                       for(int i=0;i<alHolders.size();i++) {          
                         alHolders.get(i).irow++;
                      }
                      
                       alHolders.add(h);
                   
                       return bmret;
            }
            
        	}
        }
      
      return bmret;
    }

    /**
     * iMax caps the holder pool, and fPictureSizeinPixel is the target edge length used when
     * decoding.
     */
    public void init(int iMax, String isImagePath,float fPictureSizeinPixel) {
    	
         this.fPictureSizeinPixel=fPictureSizeinPixel;
         sImagePath=isImagePath;
         iMaxBitmapHolders=iMax;
    }

    /**
     * Returns null when no picture file is found or any decoding step throws; in that case the
     * exception is logged and its stack trace printed.
     */
    public Bitmap getEventBitmap_experiment(String sEric, String pictpath, Bitmap bMakeitbetter, boolean bExistsalreadyinMemory)
    {
        if (pictpath == null) pictpath = "na.jpa";
        // A null or empty path is replaced by "na.jpa", and every ".jpa" in the path then becomes
        // ".pna".
        if (pictpath.equals("")) pictpath = "na.jpa";

        pictpath = pictpath.replace(".jpa", ".pna");

      Bitmap bm=null;
      try{
        boolean bFileExists=false;

        File fPicfiletobeloaded  = hbfunctions.getEventPictureFile(sEric,pictpath);

        if (fPicfiletobeloaded!=null) {
        	bFileExists=true;
        }

        if (bFileExists) {
        
          
           BitmapFactory.Options o = null;

          //Decode image size
          o = new BitmapFactory.Options();
          // A bounds-only pass fills o.outWidth and o.outHeight, which the scale search below
          // needs.
          o.inJustDecodeBounds = true;

          if (bmtemp == null)
            bmtemp = decodeFile(fPicfiletobeloaded, o);
          else {
            try {
              o.inBitmap = bmtemp;
              bmtemp = decodeFile(fPicfiletobeloaded, o);
            } catch (Exception ex2) {
              // If reusing bmtemp throws, the bounds decode is repeated with fresh options.
              BitmapFactory.Options oRetry = new BitmapFactory.Options();
              oRetry.inJustDecodeBounds = true;
              bmtemp = decodeFile(fPicfiletobeloaded, oRetry);
            }
          }


          //Find the correct scale value. It should be the power of 2.
          final int REQUIRED_SIZE = (int) fPictureSizeinPixel;
          // Doubles the sample size while both halved sides still reach the target. Example:
          // 2000x1500 with a target of 300: scale 2 (1000, 750 still fit), scale 4 (500, 375 still
          // fit), and it stops since 250 < 300, so the picture decodes at 500x375.
          int scale = 1;
          while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
            o.outHeight / scale / 2 >= REQUIRED_SIZE)
            scale *= 2;

          //Decode with inSampleSize
          BitmapFactory.Options o2 = new BitmapFactory.Options();
          o2.inSampleSize = scale;
          Bitmap pj=null;
         // Decoding into the old holder bitmap can throw when that bitmap can't take the new
         // picture, so the catch decodes into a fresh bitmap instead.
         if (bExistsalreadyinMemory) {
           try {
              o2.inBitmap = bMakeitbetter;
               pj=decodeFile(fPicfiletobeloaded, o2);
           } catch(Exception ex) {

            o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            pj=decodeFile(fPicfiletobeloaded, o2);
           }
        } else {
           pj=decodeFile(fPicfiletobeloaded, o2);
        }



         if (pj!=null) {
         // A result shorter than the target is stretched to a square of fPictureSizeinPixel on
         // each side.
         if (pj.getHeight()<fPictureSizeinPixel) {
        	 pj=Bitmap.createScaledBitmap(pj,(int)fPictureSizeinPixel, (int)fPictureSizeinPixel, true);
           }
         }
          
          bm=pj;
        }
      }

      catch(Exception ex) {
    	  Log.v("debug inbitmap decoding","hat NICHT geklappt");
    	  ex.printStackTrace();
       
      }
      
      return bm;
    }

    /** Decodes a picture file and closes the file again, also when decoding fails. */
    static Bitmap decodeFile(File f, BitmapFactory.Options o) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(fis, null, o);
        } finally {
            fis.close();
        }
    }

    /**
     * Each character in the table is replaced by "_", and then three single characters are each
     * replaced by a two-letter sequence.
     */
    public String sWegmitunerwuenschtenZeichen(String sToProceed) {
		String[] sTofind = new String[23];

		sTofind[0] = "?";
		sTofind[1] = String.valueOf((char) 146);
		sTofind[2] = "-";
		sTofind[3] = String.valueOf((char) 150);
		sTofind[4] = String.valueOf((char) 150);
		sTofind[5] = String.valueOf((char) 146);
		sTofind[6] = String.valueOf((char) 158);
		sTofind[7] = String.valueOf((char) 150);
		sTofind[8] = String.valueOf((char) 158);
		sTofind[9] = "?";
		sTofind[10] = "?";
		sTofind[11] = "'";

		sTofind[12] = String.valueOf ((char) 180);
		sTofind[13] = String.valueOf ((char) 233);
		sTofind[14] = String.valueOf ((char) 233);
		sTofind[15] = String.valueOf ((char) 223);
		sTofind[16] = String.valueOf ((char) 154);
		sTofind[17] = "?";
	    sTofind[18] = String.valueOf ((char) 235);
	    sTofind[19] = "?";
	    sTofind[20] = String.valueOf ((char) 233);
	    sTofind[21] = String.valueOf ((char) 237);
		sTofind[22] = String.valueOf ((char) 243);

		for (int i = 0; i < sTofind.length; i++) {
			sToProceed = sToProceed.replace(sTofind[i], "_");
		}

		sToProceed = sToProceed.replace(String.valueOf((char) 246), "oe");
		// ö
		sToProceed = sToProceed.replace(String.valueOf((char) 228), "ae");
		// ä
		sToProceed = sToProceed.replace(String.valueOf((char) 252), "ue");
		// ü
		return sToProceed;
	}  
}
//end class
