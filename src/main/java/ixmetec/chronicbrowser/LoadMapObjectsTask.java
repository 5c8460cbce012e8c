/*
 * Runs map data loading on a background thread, moving queued world caches, theme objects and
 * theme caches from the map manager's work lists into the shared LRU cache. doInBackground works
 * through the lists in priority order, and later stages run only when the lists they check are
 * empty. Each loader copies its list first and afterwards removes only the copied entries, so work
 * queued meanwhile stays for a later run. Progress strings go through publishProgress to
 * onProgressUpdate, which shows them as the map's load status and redraws the view; onPostExecute
 * clears the status and the running flag.
 */
package ixmetec.chronicbrowser;

import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoadMapObjectsTask extends AsyncTask<String, String, String> {


	

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    private WorldMap worldMap;
    View view;
    
    public LoadMapObjectsTask(WorldMap worldMap,View view) {
    	this.worldMap = worldMap;
    	this.view=view;
    }

     /**
      * Returns null when the database has no cache for the identifier; mlSize receives the stored
      * size, which callers use to derive per-path sizes.
      */
     public  WorldCache<Path> getWorldCachefromDb(String identifier,MyLong mlSize){
         WorldCache<Path> cwc=null;



         Object ocWorldCache=DatabaseFunctions.getCachefromDb(identifier, mlSize);

         if (ocWorldCache != null) {
           cwc = (WorldCache<Path>)ocWorldCache;

          ArrayList<Cpath> apaths = cwc.getAlPathes();

          // Each path and pattern that has recorded actions is passed to
          // ChronicaBuffer.convertToAndroidPath before the cache is used.
          for(Cpath cpath : apaths) {
        	  CustomPath path=cpath.getPath();
        	  CustomPath pathpattern=cpath.getPathpattern();
        	  
            if (path.actions.size()>0) {
                ChronicaBuffer.convertToAndroidPath(path);
            }
            if (pathpattern.actions.size()>0) {
                ChronicaBuffer.convertToAndroidPath(pathpattern);
            }

          }



         }

         return cwc;
     }
    
    @Override
    protected String doInBackground(String... s) {

        Log.v("DEBUG TIMEWASTE","in doInBackground");

        //loadWorldCache
        Log.v("DEBUG TIMEWASTE","vor loadWorldObjects");
        loadWorldObjects(worldMap.getMapmanager().alLoadWorldCacheList);
        Log.v("DEBUG PERFORMANCE","load World ended...");


        //loadCountryCache
        Log.v("DEBUG TIMEWASTE","vor loadCountryObjects");

        // Country data loads only when the world list is empty, which can fail to hold if new
        // world entries were queued while the world caches were loading.
        if (worldMap.getMapmanager().alLoadWorldCacheList.size()==0) {
        	loadCountryObjects(worldMap.getMapmanager().alLoadThemelist, worldMap.getMapmanager().alLoadThemeCacheList);
        }

        Log.v("DEBUG TIMEWASTE","vor loadThemeObjects");
        //loadGeoObjects

        if (worldMap.getMapmanager().alLoadThemelist.size()==0) {

            Log.v("DEBUG PERFORMANCE","start loadMapdefs (alLoadGeoThemelist) ...");
            loadThemeObjects(worldMap.getMapmanager().alLoadGeoThemelist);
            Log.v("DEBUG PERFORMANCE","start loadMapdefs (alLoadGeoThemelist) ...");
            publishProgress("loadMapDefsForThemes finished");

            Log.v("DEBUG PERFORMANCE","start ThemeCacheList (alLoadGeoCacheList) ...");
        	loadThemeCache(worldMap.getMapmanager().alLoadGeoCacheList);
            Log.v("DEBUG PERFORMANCE","start ThemeCacheList (alLoadGeoCacheList) ...");
            publishProgress("alLoadGeoCacheList finished");
        }
        
        
        
        
        Log.v("DEBUG TIMEWASTE","vor loadWorldCache Prio 2");
        LRUCacheManager lrucm = LRUCacheManager.getInstance();
        
        // Priority-2 world caches are loaded only while no higher-priority list holds work.
        if ((worldMap.getMapmanager().alLoadWorldCacheList.size()==0) && (worldMap.getMapmanager().alLoadThemeCacheList.size()==0) && (worldMap.getMapmanager().alLoadThemelist.size()==0) ) {
          
          
          ArrayList<ThemeCacheIndex> aremove=new ArrayList<ThemeCacheIndex>();
        	
        	WorldCache<Path> cwc=null;
            int ik=0;
            boolean bcontinue=true;
            int iPrio2Count=worldMap.getMapmanager().alLoadWorldCacheList_Prio2.size();
            for(int i=0;i<iPrio2Count && bcontinue;i++) {


                ThemeCacheIndex tci=   worldMap.getMapmanager().alLoadWorldCacheList_Prio2.get(i);
                String identifier = tci.getIdentifier();


                MyLong mlSize=new MyLong();
                cwc = getWorldCachefromDb(identifier,mlSize);



                if (cwc != null) {

                    long iSize = mlSize.getlValue();

                    long itoPUT = cwc.getAlPathes().size();
                    // Per-path size is the stored byte size split evenly over the paths, times
                    // three. Example: 300000 bytes with 100 paths gives 3000, then 9000 per path.
                    long ineeded = iSize / itoPUT;

                    ineeded = ineeded * 3;


                    for (int ip = 0; ip < cwc.getAlPathes().size(); ip++) {

                        if (cwc.getAlPathes().get(ip).getSID() != null) {
                            lrucm.put(cwc.getAlPathes().get(ip).getSID(), cwc.getAlPathes().get(ip), ineeded, "path");
                        }

                    }

                    
                }


              // The index is queued for removal even when no cache was found, so it is not
              // retried.
              aremove.add(tci);


               // The counter i starts at 0, so the first message reads 0/n.
               publishProgress("Loading World Cache Prio 2 "+identifier + " "+ i +"/"+iPrio2Count);
               ik++;

               // stop as soon as higher priority loading work is queued
               bcontinue = (worldMap.getMapmanager().alLoadWorldCacheList.size()==0)
                       && (worldMap.getMapmanager().alLoadThemeCacheList.size()==0)
                       && (worldMap.getMapmanager().alLoadThemelist.size()==0);
              
            }
            
             
            
            // Only processed entries are removed; the remaining ones stay for a later run when the
            // loop stops early.
            for(int i=0;i< aremove.size();i++) {
                worldMap.getMapmanager().alLoadWorldCacheList_Prio2.remove(aremove.get(i));
            }



        }
          

          
        publishProgress("finished Loading Maps ...");
        

    	
        return "finished";
    }

    @Override
    protected void onProgressUpdate(String... s) {
        if (s.length > 0 && s[0] != null) {
            worldMap.sLoadStatus = s[0];
        }
        view.invalidate();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        worldMap.sLoadStatus = "";
        view.invalidate();
        Log.v("BGTask onPostExecute ", " onPostExecute");
        // Reset last, after the status is cleared.
        worldMap.bLoadMapObjectsTaskrunning = false;
    }

    /**
     * Themes not displayed at ActualDate are dropped with the rest when the taken entries are removed. They
     * are not retried later.
     */
    public void loadThemeObjects(List<Theme> alLoadThemelist) {
    	if (alLoadThemelist.size()>0) {

        ArrayList<Theme> amLoadThemelistInArrayList=new ArrayList<Theme>();
        ArrayList<Theme> amTaken=new ArrayList<Theme>();

           // the list is a CopyOnWriteArrayList: the copy is a snapshot, and themes the map
           // queues meanwhile stay for the next round
           amTaken.addAll(alLoadThemelist);
           for(Theme s : amTaken) {
             if (s!=null) {
               // Only themes shown at the current ActualDate are loaded from the database in one
               // bulk call.
               if (worldMap.themeToBeDisplayed(s, ActualDate.value())) {
                 amLoadThemelistInArrayList.add(s);
               }
             }
           }

    		List<ThemeObjects> listthemeobjects = DatabaseFunctions.loadThemeObjects(amLoadThemelistInArrayList);
    		putThemeobjectstoCache(listthemeobjects,"_theme_");

          // The whole snapshot is removed, including nulls and themes that were filtered out.
          alLoadThemelist.removeAll(amTaken);

    	}
    }
    
    /**
     * Keys are the prefix plus the theme name, and each object carries its own size; a second
     * object for the same theme replaces the first.
     */
    public void putThemeobjectstoCache(List<ThemeObjects> listthemeobjects,String sCacheKeyAddition)  {
   
          LRUCacheManager lruCacheMgr = LRUCacheManager.getInstance();

          for (ThemeObjects to : listthemeobjects) {
              String key = sCacheKeyAddition + to.getsTheme();
              lruCacheMgr.put(key, to,to.getSize(),"themeobject");
          }
       
    }
    
    public void loadThemeCache(List<ThemeCacheIndex> alLoadThemeCacheList) {
    ThemeCache cwc=null;
    
    LRUCacheManager lruCacheMgr = LRUCacheManager.getInstance();
    
    ArrayList<ThemeCacheIndex> aremove=new ArrayList<ThemeCacheIndex>();
    
          if (alLoadThemeCacheList.size()>0) {
          	
              // Works on a copy, so indexes added while loading are neither processed nor removed
              // here.
              ArrayList<ThemeCacheIndex> amxy=new ArrayList<ThemeCacheIndex>();
              for(int ixy=0;ixy<alLoadThemeCacheList.size();ixy++) {
                  amxy.add(alLoadThemeCacheList.get(ixy));
              }

      		  
              int isize=amxy.size();

              int itmo=0;
              if (amxy.size()>0) {
          	itmo = amxy.size();
          }
      		  
      		  for(int ig=0;ig< amxy.size();ig++) {
                  ThemeCacheIndex tci = amxy.get(ig);

                  boolean bloadthecacheetc = false;

                  // Indexes not displayed at the current ActualDate are skipped but still removed
                  // below.
                  bloadthecacheetc = worldMap.toBeDisplayed(tci, ActualDate.value());

                  String identifier = tci.getIdentifier();

                  if (bloadthecacheetc) {

                      StopUhr stop = new StopUhr();
                      stop.start();
                      MyLong lsz = new MyLong();
                      cwc = DatabaseFunctions.getThemeCachefromDb_externalized(identifier, lsz);
                       // A non-empty colour from doCorrectColors overrides the fill of every path
                       // in this cache before it is cached.
                       String sColorifnecessary=worldMap.doCorrectColors(identifier);
                      boolean bSetcolor=false;
                       if ((sColorifnecessary.equals("")==false)) {
                       	 bSetcolor=true;
                       }
                      int i = stop.stop();
                      String s = identifier;
                      Log.v("Cache Loaded " + s, String.valueOf(i) + " miliseconds");

                      if (cwc != null) {

                      long itoPUT = cwc.getAlPathes().size() + cwc.getAlTexts().size();

                      // Per-object size is the stored bytes divided over paths and texts together,
                      // times three, or 0 when there are none. Example: 60000 bytes with 15 paths
                      // and 5 texts gives 3000, then 9000.
                      long ineeded = itoPUT > 0 ? (lsz.getlValue() / itoPUT) : 0;

                        
                      ineeded = ineeded * 3;

                      if (cwc.getAlPathes() != null) {
                          for (int ik = 0; ik < cwc.getAlPathes().size(); ik++) {
                              if (((Cpath) cwc.getAlPathes().get(ik)).getSID() != null) {
                            	  if (bSetcolor) {
                            		 ((Cpath) cwc.getAlPathes().get(ik)).setsFill(sColorifnecessary); 
                            	  }
                                  
                                  lruCacheMgr.put(((Cpath) cwc.getAlPathes().get(ik)).getSID(), cwc.getAlPathes().get(ik), ineeded, "path");

                              }
                          }
                      }

                      if (cwc.getAlTexts() != null) {
                          for (int j = 0; j < cwc.getAlTexts().size(); j++) {
                              if (((Ctext) cwc.getAlTexts().get(j)).getsID() != null) {
                                  lruCacheMgr.put(((Ctext) cwc.getAlTexts().get(j)).getsID(), cwc.getAlTexts().get(j), ineeded, "text");
                              }
                          }

                       }

                      }
                  
                 } //end if bloadtheCacheetc
                  
                   aremove.add(tci);


                  // The counter ig starts at 0, and isize equals itmo, the snapshot length.
                  publishProgress("Loading "+isize+" Theme Cache "+identifier + " "+ ig + "/" + itmo );
                 
              }

              for (int i=0;i<aremove.size();i++) {
                  alLoadThemeCacheList.remove(aremove.get(i));
              }
           }
          }
    
    
    public void loadCountryObjects(List<Theme> alLoadThemelist,List<ThemeCacheIndex> alLoadThemeCacheList)   {
    	
        Log.v("DEBUG PERFORMANCE","start loadMapdefs (alLoadThemelist)...");
        Log.v("DEBUG TIMEWASTE","start loadMapdefs (alLoadThemelist)...");
        // Each call removes the snapshot it took, so this loop ends once no further themes are
        // queued during a call.
        while(alLoadThemelist.size()>0) {
          loadThemeObjects(alLoadThemelist);
        }
        publishProgress("loadMapDefsForThemes finished");  
        
        
        Log.v("DEBUG TIMEWASTE","start loadThemeCache");
          
          // Repeats for the same reason as above, until the theme cache list stays empty after a
          // pass.
          while (alLoadThemeCacheList.size()>0) {
           loadThemeCache(alLoadThemeCacheList);
         	}
        
          Log.v("DEBUG PERFORMANCE","end ThemeCacheList (alLoadThemeCacheList)...");
            	Log.v("DEBUG TIMEWASTE","alLoadThemeCacheList finished");
            	 publishProgress("alLoadThemeCacheList finished");
           }
    
    
    //------------------

    public void loadWorldObjects(List<ThemeCacheIndex>AlLoadWorldCacheList)
    {
    	  WorldCache<Path> cwc=null;
    
        LRUCacheManager lruCacheMgr = LRUCacheManager.getInstance();   
        
        // Snapshot of the world list; entries added while loading are left for later.
        ArrayList<ThemeCacheIndex> amxy=new ArrayList<ThemeCacheIndex>();

        for(int ixy=0;ixy<AlLoadWorldCacheList.size();ixy++) {
            amxy.add(AlLoadWorldCacheList.get(ixy));
        }

        if (amxy.size()>0) {

            int isize = amxy.size();
            int iLoaded = 0;

            for (ThemeCacheIndex tci : amxy) {
                String identifier = tci.getIdentifier();

                MyLong lsz = new MyLong();
                cwc = getWorldCachefromDb(identifier, lsz);

                if (cwc!=null) {

                long itoPUT = cwc.getAlPathes().size();
                // Same sizing rule as the priority-2 loop: stored bytes over path count, times
                // three.
                long ineeded = (lsz.getlValue() / itoPUT) * 3;

                for (int ik = 0; ik < cwc.getAlPathes().size(); ik++) {
                    if (cwc.getAlPathes().get(ik).getSID() != null) {


                        if (cwc.getAlPathes().get(ik).getSID().contains("seen")) {
                            Log.v("SEECACHE Loaded",cwc.getAlPathes().get(ik).getSID());
                        }
                        lruCacheMgr.put(cwc.getAlPathes().get(ik).getSID(), cwc.getAlPathes().get(ik), ineeded, "path");

                    }
                }
            }

            // Published once per snapshot entry, found or not, with a 1-based counter.
            publishProgress("Loading World Cache " + identifier + " " + (++iLoaded) + "/" + isize);

        }
        }


    	// Removes exactly the snapshot entries, including those with no cache in the database.
    	for (int i=0;i<amxy.size();i++) {
            AlLoadWorldCacheList.remove(amxy.get(i));
        }
    	
        	
        }

    }
