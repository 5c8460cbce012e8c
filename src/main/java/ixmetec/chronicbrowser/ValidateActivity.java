/*
 * Checks, in the background, that every image named by a history event exists on the device, and
 * then shows a list of the missing ones. onCreate resets the properties, reads the app version,
 * shows a status text and starts ReadPictures. That task opens the database read-only and tests
 * each image path, retrying once with a cleaned file name. Each miss is added to alFehlendeBilder;
 * generateReport joins the list, and ErrorActivity receives the result under the key "error".
 * Progress text goes through loadHandler, so tv is only changed on the thread that owns the
 * handler.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ValidateActivity extends Activity {
	
	static AppProperties appprop = AppProperties.getInstance();
	 String version;
	 PackageInfo pInfo;
	 TextView tv;
	 SQLiteDatabase chronica_connection_read = null;
	ArrayList<String> alFehlendeBilder = new ArrayList<String>();
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Properties are reset before the background task reads the database path and the images
		// path from appprop: it checks the content of the full map version.
		appprop.resetProperties("WG_MAPS", appprop.getsAppLanguage());
	    try {
	   		 pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
	   		} catch (PackageManager.NameNotFoundException e) {
	   				e.printStackTrace();
	   			}
	   	 version = pInfo.versionName;
		
	 	setContentView(getResources().getIdentifier("createcachelayout", "layout",
					getPackageName()));
		 
		tv = (TextView) findViewById(getResources().getIdentifier(
					"createcachetextview", "id", getPackageName()));
		tv.setText(" Validator started ...");

			// The task is started only after tv exists, because loadHandler writes into tv as soon
			// as the first progress message arrives.
			new ReadPictures().execute("starte");		 
	 	

		
	}
	private class ReadPictures extends AsyncTask<String, Void, Boolean> {
		

		@Override
		protected Boolean doInBackground(String... params) {
		sendMessagetoHandler("Lese alle Bilder, die angezeigt werden sollen ... ",
											loadHandler);
			// opens database read-only
		chronica_connection_read = SQLiteDatabase.openDatabase(
					appprop.sDatabasePath + appprop.sDatabasename, null, // cursorfactory
					SQLiteDatabase.OPEN_READONLY);
		try {
			
			Cursor c=null;
					
			 try {
				 // Only rows with a non-empty phase are checked.
				 c = chronica_connection_read.rawQuery("select wikiid,image,phase from historyevents where phase<>'' ", null);
				 
			 } catch (SQLiteException e) {
				 Log.v("SQLite Excetion", e.getMessage());
			}
			
	
			c.moveToFirst();
			while (!c.isAfterLast()) {
			
				// Stays false for an empty image name, so such rows are also reported as missing.
				boolean bOK=false;
				String sWikiId=c.getString(0);

				sWikiId = c.getString(0);
				
				String sImage =c.getString(1);
				String sPhase =c.getString(2);
		
				sendMessagetoHandler("Checke Bild : "+sWikiId, loadHandler);
				
			if (!sImage.equals("")) {
				// The subdirectory is the first two characters of the name, lowercased and with
				// dots removed: "Cy.Abc.jpg" becomes "cy/Cy.Abc.jpg", and "A.jpg" becomes
				// "a/A.jpg".
				String Dir = sImage.substring(0,2).toLowerCase().replace(".", "");// etwa
																		// "Cy"
																		// drin

				sImage = Dir + "/" + sImage;

				String sPath = appprop.getsImagesPath() + sImage;

				// Prüfen, ob Bild vorhanden

				File dir = new File(sPath);
				if (dir.exists() == false) {
					// Dateiname bereinigen und nochmal prüfen
					sImage=sWegmitunerwuenschtenZeichen(sImage);
					sPath = appprop.getsImagesPath() + sImage;
					dir = new File(sPath);
					if (dir.exists() == true) {
						bOK = true;
					}
				}else {
				
					bOK = true;
				}
			}
				if(bOK==false) {
					
					// Each missing entry has the form "wikiid;image;phase", and image holds the
					// path relative to the images directory.
					String sImmerMitdrin = sWikiId+";"+sImage+";"+sPhase;
					
					alFehlendeBilder.add(sImmerMitdrin);
				}
				c.moveToNext();
			}
			c.close();
			
			// Runs after the cursor loop has finished, so the report covers every checked row.
			String sReport = generateReport();
			
			Intent intent = new Intent(ValidateActivity.this, ErrorActivity.class);
			intent.putExtra("error", sReport);
		    startActivity(intent); 
			
			return true;
		} finally {
			// Closes the connection on every path out of the try block, including an exception
			// thrown while the rows are read.
			chronica_connection_read.close();
		}
		}

		
	}
	
	public String sWegmitunerwuenschtenZeichen(String sUrspruenglich){
		
		// ersetzen durch _
		String[] sErsatz= {"?","\u0092","-","\u0096","\u0096","\u0092","\u009e","\u0096","\u009e","?","?","'","\u00b4","\u00e9","\u00e9","\u00df","\u009a","?","\u00eb","?","\u00e9","\u00ed","\u00f3"};
		// Each listed string is replaced by "_" before the umlauts are expanded; for example,
		// "Köln.jpg" becomes "Koeln.jpg".
		for (int i=0;i<sErsatz.length;i++){
			sUrspruenglich=sUrspruenglich.replace(sErsatz[i], "_");
			
		}
		sUrspruenglich=sUrspruenglich.replace("ö", "oe");
		sUrspruenglich=sUrspruenglich.replace("ä", "ae");
		sUrspruenglich=sUrspruenglich.replace("ü", "ue");
		
		return sUrspruenglich;
		
		
	}
	
	/**
	 * Sends an Event to the Handler
	 * 
	 * @param sStatus
	 * @param myHandler
	 */
	public void sendMessagetoHandler(String sStatus, Handler myHandler) {
		Bundle b = new Bundle();
		// The key "status" is the key that loadHandler reads.
		b.putString("status", sStatus);
		Message msg = new Message();
		msg.setData(b);
		myHandler.sendMessage(msg);

	}
	
	/**
	 * Handler für Fortschrittsvisualisierung
	 */
	private final Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {


			String sAnzeigeText = msg.getData().getString("status");
			// A message without a status still updates the view, showing "undefiniert".
			if (sAnzeigeText==null)sAnzeigeText="undefiniert";
			
			// The string concatenation turns the parsed HTML back into plain text before the
			// version is appended.
			tv.setText(Html.fromHtml(sAnzeigeText) + " Version : " + version);


		}
	};
	
	public String generateReport() {
		String sReport="";
		
		// An empty list gives an empty report; otherwise every entry is followed by "<br>".
		for (int i=0;i<alFehlendeBilder.size();i++) {
			String sillerleidaufeinmalenZeile = alFehlendeBilder.get(i);
			
			sReport=sReport+sillerleidaufeinmalenZeile+"<br>";
		}
		
		
		
		
		return sReport;
	}
	
	
}
