/*
 * Builds a prefilled cache database for the demo and packs it as a zip archive. onCreate unpacks
 * an archive into the app folder and opens the uncached language database twice, once read-only
 * and once read-write. loadEvents then reads events and phases with rowid-shifted years, groups
 * them, clears their group, category and visual-group fields and their images outside 1600 to
 * 1800, and writes them into cache tables through EventPhaseCacher. The file is then copied to the
 * cached name, zipped, copied again for debugging, and the intermediate files are deleted.
 * Progress goes as Bundles to loadHandler, and loadEvents needs connectReader and connectWriter to
 * have run first.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.library.ChronicaPreferences;

public class CreateDemoCache extends Activity {
	/**
	 * Shared singleton that supplies the app folder, the app type, the image path and extension,
	 * and whether maps are enabled.
	 */
	static AppProperties appprop = AppProperties.getInstance();
	/**
	 * Events read by getEventsfromDB_for_Timeline in loadEvents; cacheEvents writes this list into
	 * the eventcache table.
	 */
	ArrayList<Event> alEvents;
	ChronicaPreferences chronicapreferences;
	/**
	 * Both connections stay null until connectWriter and connectReader open them on the same
	 * uncached file.
	 */
	SQLiteDatabase chronica_connection_readwrite = null;
	SQLiteDatabase chronica_connection_read = null;
	/**
	 * Starts at 40 and is overwritten from ZoomHandler in loadEvents once the zoom markers have
	 * been read.
	 */
	float fBalkenbreite = 40;
	static HBFunctions hbfunctions = new HBFunctions();

	/**
	 * Only two statuses lead anywhere: "finish" calls finished(), and "stop_transfer" with no
	 * SmallText ends the activity and the process. The setTitle and unzip percentage messages sent
	 * by this class reach neither branch.
	 */
	private final Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String sStatus = data.getString("status");
			String sChangeBackground = data.getString("changebackground");
			String sTitleText = data.getString("TitleText");
			String sSmallText = data.getString("SmallText");
			String sErrorMessage = data.getString("errormessage");
			// Missing keys become empty strings so the equals calls below cannot throw on a null.
			if (sStatus == null) sStatus = "";
			if (sChangeBackground == null) sChangeBackground = "";
			if (sSmallText == null) sSmallText = "";

			if (sStatus.equals("finish")) {
				finished();
			} else if (sSmallText.equals("")) {
				if (sStatus.equals("stop_transfer")) {
					finish();
					// finish() alone would end only this activity; killing the own pid stops the
					// whole app process.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}
	};
	
	 public void onCreate(Bundle savedInstanceState) {
    	    super.onCreate(savedInstanceState);
    	    alEvents = new ArrayList<Event>();
    	    
    	    
    	    Intent intent = getIntent();
    	    String sLang = intent.getStringExtra("language");
    	    // Without a "language" extra the German database is used.
    	    if (sLang==null) sLang = "de";
    	    // the app's folder (on the first devices "/sdcard/historybrowser/")
    	    String sOrdner = appprop.getsHistoryBrowserPath();
    	    
    	    // For "en" this gives historydb11_en_nocache.db and historydb11_en.db; German
    	    // overrides both names with versions that carry no language suffix.
    	    String sDBNameNoCache = "historydb11_"+sLang+"_nocache.db";
    	    String sDBNameCached = "historydb11_"+sLang+".db";
    	    if (sLang.equals("de")){
    	    	sDBNameCached = "historydb11.db";
    	    	sDBNameNoCache = "historydb11_nocache.db";
    	    }
    	    
        	// The uncached file is the one opened and written into; the cache tables end up inside
        	// it before it is copied.
        	String sDbNameFullString = sOrdner+sDBNameNoCache;

        	java.io.File oldFile =  new java.io.File("demodb_for_create_cache_finished.zip");
        	// File.delete returns false instead of throwing when the file is absent, so a first
        	// run passes this step.
        	oldFile.delete();
        	  
        	// Must run before the connections are opened because it produces the files in sOrdner.
        	// It catches IOException itself, so a missing archive is only logged, and openDatabase
        	// then throws if the database file is not there.
        	unzipDB( sOrdner+"demodb_for_create_cache.zip" ,sOrdner,loadHandler );
        	connectReader(sDbNameFullString);
        	connectWriter(sDbNameFullString);
        	 ZoomHandler.getInstance();
        	 // ZoomHandler gets the read-only connection before loadEvents asks it for zoom
        	 // values.
        	 ZoomHandler.getInstance().setDbConnection(chronica_connection_read);
        	 
        	 
        	    // HistoryData gets an empty phase list before loadEvents clears and refills it.
        	    HistoryData.setAlPhases(new ArrayList<Phase>());
        	    loadEvents();
        	    // Both connections are closed before the file is copied and zipped, so the copy is
        	    // taken from a closed database.
        	    disconnectReader();
        	    disconnectWriter();
        	    // DatabaseFunctions is shared with the app; it gets the app's connections back
        	    new DatabaseFunctions(DatabaseService.getConnectionRead(), DatabaseService.getConnectionReadWrite());
        	    java.io.File source = new java.io.File(sOrdner+sDBNameNoCache);
      		  java.io.File destination = new java.io.File(sOrdner+sDBNameCached);
      		  try {
      			  System.out.println("Kopiere File "+sOrdner+sDBNameNoCache+ " nach "+sOrdner+sDBNameCached);
				copy(source, destination );
			} catch (IOException e) {
				e.printStackTrace();
				// Returning here skips every deletion below, so the uncached file and the input
				// archive stay in place.
				return;
			}
      		  try {
      			  String zipname = sOrdner+sDBNameCached;
      			// The archive holds one entry named after the part of zipname following the last
      			// slash, for example historydb11.db.
      			zip( zipname, sOrdner+"demodb_for_create_cache_finished.zip");
      			  System.out.println("Zippe File "+zipname+ " nach "+sOrdner+"demodb_for_create_cache_finished.zip");
  			} catch (IOException e) {
  				e.printStackTrace();
  				return;
  			}
      		  java.io.File destination2 = new java.io.File(sOrdner+"historydb11_cached4debug.db");
        		  try {
        			  System.out.println("Kopiere File "+sOrdner+sDBNameNoCache+ " nach "+sOrdner+"historydb11_cached4debug.db");
  				// A failure here is only printed and the clean-up still runs.
  				copy(source, destination2);
  			} catch (IOException e) {
  				e.printStackTrace();
  			}
        	  System.out.println("Loesche File "+sOrdner+sDBNameCached );
    			// Afterwards the finished archive and the debug copy remain; the cached copy, the
    			// input archive and the uncached file are removed.
    			destination.delete();
    			java.io.File oldFile2 =  new java.io.File(sOrdner+"demodb_for_create_cache.zip");
    			System.out.println("Loesche File "+sOrdner+"demodb_for_create_cache.zip");
    			oldFile2.delete();
    			System.out.println("Loesche File "+sOrdner+sDBNameNoCache);
    			source.delete();
	 }
	 
	 /**
	  * Copies in 1024-byte chunks and truncates or creates dst. The nested finally blocks close
	  * the input even when opening the output throws, and close both when a read or write fails;
	  * the IOException then reaches the caller.
	  */
	 public void copy(java.io.File src, java.io.File dst) throws java.io.IOException {
		    java.io.InputStream in = new java.io.FileInputStream(src);
		    try {
		    java.io.OutputStream out = new java.io.FileOutputStream(dst);
		    try {

		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    } finally {
		    out.close();
		    }
		    } finally {
		    in.close();
		    }
		}
	 
	
	/**
	 * Clears the shared lists, reads events and phases for years between -20000 and 2050, derives
	 * the timeline events, and arranges them. It then blanks the fields listed below and writes
	 * everything into cache tables. Progress titles go to loadHandler along the way.
	 */
	private void loadEvents(){

		HistoryData.getEventsintimeline().clear();
		alEvents.clear();
		HistoryData.getPhases().clear();
		
		Message msg = new Message(); 
		Bundle data = new Bundle(); 
		int jahrzahl = 0;
		if ( appprop.getsAppType().startsWith("WW2")){
			jahrzahl =  new Random().nextInt(16);
		}else{
			jahrzahl =  new Random().nextInt(27);
		}
		
		msg.setData(data); 
		loadHandler.sendMessage(msg);
		
		msg = new Message(); 
		data = new Bundle(); 
		data.putString("TitleText","Warten"); 
		data.putString("status", "setTitle"); 
		msg.setData(data); 
		loadHandler.sendMessage(msg);
		String sImageExtension = appprop.sImageExtension;
		loadZoomMarkers();
		// Read after loadZoomMarkers has run on the read-write connection.
		fBalkenbreite = ZoomHandler.getInstance().getbalkenbreite();
		// Both bounds are exclusive and apply to the year as the query returns it, which for
		// historyevents rows is already shifted by rowid.
		alEvents = getEventsfromDB_for_Timeline(-20000,2050, chronica_connection_read, chronica_connection_readwrite);
		HistoryData.setAlPhases(getPhasesfromDB_for_Timeline(-20000,2050, chronica_connection_read));
		
		TimeLineFunctions tf = new TimeLineFunctions();
		System.out.println("Vor getEventswithPhases");
		// Runs after the phases are stored in HistoryData and builds the timeline list from
		// alEvents.
		HistoryData.setEventsinTimeline(tf.getEventswithPhases(alEvents));
		System.out.println("Nach getEventswithPhases");
		msg = new Message(); 
		data = new Bundle(); 
		data.putString("TitleText","Kalkuliere"); 
		data.putString("status", "setTitle"); 
		msg.setData(data); 
		loadHandler.sendMessage(msg);
		
		// Arranges the stored phases and timeline events and gets the same handler for its
		// messages.
		tf.arrangeObjects_Visualgrouping(HistoryData.getPhases(), HistoryData.getEventsintimeline(),loadHandler);
		
		// Clearing happens after the arrangement, so the arrangement still sees group and category
		// data, but the cache does not. An event of 1750 keeps its image; one of 1599 or 1801
		// loses it.
		for (Event ev : alEvents ) {
			int i = ev.getYear();
			if (i < 1600 || i > 1800) ev.setsImage("");
			
			ev.setsGroup("");
			ev.setsCategory("");
			ev.setsVisualGroup("");
		}
		// Covers the timeline list as well; if it holds the same Event objects as alEvents,
		// clearing them a second time changes nothing.
		for (Event ev : HistoryData.getEventsintimeline() ) {
			int i = ev.getYear();
			if (i < 1600 || i > 1800) ev.setsImage("");
			
			ev.setsGroup("");
			ev.setsCategory("");
			ev.setsVisualGroup("");
		}
		
		// Phases lose only their group, category and visual group; their images and dates stay.
		List<Phase> phs = HistoryData.getPhases();
		for (int j = 0; j < phs.size(); j++)
		{
			Phase ph = phs.get(j);
			
				ph.sGroup = "";
				ph.sCategory = "";
			
			ph.sVisualGroup = "";
		}
		
		cacheEvents();
	}

	/**
	 * Reads the rows of historydata and historyevents through one union query and turns each row
	 * into an Event. Images are resolved, dates and precision are set, and four named year-0 rows
	 * are dropped. The UNION removes identical rows, and the ORDER BY sorts by year, month, day
	 * and wikiid.
	 */
	public static ArrayList<Event> getEventsfromDB_for_Timeline(int iLoYear, int iHiYear,
			SQLiteDatabase chronica_connection_read, SQLiteDatabase chronica_connection_readwrite){
		
		ArrayList<Event> alHistory = new ArrayList<Event>();
		Cursor c;
		int iVal = 0;
		// These positions match the select list of both query shapes; only the lat shape adds
		// position columns at 13 to 15 and rowid at 16.
		int iIndexWikiid = 0;
		int iIndexTitle = 1;
		int iIndexImage = 2;
		int iIndexYear = 3;
		int iIndexMonth = 4;
		int iIndexDay = 5;
		int iIndexType = 6; 
		int iIndexDisplay = 7;
		int iIndexPhase = 8;
		int iIndexCategory = 9;
		int iIndexGroup = 10;
		int iIndexVisualGroup = 11;
		int iIndexPrecision = 12;
		String sSQL3;
		Event ev;
		// Used here only to check whether historyevents has a lat column.
		DatabaseFunctions dh = new DatabaseFunctions(chronica_connection_read,chronica_connection_readwrite);
		String sWikiid="";
		String sEventtitle="";
		String sImage="";
		int iYear = 0;
		int iMonth=0;
		int iDay=0;
		String sPhase="";
		String sCategory="";
		String sGroup="";
		String sVisualGroup="";
		String sPrecision="";
		boolean bSkipEvent;
		
		String sSQLmit;
		// Jahre werden je nach rowid verschoben
		if (dh.fieldexists(dh.getFieldsofTable("historyevents", chronica_connection_read), "lat" ) ){
			// The shift uses integer division: rowid 1 keeps its year, rowid 7 gives year-1+3,
			// that is year+2, and rowid 10 gives year-2+5, that is year+3. historydata rows get
			// type 2, display 0, empty text fields and rowid 0.
			sSQLmit= "select * from ( "+
					 " select wikiid,eventtitle,image,year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,2,0,'' phase,'' category,'' grouptext,'' visualgroup, '' precision, 0 lat, 0 long, '' locationprecision,0 from historydata "+
					 "union "+
					 "select wikiid,title,image,year,month,day,1,display,phase,category,grouptext,visualgroup, precision,lat,long,locationprecision,rowid from ( " +
					 "select wikiid,title,image,   (year-(rowid/5)+(rowid/2))  year,case when month='' "+
					 "then 0 else month end month,case when day='' then 0 else day end day,1,display,phase,category,grouptext,precision,lat,long,locationprecision,rowid from historyevents  ) a  "+
					 "left join historygroups on a.grouptext=historygroups.groupname "+
					 ")   "+ 
					 "where  year<"+iHiYear+" and year>"+iLoYear+" and wikiid!='' "+
					 "order by year,month,day,wikiid asc;";
		} else {
			sSQLmit= "select * from ( "+
					 " select wikiid,eventtitle,image,year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,2,0,'' phase,'' category,'' grouptext,'' visualgroup, '' precision,0 from historydata "+
					 "union "+
					 "select wikiid,title,image,year,month,day,1,display,phase,category,grouptext,visualgroup, precision,rowid from ( " +
					 "select wikiid,title,image,   (year-(rowid/5)+(rowid/2))  year,case when month='' "+
					 "then 0 else month end month,case when day='' then 0 else day end day,1,display,phase,category,grouptext,precision,rowid from historyevents  ) a  "+
					 "left join historygroups on a.grouptext=historygroups.groupname "+
					 ")   "+ 
					 "where  year<"+iHiYear+" and year>"+iLoYear+" and wikiid!='' "+
					 "order by year,month,day,wikiid asc;";
		} 
		
		try{
			// Wraps the main query in a count; the result is only logged.
			sSQL3="select count(*) from ("+sSQLmit.replace(";", "")+");";
			c = chronica_connection_read.rawQuery(sSQL3, null);
		}catch(SQLiteException sqle){
			Log.v("SQLite Excetion",sqle.getMessage());
			// On failure the count stays 0; the main query below still runs.
			c=null;
		}
		
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) iVal = c.getInt(0);
			c.close();
		}
		
		Log.v("Anzahl gezaehlt : ",String.valueOf(iVal) );
		String sImageExtension = appprop.sImageExtension;
		
		c= chronica_connection_read.rawQuery(sSQLmit, null);
		c.moveToFirst();
		
		while(c.isAfterLast() == false){
			
				ev = new Event();
				sWikiid = c.getString(iIndexWikiid);
				System.out.println(" sWikiid : "+sWikiid);
				sEventtitle = c.getString(iIndexTitle);
				
				
				iYear = c.getInt(iIndexYear);
				iMonth = c.getInt(iIndexMonth);
				iDay = c.getInt(iIndexDay);
				sImage = c.getString(iIndexImage);
				sCategory = c.getString(iIndexCategory);
				sGroup = c.getString(iIndexGroup);
				sVisualGroup = c.getString(iIndexVisualGroup);
				sPrecision = c.getString(iIndexPrecision);
				
				ev.setsWikiid(sWikiid);
				
				// Underscores become spaces, so "Treaty_of_Paris" is stored as "Treaty of Paris".
				ev.setsEventTitle(sEventtitle.replace("_", " "));
				// Column 16 is the real rowid only for historyevents rows; historydata rows carry
				// 0 there.
				if(appprop.isMapsEnabled() && c.getColumnCount() > 16){
					ev.setRowid(c.getLong(16));
					// the position is selected in this shape too, and the map places events by it
					ev.setFlat(c.getFloat(13));
					ev.setFlong(c.getFloat(14));
					ev.setsLocationPrecision(c.getString(15)==null? "":c.getString(15));
				}
					
					sCategory = sCategory==null? "":sCategory;
					sGroup = sGroup==null? "":sGroup;
					sVisualGroup = sVisualGroup==null? "":sVisualGroup; 
					
					ev.setsGroup(sGroup);
					ev.setsVisualGroup(sVisualGroup);
		
					sImage = sImage==null? "":sImage;
					sPrecision = sPrecision==null? "":sPrecision;
					// "ungenau" maps to 2; any other value, including an empty one, maps to 1.
					if ( sPrecision.equals("ungenau") ) ev.setiPrecision(2);
					else ev.setiPrecision(1);
					
					// A row's own image wins unless it is empty or "0". Otherwise a category image
					// is looked for under kategorien/, then a group image under gruppen/. With the
					// jpa extension both .jpa files are tried before the .jpg files, and an empty
					// string is stored when none is found.
					if (!sImage.equals("") && ! sImage.equals("0") ) {
						ev.setsImage(sImage);
					}else{
						String sCatCorrected = hbfunctions.sWegmitunerwuenschtenZeichen(sCategory);
						String sGroupCorrected = hbfunctions.sWegmitunerwuenschtenZeichen(sGroup);
						
						if (sImageExtension.equals("jpa")){ //Rekonstruktion jpa --> wenn nicht vorhanden, dann mit jpg versuchen.
							if (new File(appprop.getsImagesPath()+"kategorien/"+sCatCorrected+".jpa").exists() && !sCategory.equals("")){
								ev.setsImage("kategorien/"+sCatCorrected+".jpa");
							}else if (new File(appprop.getsImagesPath()+"gruppen/"+sGroupCorrected+".jpa").exists() &&  !sGroup.equals("")){
								ev.setsImage("gruppen/"+sGroupCorrected+".jpa");
							}
							
							// evtl noch jpg beackern:
							else if (new File(appprop.getsImagesPath()+"kategorien/"+sCatCorrected+".jpg").exists() && !sCategory.equals("")){
								ev.setsImage("kategorien/"+sCatCorrected+".jpg");
							}else if (new File(appprop.getsImagesPath()+"gruppen/"+sGroupCorrected+".jpg").exists() &&  !sGroup.equals("")){
								ev.setsImage("gruppen/"+sGroupCorrected+".jpg");
							}else ev.setsImage("");
							
						}else{
							
							// erst Kategorie dann Gruppe beackern:
							if (new File(appprop.getsImagesPath()+"kategorien/"+sCatCorrected+".jpg").exists() && !sCategory.equals("")){
								ev.setsImage("kategorien/"+sCatCorrected+".jpg");
							}else if (new File(appprop.getsImagesPath()+"gruppen/"+sGroupCorrected+".jpg").exists() &&  !sGroup.equals("")){
								ev.setsImage("gruppen/"+sGroupCorrected+".jpg");
							}else ev.setsImage("");
								
						}
						
					}
			
				// A month above 12 becomes 0, the same value the query uses for an empty month; 13
				// therefore becomes 0.
				if (iMonth>12) iMonth=0;
				ev.getEventDate().setDate(iYear, iMonth,iDay);
				ev.setiType(c.getInt(iIndexType));
				ev.setiDisplayed(c.getInt(iIndexDisplay));
				sPhase = c.getString(iIndexPhase);
				sPhase = sPhase==null?"":sPhase;
				ev.setsPhase(sPhase);
				// Only events that belong to a phase get this flag.
				if (! sPhase.equals("")) ev.setbShowPictureonMap(true);
				
				// fMaxZoom is read right after setYear with this event's date and divided by 40;
				// for example, 400 gives 10.
				ZoomHandler zh = ZoomHandler.getInstance();
				zh.setsOrientation("landscape");
				zh.setYear(ev.getEventDate());
				ev.fAbstandinJahre_Darstellung = zh.fMaxZoom / 40.0F;
				
				// Rows whose year as read is 0 and whose title matches one of these four names are
				// left out of the list.
				bSkipEvent = ev.getsEventTitle().contains("Ludwig")  && iYear==0 ? true:false;
				
				if (ev.getsEventTitle().contains("Nikephoros") && iYear==0) {
					ev.getEventDate().setDate(757,ev.getMonth(),ev.getDay());
					bSkipEvent=true;
				}
				if (ev.getsEventTitle().startsWith("Theudebert") && iYear==0) bSkipEvent=true;
				if (ev.getsEventTitle().startsWith("Weberaufstand") && iYear==0){
					ev.getEventDate().setDate(1844,6,4) ;
					bSkipEvent=true;
				}
				// Events before 1600 or after 1800 become unclickable; 1600 and 1800 themselves
				// are left unchanged.
				if ( iYear<1600) ev.setBclickable(false);
				else if (iYear >1800) ev.setBclickable(false);
				if (!bSkipEvent) alHistory.add(ev);
			
			c.moveToNext();
		}
		
		c.close();

		return alHistory;
		
	}

	/**
	 * The outer query lists each distinct grouptext in historyphases with its color and visual
	 * group, in visual-group sort order and then display order; "+0" makes the ordering numeric.
	 * Each group then gets an inner query for its phases, with the longest shifted duration first
	 * and wikiid descending to break ties.
	 */
	public static ArrayList<Phase> getPhasesfromDB_for_Timeline(int iLoYear, int iHiYear,
			SQLiteDatabase chronica_connection_read){
			ArrayList<Phase> alPhases = new ArrayList<Phase>();
			String sSQL = "";
			
			
			String sTable_VisualGroup = "demogroup";
			boolean bVisualGroupExists = tableexists("visualgroups", chronica_connection_read);
			
			if (bVisualGroupExists){
				 sSQL= " select grouptext, colorr ,colorg ,colorb, visualgroups.visualgroup from  "+
				 " (select grouptext from historyphases group by grouptext) a "+
				 " left outer join historygroups on  a.grouptext=historygroups.groupname " +
				 " left outer join visualgroups on historygroups.visualgroup=visualgroups.visualgroup " +
				 " order by (visualgroups.sortorder+0), (historygroups.displayorder+0) asc  ";
			}else{
				// Without a visualgroups table every group gets the literal visual group
				// "demogroup".
				sSQL = " select grouptext, colorr ,colorg ,colorb, '"+sTable_VisualGroup+"' visualgroup from  "+
				 " (select grouptext from historyphases group by grouptext) a "+
				 " left outer join historygroups on  a.grouptext=historygroups.groupname " +
				 " order by (historygroups.displayorder+0) asc  ";
			}
			Cursor c = chronica_connection_read.rawQuery(sSQL, null);

			String sTitle = "";
			
			String sGroup="";
			Phase ph;
			c.moveToFirst();
			while(true){
				if (c.isAfterLast() == true) break;
				
				sGroup = c.getString(0);
				String sVisualGroup = c.getString(4);
				
				int Colorr= c.getInt(1);
				int Colorg = c.getInt(2);
				int Colorb = c.getInt(3);
				// A group stored as 0,0,0 gets a random light base color; each channel becomes 150
				// plus an integer from 1 to 50, so it lies between 151 and 200.
				if (Colorr==0 && Colorg==0 && Colorb==0){
					Colorr = 150+	(int)( Math.random()*50 +1 );
					Colorg = 150+	(int)( Math.random()*50 +1 );
					Colorb = 150+	(int)( Math.random()*50 +1 );
				}
				
				sSQL = "SELECT grouptext, (year-(rowid/5)+(rowid/2))  year,month,day, (year_to-(rowid/5)+(rowid/2))  year_to,month_to,day_to,title," +
					   "image,precision,wikiid,category,image FROM historyphases "+
					   " where grouptext = '" + sGroup.replace("'", "''") + "'" + "  order by ( (year_to-(rowid/5)+(rowid/2))  -  (year-(rowid/5)+(rowid/2)) ) desc,wikiid desc ";
   				
				Cursor c2 = chronica_connection_read.rawQuery(sSQL, null);
				c2.moveToFirst();
				while(true){

					if (c2.isAfterLast() == true) break;
					
					ph = new Phase();
					// j starts at 1 because column 0 repeats the grouptext. Columns 8 and 12 are
					// the same image column, and the later one is the one stored.
					int j =1;
					
					String sYear = c2.getString(j); j++;
					String sMonth = c2.getString(j); j++;
					String sDay = c2.getString(j); j++;
					String sYearTo = c2.getString(j); j++;
					String sMonthTo = c2.getString(j); j++;
					String sDayTo = c2.getString(j); j++;

					sTitle = c2.getString(j); j++;
					String sImage = c2.getString(j); j++;
					String sPrecision = c2.getString(j); j++;
					String sWikiid= c2.getString(j); j++;
					String sCategory= c2.getString(j); j++;
					String sImage2 = c2.getString(j); j++;
					System.out.println(" wikiid : "+sWikiid);
					// debuggen:
					 if (sWikiid.contains("blica B")){
						 System.out.println();
					 }
					// An empty field becomes "0" because Integer.valueOf throws
					// NumberFormatException on an empty string.
					sYear= sYear.equals("")?"0":sYear;
						sMonth= sMonth.equals("")?"0":sMonth;
							sDay= sDay.equals("")?"0":sDay;
					ph.getDateFrom().setDate(Integer.valueOf(sYear), Integer.valueOf(sMonth), Integer.valueOf(sDay));
					sYearTo = sYearTo.equals("")?"0":sYearTo;
					sMonthTo = sMonthTo.equals("")?"0":sMonthTo;
					sDayTo = sDayTo.equals("")?"0":sDayTo;
					ph.getDateTo().setDate(Integer.valueOf(sYearTo), Integer.valueOf(sMonthTo), Integer.valueOf(sDayTo));
					ph.setsPhaseTitle(sTitle);
					
					ph.setsWikiID(sWikiid);
					ph.setsCategory(sCategory);
					ph.setsGroup(sGroup);
				
					// Each phase adds 1 to 25 to every channel of the group color and is capped at
					// 255; a base of 200 becomes 201 to 225, and a base of 250 plus 20 is capped
					// at 255.
					int iColorr = (int)( Math.random()*25 +1 ) + Colorr;
					int iColorg = (int)( Math.random()*25 +1 ) + Colorg;
					int iColorb = Colorb + (int)( Math.random()*25 +1 );
					if (iColorr>255) iColorr=255;
					if (iColorg>255) iColorg=255;
					if (iColorb>255) iColorb=255;
					if (iColorr<0) iColorr=0;
					if (iColorg<0) iColorg=0;
					if (iColorb<0) iColorb=0;
					Color col = new Color();
					ph.setiColor(col.rgb(iColorr,iColorg,iColorb));
					ph.setsVisualGroup(sVisualGroup);
					ph.setsImage(sImage2);
					// Any other precision text leaves the Phase's own default.
					if ( sPrecision.equals("genau")) ph.setIprecision(1);
					else if (sPrecision.equals("ungenau")) ph.setIprecision(2);
					else if (sPrecision.equals("lungenau")) ph.setIprecision(3);
					else if (sPrecision.equals("rungenau")) ph.setIprecision(4);
						
					// laengster Teil des Titels bestimmt den Platzbedarf
					StringTokenizer tokens  = new StringTokenizer(ph.getsPhaseTitle(),"_");
					String sShortphase = ph.getsPhaseTitle();
					// For "Early_Middle_Ages" the tokens are Early, Middle and Ages, so "Middle"
					// with 6 letters sets the width; a title with no underscore is used whole.
					if ( tokens.countTokens() >1 ){
						sShortphase = "";
						for (;tokens.hasMoreElements() ;){
							String token = tokens.nextToken();
							if (token.length() > sShortphase.length() )  sShortphase = token;
						}
					}
					// Midpoint of the two decimal years; 1700.0 and 1751.0 give 1725.5.
					float fMittelJahr = (ph.getDateFrom().getYearsindecimal()+ph.getDateTo().getYearsindecimal())/2;
					ZoomHandler zh = ZoomHandler.getInstance();
					zh.setsOrientation("landscape");
					// The fractional year is turned into a month: 0.5 gives (int)5.5 + 1, which is
					// 6. For a midpoint that is not negative the month lies between 1 and 11.
					int iMonthmittlerweile = (int)(( fMittelJahr - (int)(fMittelJahr) ) *11.0) +1; 
					HistoryDate hd = new HistoryDate((int)(fMittelJahr),iMonthmittlerweile,1);
					zh.setYear(hd);
					
					int iLength = sShortphase.length();
					// Width grows with the longest title part: with fMaxZoom 440 and 6 letters the
					// width is 12, so the phase needs 1719.5 to 1731.5 around a midpoint of
					// 1725.5.
					float fAbstand = zh.fMaxZoom/220*iLength;
					ph.setfDarstellungsGroesseBedarfJahrBis(fMittelJahr+fAbstand/2);
					ph.setfDarstellungsGroesseBedarfJahrVon(fMittelJahr-fAbstand/2);
					
					int i_year = Integer.valueOf(sYear);
					int i_year_to = Integer.valueOf(sYearTo);
					// Phases that end before 1600 or start after 1800 become unclickable; one
					// running from 1550 to 1650 stays as it is.
					if ( i_year_to <1600 ) ph.setBclickable(false);
					else if (i_year>1800) ph.setBclickable(false);
					alPhases.add(ph);
					
					c2.moveToNext();
				}
				c2.close();
				
				c.moveToNext();
			}
			c.close();
			
			return alPhases;
		} 
	
	/**
	 * Probes the table with a count; any SQLiteException, whatever its cause, is reported as
	 * "table missing".
	 */
	public static boolean tableexists(String sTableName,SQLiteDatabase sqllitedb_actual ){
		boolean bTableexists = true;
		Cursor cProbe;
		
		try{
			cProbe= sqllitedb_actual.rawQuery("select count(*) from "+sTableName+";", null);
			cProbe.close();
		}catch(SQLiteException sqle){

			Log.v("SQLite Excetion",sqle.getMessage() );
			bTableexists = false;
		}
		return bTableexists;
		
	}

	/**
	 * When the cache tables cannot be created, they are deleted first; either way the same three
	 * writes follow. false is returned only when both creating and deleting fail.
	 */
	private boolean cacheEvents(){

			EventPhaseCacher epc = new EventPhaseCacher();
			epc.setLoadHandler(loadHandler);
			
			boolean bCacheOK = true;
			if (epc.createCacheTable( chronica_connection_readwrite) ) {
				
				epc.cacheEvents(alEvents,chronica_connection_readwrite, "eventcache", 4 );
				epc.cacheEvents(HistoryData.getEventsintimeline(),chronica_connection_readwrite, "eventtimelinecache", 0 );
				epc.cachePhases( HistoryData.getPhases(), chronica_connection_readwrite);
				
			}else{
				
				if ( epc.deleteCacheTable(chronica_connection_readwrite) ){
					epc.cacheEvents(alEvents,chronica_connection_readwrite, "eventcache", 4 );
					epc.cacheEvents(HistoryData.getEventsintimeline(),chronica_connection_readwrite, "eventtimelinecache", 0 );
					epc.cachePhases( HistoryData.getPhases(), chronica_connection_readwrite);
				}else{
					bCacheOK=false;
				}
			}
		
		return bCacheOK;
	
	}
	public void connectReader(String sDbNameFullString) {
		chronica_connection_read = SQLiteDatabase.openDatabase( sDbNameFullString,null , SQLiteDatabase.OPEN_READONLY) ;
		chronica_connection_read.setPageSize(2048);
	}
	public void disconnectReader(){
		chronica_connection_read.close();
		
	}
	public void connectWriter(String sDbNameFullString) {
		try{		
			// Any exception, not only an SQLite one, leads to a second, read-only open of the same
			// file; an exception from that open reaches onCreate.
			chronica_connection_readwrite = SQLiteDatabase.openDatabase( sDbNameFullString,null , SQLiteDatabase.OPEN_READWRITE) ;
			chronica_connection_readwrite.setPageSize(2048);
		}catch(Exception sqle){
			// nur lesend oeffnen, wenn schreibend nicht moeglich
			chronica_connection_readwrite = SQLiteDatabase.openDatabase( sDbNameFullString,null , SQLiteDatabase.OPEN_READONLY) ;
			chronica_connection_readwrite.setPageSize(2048);
		}
	}
	public void disconnectWriter(){
		chronica_connection_readwrite.close();
	}

	/**
	 * Extracts every entry except those ending in .zip into decompressDir, skipping names that
	 * would land outside it. The first IOException is caught, so it stops all remaining entries,
	 * and the finally block closes whatever is still open.
	 */
	public void unzipDB(String archive, String decompressDir, Handler handler )
	  {
		  BufferedOutputStream dest = null;
		  BufferedInputStream bis = null;
		  ZipFile zip = null;
		  try 
		  {
		      ZipEntry entryx;
		      
		      zip = new ZipFile(archive);
		      Enumeration zipFileEntries = zip.entries();
		      
		      // geschaetzte entpackte Groesse fuer die Fortschrittsanzeige
		      long lFilesize = 1;
		      java.io.File commentfile = new java.io.File(archive);
		      if (commentfile.exists() ) {
		    	  lFilesize = (long)(commentfile.length() * 3.0F);
		      }
		      while (zipFileEntries.hasMoreElements())
		      {
		          entryx = (ZipEntry) zipFileEntries.nextElement();
		          
		          if (entryx.getName().endsWith(".zip")) ; // Zip-Dateien weg.
		          else{
			          java.io.File targetFile = new java.io.File(decompressDir+entryx.getName());
			          // Entries such as "../x.db" resolve outside decompressDir and are logged and
			          // skipped.
			          if (!isInsideDir(targetFile, decompressDir)) {
			        	  Log.v("unzip uebersprungen : ",entryx.getName() );
			        	  continue;
			          }
			          bis = new BufferedInputStream(zip.getInputStream(entryx));
		
			          int currentByte;
			          
			          // establish buffer for writing file
			          byte data[] = new byte[2048];
		
			          // write the current file to disk
			          FileOutputStream fos = new FileOutputStream(targetFile);
			          dest = new BufferedOutputStream(fos, data.length);
			         
			          // Counters restart for each entry, while lFilesize is for the whole archive,
			          // so each entry's percentage starts again at 0.
			          int iProcessed_Filesize = 0;
			          int ibefore = -1;
			          int ibeforeStatus = -1;
			          int iComplete = 0;
			          
			          Log.v("vor unzip : ",entryx.getName() );
			          while ((currentByte = bis.read(data, 0, data.length)) != -1)
			          {
			              dest.write(data, 0, currentByte);
			            
			            // Uses the bytes counted before this chunk; with an estimate of 30 MB, 15
			            // MB already written gives 50, and values above 100 are capped.
			            iComplete = (int)((float)iProcessed_Filesize/lFilesize*100.0);
			            if (iComplete>100) iComplete = 100;
			            
			            // An empty message goes out when the percentage first reaches 0, 50 or
			            // 100.
			            if (iComplete%50==0 && ibefore != iComplete){
			            	Bundle b = new Bundle();
			            	Message m = new Message();
			    			m.setData(b);
			    			handler.sendMessage(m);
			    			ibefore = iComplete;
			            }
			            // Any whole number passes the modulo test, so a "unzip N %" status goes
			            // out each time the percentage changes.
			            if (iComplete%1==0 && ibeforeStatus != iComplete){
			            	Bundle b = new Bundle();
							b.putString("status","unzip "+iComplete+" %" );
			            	Message m = new Message();
			    			m.setData(b);
			    			handler.sendMessage(m);
			    			ibeforeStatus = iComplete;
			            }
			            iProcessed_Filesize+=currentByte;
			          }
			          Log.v("nach unzip : ",entryx.getName() );
			          dest.flush();
			          dest.close();
			          fos.close();
			          bis.close();
			          bis = null;
			          
		          }
		      }
		    
		  }  catch (IOException ioe)  {
			  ioe.printStackTrace();
		  } finally {
			  try { if (bis != null) bis.close(); } catch (IOException e) { }
			  try { if (dest != null) dest.close(); } catch (IOException e) { }
			  try { if (zip != null) zip.close(); } catch (IOException e) { }
		  } 

		  Log.v("unzip"," fertig ");
	  } 

	private static boolean isInsideDir(java.io.File file, String dir) throws IOException {
		// The canonical form resolves ".." and links. The trailing separator stops a base such as
		// /data/app from matching /data/app2/x.
		String base = new java.io.File(dir).getCanonicalPath();
		if (!base.endsWith(java.io.File.separator)) base = base + java.io.File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	
	
	/**
	 * Reads year, minzoom and maxzoom from each row of historyzoommarker into a local list of
	 * Zoommarker objects. A missing table or any other exception is only logged, and the method
	 * returns normally.
	 */
	public void loadZoomMarkers() {
		ArrayList<Zoommarker> alZoommarkers = new ArrayList<Zoommarker>();
		Cursor c;
		try{
			c = chronica_connection_readwrite.rawQuery("select year, minzoom, maxzoom from historyzoommarker;",null);

			c.moveToFirst();
			while(c.isAfterLast() == false){
			
				int iYear = c.getInt(0);
				int iMinZoom = c.getInt(1);
				int iMaxZoom = c.getInt(2);
		
				alZoommarkers.add(new Zoommarker(iYear,iMinZoom,iMaxZoom));
				c.moveToNext();
			}
			c.close();
			
		}catch(Exception ioe) {
			Log.v("Debug SQL : ",ioe.getMessage());
		}

		return;
	}
	
	 /**
	  * Writes in into a one-entry archive at out, named after the part of in that follows the last
	  * "/". A path without "/" keeps its whole name because lastIndexOf returns -1. The outer
	  * finally closes the archive even if opening the input throws.
	  */
	 public static void zip(String in, String out) throws IOException {
		  ZipOutputStream outFile = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(out)));
		  try {
		    byte[] buffer = new byte[2048];
		    FileInputStream fis = new FileInputStream(in);
		    BufferedInputStream bis = new BufferedInputStream(fis, 2048);
		    try {
		      outFile.putNextEntry(new ZipEntry(in.substring(in.lastIndexOf("/") + 1)));
		      for (int bytes; (bytes = bis.read(buffer, 0, 2048)) != -1;)
		        outFile.write(buffer, 0, bytes);
		    } finally {
		      bis.close();
		    }
		  } finally {
		    outFile.close();
		  }
	}

	private void finished() {
	}
}
