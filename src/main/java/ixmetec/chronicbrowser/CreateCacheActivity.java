/*
 * Builds a cached copy of a map database in a fixed directory. On start it reads the language from
 * the intent and launches a background task. The task deletes an earlier result zip, unzips the
 * source zip, opens the database twice, fills its caches, closes it, renames the file and zips it
 * into the result zip. Each step reports a status string through sendMessagetoHandler to
 * loadHandler, which writes it to the text view on the main thread. The order matters: the
 * database can only be opened after unzipping, and it is closed before it is renamed and zipped.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ixmetec.chronicbrowser.database.DatabaseService;

public class CreateCacheActivity extends Activity {

	// Database fields
	SQLiteDatabase chronica_connection_read = null;
	/**
	 * Both connections point to the same file; createCache hands both to DatabaseFunctions.
	 */
	SQLiteDatabase chronica_connection_readwrite = null;

	//get current language from key
	String sLang = "";
	
	/**
	 * Paths are built by plain concatenation with the file names below, so this value must end
	 * with a separator.
	 */
	static String sEmulatorTargetPath = "/sdcard/Chronica_map_tests/";
	static String sDbName = "";
	
	TextView tv ; 
	
	PackageInfo pInfo;
	String version;
	
	/**
	 * Source archive, read from sEmulatorTargetPath; it must contain the file named by sDBName.
	 */
	String sZipName ="db_for_create_cache.zip";
	
	/**
	 * Result archive, written to sEmulatorTargetPath.
	 */
	String sZipNameBack = "db_for_create_cache_finished.zip";
	
	String sDBName = "CHRONICA_MAPS_TESTS.db";
	/**
	 * The database is renamed to this after caching, and the zip is built from the renamed file.
	 */
	String sDBNewName = "CHRONICA_MAPS_TESTS_CACHED.db";
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intentLang = getIntent();
        sLang = intentLang.getStringExtra("language");
        
        // A missing or empty extra falls back to "de".
        if (sLang==null) sLang = "";
        if (sLang.equals("")) sLang = "de" ;
        
        Log.v("DEBUG EXTRAKEY",sLang);
        
        
		try {
			
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			
		} catch (NameNotFoundException e1) {
			
			e1.printStackTrace();
		}
		
		version = pInfo.versionName;
		
		// The layout and the view id are looked up by name at run time, so the resources
		// "createcachelayout" and "createcachetextview" must exist.
		this.setContentView(getResources().getIdentifier(
				"createcachelayout", "layout", getPackageName()));
		
		tv = (TextView) findViewById(getResources().getIdentifier("createcachetextview", "id" , getPackageName()));
		
		tv.setText("Start creating Cache V 1.0");  
		
		
		//TODO : copy db_for create cache to ext-sdcard 
		
		CacheMapObjects cmo = new CacheMapObjects();
		// The database work runs in doInBackground, off the main thread.
		cmo.execute(new String[] { "starte" });
        
        
        
    }
	
	   


	
	

	/**
	 * Extracts every entry except names ending in ".zip" and names that would resolve outside
	 * destDirectory. destDirectory must end with a separator because entry names are appended to
	 * it directly. Progress is measured against an estimate of three times the zip file's size. An
	 * IOException is printed and swallowed, so the caller gets no signal that extraction failed.
	 */
	public  void unzipDB (String sZip , String  destDirectory,final Handler localLoadHandler){
		
 		try {
 			ZipFile zf;
 			
 			zf = new ZipFile(sZip);
 			try {
 			
 			Enumeration<?> entries = zf.entries();
 			ZipEntry ze;
 			
 			// estimate the unzipped size (three times the zip file size) for the progress
 			
 			File f = new File(sZip);
 			
 			// Starts at 1 so the percent division never divides by zero when the zip file does not
 			// exist.
 			long l_size_unziped = 1 ;
 			
 			if (f.exists()) {
 				l_size_unziped = f.length();
 				// Example: a 10 MB zip gives an estimate of 30 MB, so 15 MB written reports 50 %.
 				l_size_unziped = (long) (l_size_unziped * 3f) ;
 			}
 			
 			
 			
             while (entries.hasMoreElements()) {
				
            	ze = (ZipEntry) entries.nextElement();
            	
            	int size;
            	byte[] buffer = new byte[2048];
            		
            	// dont unzip zip files ! 		
            		
            	if (ze.getName().endsWith(".zip") == false
            			&& isInsideDirectory(destDirectory, ze.getName())) {
            		
                	
                BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(ze));
                try {
             
                FileOutputStream fos = new FileOutputStream(
                		destDirectory + ze.getName() );
                try {
                BufferedOutputStream bos = new BufferedOutputStream(fos,
                        buffer.length);
                try {
               
                Log.v("vor unzip : ", ze.getName());
                
                // Reset for each entry, so the percent count starts again at 0 for every extracted
                // file.
                long l_unzipped  = 0 ;
                
                int percent = 0 ;
                int temp_per = -1 ;
                int temp_per_50 = -1 ;
               
                while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
                	
                	
                    bos.write(buffer, 0, size);
                    
                    // Uses the byte count from before this chunk, so the first chunk always
                    // reports 0 %. The value is capped at 100 in case the estimate is too low.
                    percent = (int)(( (float) l_unzipped / (float) l_size_unziped) * 100d) ;
                    if (percent > 100) percent = 100 ;
                    
                    if (percent % 50 == 0 && temp_per_50 != percent ) {
			              	Bundle b = new Bundle();
			              	Message msg = new Message();
			              	msg.setData(b);
			              	localLoadHandler.sendMessage(msg);
			              	temp_per_50 = percent ;
              		}
                    
                    // A status message is sent only when the percent differs from the last one
                    // sent, so each value is reported at most once per entry.
                    if (percent % 1 == 0 && temp_per != percent ) {
			              	Bundle b = new Bundle();
			              	b.putString("status", "unzip " + percent + " %");
			              	Message msg = new Message();
			              	msg.setData(b);
			              	localLoadHandler.sendMessage(msg);
			              	temp_per = percent ; 
		              	
                   
                    }
                    
                    // Added after the percent is computed, which is why the reported value lags by
                    // one chunk.
                    l_unzipped += size;
                }
                
                Log.v("nach unzip : ", ze.getName());
                
                // The nested finally blocks close the buffered output, the file stream and the
                // input in reverse order of opening, even when a write fails.
                bos.flush();
                } finally {
                bos.close();
                }
                } finally {
                fos.close();
                }
                } finally {
                bis.close();
                }
            	}
            }
             
 			} finally {
 				zf.close();
 			}
        } catch (IOException e) {
   		 	e.printStackTrace();
   	 }
         
         Log.v("unzip", " fertig ");
 		
 	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. Adding the separator stops a
	 * sibling directory with the same prefix from matching. Example: destDirectory "/a/b/" and
	 * entry "../c.db" give target "/a/c.db", which does not start with "/a/b/", so the result is
	 * false. An empty destDirectory is checked against the current directory.
	 */
	private static boolean isInsideDirectory(String destDirectory, String sEntryName) throws IOException {
		String sBase = new File(destDirectory.isEmpty() ? "." : destDirectory).getCanonicalPath();
		String sTarget = new File(destDirectory + sEntryName).getCanonicalPath();
		return sTarget.startsWith(sBase.endsWith(File.separator) ? sBase : sBase + File.separator);
	}
	
	
	 /**
	  * Writes an archive with a single entry holding sSource and replaces any existing sTarget;
	  * closing zout writes the archive's end records.
	  */
	 public static void zip(String sSource , String sTarget) throws IOException
	    {
		 
	        ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(
                                                           new FileOutputStream(sTarget)));
	        
	        try
	        {
	            byte[] buf = new byte[2048];
	            
	            	FileInputStream fis;
	                fis = new FileInputStream(sSource);
	                BufferedInputStream bis = new BufferedInputStream(fis, buf.length);
	                try
	                {
	                    // The entry gets only the part after the last "/", so "/dir/X.db" is
	                    // stored as "X.db".
	                    zout.putNextEntry(new ZipEntry(sSource.substring(sSource.lastIndexOf("/") + 1)));
	                    int len;
	                    while ((len = bis.read(buf, 0, buf.length)) != -1)
	                    {
	                        zout.write(buf, 0, len);
	                    }
	                }
	                finally
	                {
	                    bis.close();
	                }
	        }
	        finally
	        {
	            zout.close();
	        }
	    }
	 
	 /**
	  * Fills the map caches (mapdefcache, thememapcache) of the database from its map tables,
	  * with the theme labels in the language sLang, unless the check finds them complete.
	  */
	 public static void createCache(SQLiteDatabase connection_read, SQLiteDatabase connection_readwrite,
			 String sLang, final Handler localLoadHandler) {
	        // DatabaseFunctions sends its own progress through the handler given here.
	        DatabaseFunctions dbf = new DatabaseFunctions(connection_read, connection_readwrite);
	        dbf.setLoadHandler(localLoadHandler);
	        
	        
	        // An empty string from the check means the cache is complete, so only a status message
	        // is sent. Any other value runs all five fill steps in order, three of them as static
	        // calls.
	        if (dbf.iscachecreatedandcorrect().equals("")) {
	        	
	        	sendMessagetoHandler("Cache ist schon ok !!!! "  , localLoadHandler);
	        
	        } else {
        	
	        dbf.cache_all_mapdefs__________();
	        dbf.precacheThememapCache( sLang );
	        DatabaseFunctions.precache_worldcache__________();
	        DatabaseFunctions.precache_riverscache__________();
	        DatabaseFunctions.precacheBordersCache();
	        }
	 }

	 /**
	  * Uses the key "status", the one loadHandler reads.
	  */
	 public static void sendMessagetoHandler(String sText, final Handler localLoadHandler) {
	        Bundle b = new Bundle();
			b.putString("status", sText);
			Message msg = new Message();
			msg.setData(b);
			localLoadHandler.sendMessage(msg);
			
	 }
	 
		/**
		 * Created while the activity is constructed on the main thread, so handleMessage runs
		 * there and may update tv while the task sends messages from its worker thread.
		 */
		private final Handler loadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String sStatus = msg.getData().getString("status");
				// Messages without a "status" key, such as the bundle-less one sent at each 50 %
				// step, show as "undefiniert".
				if (sStatus == null)  sStatus = "undefiniert" ;
				// Tags in the status are parsed as HTML, then the text is joined with the version
				// and language for display.
				Spanned s1 = Html.fromHtml(sStatus);
				tv.setText(s1 +  " Version : " + version + "Sprache : " + sLang);
				
				
			}
		};
		
		
		
		
		private class CacheMapObjects extends AsyncTask<String, Void, Boolean> {


	        @Override
	        protected Boolean doInBackground(String... nameOfTask) {
	        
	        sendMessagetoHandler("Loesche cached DB falls noch vorhanden... ", loadHandler);
	        // Removes the result of an earlier run before starting a new one.
	        File fold = new File(sEmulatorTargetPath + sZipNameBack );
	        if (fold.exists()) {
	        	fold.delete();
	        }
	        
	        sendMessagetoHandler("Unzip DB... ", loadHandler);
	        // Must finish before the openDatabase calls, which expect the extracted file.
	        unzipDB(sEmulatorTargetPath + sZipName , sEmulatorTargetPath, loadHandler);
	        
	        chronica_connection_read = SQLiteDatabase.openDatabase(sEmulatorTargetPath  +  sDBName , null,
					SQLiteDatabase.OPEN_READONLY);
	        
	        chronica_connection_readwrite = SQLiteDatabase.openDatabase(sEmulatorTargetPath +  sDBName , null,
					SQLiteDatabase.OPEN_READWRITE);
	        
	        createCache(chronica_connection_read, chronica_connection_readwrite, sLang, loadHandler);
	        // Both connections are closed before the file is renamed and zipped.
	        chronica_connection_read.close();
	        chronica_connection_readwrite.close();
	        // DatabaseFunctions is shared with the app; it gets the app's connections back
	        new DatabaseFunctions(DatabaseService.getConnectionRead(), DatabaseService.getConnectionReadWrite());
	        
	        String sCheck = "" ;
	        
	        
	        if (sCheck.equals("")) {
	        	// rename db and zip it
	        	
	        	File f_old = new File (sEmulatorTargetPath  +  sDBName) ;
	        	File f_new = new File (sEmulatorTargetPath  +  sDBNewName) ;
	        	
	        	// From here on, the file exists only under sDBNewName.
	        	f_old.renameTo(f_new);
	        	
		        try {
		        		
						zip(sEmulatorTargetPath  +  sDBNewName , sEmulatorTargetPath + sZipNameBack);
					
		        		sendMessagetoHandler("finished ... "  , loadHandler);
		        		
		        		
					
						} catch (IOException e) {
					
						sendMessagetoHandler("Zipping failed ... "  , loadHandler);
						e.printStackTrace();
		                
					}
	        
	        } else {
	        	sendMessagetoHandler("Cache ist noch nicht ok ... " + sCheck , loadHandler);
	        	
	        }
	        
	        // Returns true whatever the outcome; results are reported only through status
	        // messages.
	        return true;
	        }
		
		}
}
