/*
 * Shows the saved bookmarks as a list whose first row creates a new bookmark from the view state
 * passed in as intent extras, and whose other rows hand the chosen bookmark back to the caller as
 * the activity result. Bookmarks live in one text file with one semicolon-separated line each.
 * getBookmarks reads and sorts that file and puts the create row at index 0; savebookmarkstofile
 * sorts alBookmarks and rewrites the whole file. alBookmarks and the adapter rows share the same
 * indices, so after each change the list is either reloaded from the file or the activity
 * finishes. A long press on a row offers to delete it.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.StringTokenizer;

/** Klasse, die die anzuzeigende Bookmarkliste darstellt
 * Kann hier dargestellte Bookmarks auch wieder löschen
 *
 */
public class BookmarkActivity extends ListActivity {
	String[]DayOfWeek = {"Ein Eintrag"};
	/**
	 * Current-view state read from the launching intent in onCreate; onListItemClick copies it
	 * into a new bookmark when row 0 is tapped.
	 */
	String sActualWikiid ="";
	String sActualTitle ="";
	String sActualDate ="";
	String sActualYear ="";
	String sActualMonth ="";
	
	/**
	 * Selects which extra fields a new bookmark keeps: "worldmap" adds coordinates and scale,
	 * "textbookmark" adds the wikiid, and "timeline" adds the wikiid and the Y position.
	 */
	String sType="";
	String sTextType="";
	String sPosition="";
	String sX="";
	String sY = "";
	String sSection="";
	String sScale="";
	String sTimelineYPosition ="";
	
	/**
	 * Built from alBookmarks in the same order, so adapter row n and alBookmarks[n] describe the
	 * same entry, with the create row at 0.
	 */
	ArrayAdapter<String>arrayadapter;
	ArrayList<Bookmark>alBookmarks;
	
	private static final int MENU_DELETE = Menu.NONE + 0;
	private static final int MENU_CANCEL = Menu.NONE + 1;
	/**
	 * Static, and reassigned in every onCreate; supplies the file paths, the image and database
	 * locations, and the language suffix used for resource names.
	 */
	static AppProperties appprop;
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			appprop = AppProperties.getInstance();
			// Set no Statusbar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Both features are requested before getListView below makes ListActivity install its
			// content view, because Android rejects window features after that point.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			requestWindowFeature(Window.FEATURE_PROGRESS);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			registerForContextMenu(getListView());

			// Returns the create row at index 0, followed by the saved bookmarks in sorted order;
			// when the file does not exist, only the create row is returned.
			alBookmarks =  getBookmarks();
			String our_list[] = new String[alBookmarks.size()];


			sActualWikiid = getIntent().getExtras().getString("wikiid");
			sActualTitle = getIntent().getExtras().getString("titel");
			sActualDate = getIntent().getExtras().getString("date");
			sActualYear = getIntent().getExtras().getString("year");
			sActualMonth = getIntent().getExtras().getString("month");
			sType= getIntent().getExtras().getString("type");
			sTextType= getIntent().getExtras().getString("texttype");
			sPosition= getIntent().getExtras().getString("position");
			sX= getIntent().getExtras().getString("posX");
			sY= getIntent().getExtras().getString("posY");
			sScale = getIntent().getExtras().getString("scalemap");
			sTimelineYPosition = getIntent().getExtras().getString("timelinepos");
			
			sSection= getIntent().getExtras().getString("section");
			// Only these six fall back to an empty string, and the other extras stay null when
			// missing. sType must be non-null for the equals checks in onListItemClick.
			if(sPosition ==null)sPosition="";
			if(sType==null)sType="";
			if(sSection==null)sSection="";
			if(sScale==null)sScale="";
			if(sActualYear==null)sActualYear="";
			if(sActualMonth==null)sActualMonth="";
		
			String sWikiidliste[] = new String[alBookmarks.size()];
			String sDateliste[] = new String[alBookmarks.size()];
			// Three parallel arrays: index c in each belongs to alBookmarks[c]. EventsAdapter
			// receives names, wikiids and dates as separate lists.
			for(int c=0;c<alBookmarks.size();c++){
				our_list[c]=alBookmarks.get(c).sName;
				sWikiidliste[c]=alBookmarks.get(c).sWikiid;
				sDateliste[c]=alBookmarks.get(c).sDate;
			}
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<String> listWikiid = new ArrayList<String>();
			ArrayList<String> listDate = new ArrayList<String>();
			
			
			list.addAll( Arrays.asList(our_list) );
			listWikiid.addAll( Arrays.asList(sWikiidliste) );
			listDate.addAll( Arrays.asList(sDateliste) );
			
			// The icon, the row layout and the view ids are looked up by name at runtime;
			// getIdentifier returns 0 for a missing name.
			Bitmap bm = BitmapFactory.decodeResource(BookmarkActivity.this.getResources(), BookmarkActivity.this.getResources().getIdentifier("bookmark", "drawable",  BookmarkActivity.this.getPackageName()));
			int iLayout = this.getResources().getIdentifier("bookmarkrow","layout",this.getPackageName());
			int iEventyear = this.getResources().getIdentifier("eventyear","id",this.getPackageName());
			int iEventtext = this.getResources().getIdentifier("eventtext","id",this.getPackageName());
			int iIcon = this.getResources().getIdentifier("icon","id",this.getPackageName());
			arrayadapter = new EventsAdapter(BookmarkActivity.this, list,listWikiid, listDate, appprop.getsImagesPath(),appprop.getsDatabasePath() ,appprop.getsDatabasename(), bm, iLayout, iEventyear, iEventtext, iIcon);
			
			setListAdapter(arrayadapter);  

			
		}
	
		/**
		 * The labels are German when the app language is "de" and English otherwise. Only
		 * MENU_DELETE acts in onContextItemSelected.
		 */
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		      AdapterView.AdapterContextMenuInfo info;
		      try {
		         info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		      }
		      catch (ClassCastException e) {
		         Log.e("bad menuInfo", "bad menuInfo", e);
		         return;
		      }
		      // um Id der Zeile zu erfahren
		      @SuppressWarnings("unused")
			long id = this.getListAdapter().getItemId(info.position);
		      if (appprop.getsAppLanguage().equals("de")){
		    	  menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Entfernen");
		    	  menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, "Abbrechen");
		    	  
		      }else {
		    	  menu.add(Menu.NONE, MENU_DELETE, Menu.NONE,"delete" );
		    	  menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, "cancel");		    	  
		      }
		}
		
		/**
		 * Deleting removes the pressed row from alBookmarks, rewrites the file, then reloads the
		 * list and builds a fresh adapter. The reload is needed because savebookmarkstofile sorts
		 * alBookmarks in place. Deleting row 0 drops the create row only in memory: it is never
		 * written, and getBookmarks adds it back.
		 */
		public boolean onContextItemSelected(MenuItem item) {
	     AdapterView.AdapterContextMenuInfo info = null;
	      try {
	         info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();     
	      } catch (ClassCastException e) {}
	      
	      if (item.getItemId() == MENU_DELETE) {
	         int lIndex = info.position;
	         alBookmarks.remove(lIndex);
	         
	         ListView lv = this.getListView();
	         // The row text is read at the same index before the adapter drops it;
	         // ArrayAdapter.remove removes the first entry equal to that text.
	         String inhalt = (String)lv.getAdapter().getItem(lIndex);
	         arrayadapter.remove(inhalt);
	         savebookmarkstofile();
	         // Liste neu bauen
				alBookmarks.clear();
				alBookmarks =  getBookmarks();
				String our_list[] = new String[alBookmarks.size()];
				String sWikiidliste[] = new String[alBookmarks.size()];
				String sDateliste[] = new String[alBookmarks.size()];
				for(int c=0;c<alBookmarks.size();c++){
					our_list[c]=alBookmarks.get(c).sName;
					sWikiidliste[c]=alBookmarks.get(c).sWikiid;
					sDateliste[c]=alBookmarks.get(c).sDate;
				}
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<String> listWikiid = new ArrayList<String>();
				ArrayList<String> listDate = new ArrayList<String>();
				
				
				list.addAll( Arrays.asList(our_list) );
				listWikiid.addAll( Arrays.asList(sWikiidliste) );
				listDate.addAll( Arrays.asList(sDateliste) );
				
				Bitmap bm = BitmapFactory.decodeResource(BookmarkActivity.this.getResources(), BookmarkActivity.this.getResources().getIdentifier("bookmark", "drawable",  BookmarkActivity.this.getPackageName()));
				int iLayout = this.getResources().getIdentifier("bookmarkrow","layout",this.getPackageName());
				int iEventyear = this.getResources().getIdentifier("eventyear","id",this.getPackageName());
				int iEventtext = this.getResources().getIdentifier("eventtext","id",this.getPackageName());
				int iIcon = this.getResources().getIdentifier("icon","id",this.getPackageName());
				arrayadapter = new EventsAdapter(BookmarkActivity.this, list,listWikiid, listDate, appprop.getsImagesPath(),appprop.getsDatabasePath() ,appprop.getsDatabasename(), bm, iLayout, iEventyear, iEventtext, iIcon);
				
				setListAdapter(arrayadapter);  
	         
	      } else {
	         switch (item.getItemId()) {
	            case MENU_CANCEL:
	              break;
	         }
	      }
	      // Returns true for every item, so no other handler receives the selection.
	      return true;
		}
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {

				// Back returns RESULT_OK with wikiid "nichts" and no other extras. When this
				// activity runs inside a parent activity, the result is set on the parent, since
				// Android delivers the parent's result.
				case KeyEvent.KEYCODE_BACK:
					
					Intent myintent = new Intent();
					myintent.putExtra("wikiid", "nichts");
					if(this.getParent()== null)
						setResult(Activity.RESULT_OK,myintent);
					else
						getParent().setResult(Activity.RESULT_OK,myintent);
					finish();						
			}
			}


			// Still runs after finish, so the default Back handling also sees the key.
			return super.onKeyDown(keyCode, event);

		}
		
		@Override  
		protected void onListItemClick(ListView l, View v, int position, long id) {  
			super.onListItemClick(l, v, position, id);  

			l.setSelected(true);
			// Row 0 saves a new bookmark from the current-view fields and shows a toast. Any other
			// row returns that stored bookmark to the caller. Both paths end in finish.
			if(position==0){
				// Einen neuen Bookmark zur liste hinzufuegen
				Bookmark b = new Bookmark();
				b.setsName(sActualTitle);
				b.setsDate(sActualDate);
				b.setsType(sType);
				b.setsTextType(sTextType);
				b.setsTextPosition(sPosition);
				b.setsSection(sSection);
				b.setsYear(sActualYear);
				b.setsMonth(sActualMonth);
				if(sType.equals("worldmap")){
					b.setsX(sX); 
					b.setsY(sY);
					b.setsScale(sScale);
					// The stored date is replaced by a localized prefix plus the date, e.g. the
					// resource "mapat_de" followed by " " and sActualDate when the language is
					// "de".
					b.setsName(getStringResourceByName("mapat_"+appprop.getsAppLanguage())+ " "+sActualDate);
				}
				// Only text and timeline bookmarks keep the wikiid; a world-map bookmark leaves it
				// unset.
				if(sType.equals("textbookmark")) b.setsWikiid(sActualWikiid); 
				
		    	if(sType.equals("timeline")){
		    		b.setsWikiid(sActualWikiid);
		    		b.setsName(getStringResourceByName("timelineat_"+appprop.getsAppLanguage())+ " "+sActualDate);
		    		b.setsTimelineYPosition(sTimelineYPosition);
		    		
		    	}

				// Appended unsorted; savebookmarkstofile sorts the list before writing it.
				alBookmarks.add(b);
				savebookmarkstofile();
				Toast.makeText(this,getStringResourceByName("lesezeichengesetzt_"+appprop.getsAppLanguage()), Toast.LENGTH_SHORT).show();
			}else{
				// position indexes alBookmarks directly, because row 0 is the create row in both
				// the list and the adapter.
				String sActualWikiid =alBookmarks.get(position).sWikiid;
				String sActualTitle =alBookmarks.get(position).sName;
				String sType=alBookmarks.get(position).sType;
				String sPosition=alBookmarks.get(position).sTextPosition;
				String sSection=alBookmarks.get(position).sSection;
				String sTextType=alBookmarks.get(position).sTextType;
				String sX=alBookmarks.get(position).sX;
				String sY=alBookmarks.get(position).sY;
				String sScale=alBookmarks.get(position).sScale;
				String sActualYear=alBookmarks.get(position).sYear;
				String sActualMonth=alBookmarks.get(position).sMonth;
				String sTimelineYPosition = alBookmarks.get(position).sTimelineYPosition;
				// Empty strings replace nulls here, except for wikiid, texttype and timelinepos,
				// which are sent as they are.
				if(sSection==null)sSection="";
				if(sPosition==null)sPosition="";
				if(sType==null)sType="";
				if(sActualTitle==null)sActualTitle="";
				if(sX==null)sX="";
				if(sY==null)sY="";
				if(sScale==null)sScale="";
				if(sActualYear==null)sActualYear="";
				if(sActualMonth==null)sActualMonth="";
				Intent myintent = new Intent();
				// These result keys differ from those read in onCreate: "title", "posx", "posy"
				// and "scale" here, against "titel", "posX", "posY" and "scalemap" there.
				myintent.putExtra("wikiid", sActualWikiid);
				myintent.putExtra("title", sActualTitle);
				myintent.putExtra("function", "bookmark");	
				myintent.putExtra("type", sType);
				myintent.putExtra("texttype", sTextType);
				myintent.putExtra("position", sPosition);
				myintent.putExtra("section", sSection);
				myintent.putExtra("posx", sX);
				myintent.putExtra("posy", sY);
				myintent.putExtra("scale", sScale);
				myintent.putExtra("year", sActualYear);
				myintent.putExtra("month", sActualMonth);
				myintent.putExtra("timelinepos", sTimelineYPosition);
			
				if(this.getParent()== null)
					setResult(Activity.RESULT_OK,myintent);
				else
					getParent().setResult(Activity.RESULT_OK,myintent);
			}
			finish();
		}

		public void sortBookmarks() {
			// Uses Bookmark's natural ordering and reorders alBookmarks itself, so adapter rows no
			// longer match it until the list is reloaded.
			Collections.sort(this.alBookmarks);
			
		}
		public void savebookmarkstofile() {

			File f1 = new File(appprop.getsHistoryBrowserPath()+appprop.getsBookmarkFile());
			if(f1.exists()){
				// The file is deleted and then written again from scratch, so its contents are
				// exactly the current alBookmarks minus the create row.
				f1.delete();
			}
			
			// jetzt neu schreiben
			try {
				File myBookmark = new File(appprop.getsHistoryBrowserPath()+appprop.getsBookmarkFile());
				FileWriter ausgabeStream = new FileWriter (myBookmark);
				BufferedWriter writer = new BufferedWriter (ausgabeStream);
				sortBookmarks();
				for(int c=0;c<alBookmarks.size();c++){
					// The create row is recognised by its wikiid "addbookmark" and is never
					// written.
					if(!alBookmarks.get(c).sWikiid.equals("addbookmark")){
						// Writes 13 fields in the order getBookmarks reads them: name, wikiid,
						// date, type, texttype, textposition, section, x, y, scale, year, month,
						// timeline Y. A null field is written as the text "null" and is read back
						// as that string.
						writer.write(alBookmarks.get(c).sName +";"+alBookmarks.get(c).sWikiid +
							";"+alBookmarks.get(c).sDate +";"+alBookmarks.get(c).sType +
							";"+alBookmarks.get(c).sTextType +";"+alBookmarks.get(c).sTextPosition +";"+alBookmarks.get(c).sSection+
							";"+alBookmarks.get(c).sX+";"+alBookmarks.get(c).sY+";"+alBookmarks.get(c).sScale+
							";"+alBookmarks.get(c).sYear + ";"+alBookmarks.get(c).sMonth
							 + ";"+alBookmarks.get(c).sTimelineYPosition
							+ "\n");
					writer.flush();
					}
				}
				writer.close();
				ausgabeStream.close();
			} catch (IOException e) {

				// On a write failure only a toast appears; alBookmarks in memory still holds the
				// change.
				Toast.makeText(this, "Bookmark konnte nicht geschrieben werden !", Toast.LENGTH_LONG).show();			
			}
		}
		
	/**
	 * Parses the bookmark file line by line, sorts the result and puts the create row first. A
	 * missing file yields only the create row.
	 */
	public ArrayList<Bookmark> getBookmarks(){
		 ArrayList<Bookmark>al = new ArrayList<Bookmark>();
		 String sFileName = appprop.getsHistoryBrowserPath()+appprop.getsBookmarkFile();
		 File f = new File(sFileName);
		
		 if(f.exists()){
			 try {
				 
				FileReader fr = new FileReader(sFileName);  
				BufferedReader br = new BufferedReader(fr);
				String s;
				
				do{
					s = br.readLine();
					if(s!=null){
						Bookmark b = new Bookmark();
						// Defaults apply when a line has too few fields; for example, a line with
						// only name, wikiid and date stays a "timeline" bookmark.
						b.setsType("timeline"); // Standradwert TIMELINE, wenn anderes kommt --> ueberschreiben
						b.setsTextType("");
						b.setsTextPosition("");
						b.setsSection("");
						// StringTokenizer skips empty fields, so each ";;" gets a space that trim
						// later turns into "". One pass splits ";;;" into "; ;;" only, so the
						// replace repeats: "a;;;b" becomes "a; ; ;b", which yields tokens "a", "",
						// "", "b". An empty last field after a final ";" still produces no token.
						for(int m=0;m<10;m++){
							s =s.replace(";;", "; ;");
						}
						StringTokenizer st = new StringTokenizer(s,";");
						int i2 =0;
						while(st.hasMoreElements()){
							String sTokentemp = st.nextToken();
							sTokentemp = sTokentemp.trim();
						   // The token position selects the field, in the same order
						   // savebookmarkstofile writes; tokens past index 12 are ignored.
						   if(i2==0) b.setsName(sTokentemp);
						   if(i2==1) b.setsWikiid(sTokentemp);
						   if(i2==2) b.setsDate(sTokentemp);
						   if(i2==3) b.setsType(sTokentemp);
						   if(i2==4) b.setsTextType(sTokentemp);
						   if(i2==5) b.setsTextPosition(sTokentemp);
						   if(i2==6) b.setsSection(sTokentemp);
						   if(i2==7) b.setsX(sTokentemp);
						   if(i2==8) b.setsY(sTokentemp);
						   if(i2==9) b.setsScale(sTokentemp);
						   if(i2==10) b.setsYear(sTokentemp);
						   if(i2==11) b.setsMonth(sTokentemp);	
						   if(i2==12) b.setsTimelineYPosition(sTokentemp);
							i2++;
						}
						// With no stored year, the year is taken from a dot-separated date after
						// one leading "." is stripped. "1998" gives year 1998, "05.1998" gives
						// month 05 and year 1998, and "12.05.1998" gives month 05 and year 1998.
						// Parse errors leave the year empty.
						if (b.getsYear().equals("")) {
							try {
								String sDummy = b.getsDate();
								if (sDummy.startsWith(".") && sDummy.length() > 1) {
									sDummy = sDummy.substring(1, sDummy.length());
								}
								if (!sDummy.equals("")) {
									StringTokenizer spTokens = new StringTokenizer(
											sDummy, ".");
									ArrayList<String> alTokens = new ArrayList<String>();
									while (spTokens.hasMoreElements()) {
										alTokens.add(spTokens.nextToken());
									}
									String sTypedummy = "";
									if (alTokens.size() == 1) {
										sDummy = alTokens.get(0);
										b.setsYear(sDummy);
									} else if (alTokens.size() == 2) {
										sDummy = alTokens.get(1);
										sTypedummy = alTokens.get(0);
										b.setsYear(sDummy);
										b.setsMonth(sTypedummy);
									} else if (alTokens.size() == 3) {
										sDummy = alTokens.get(2);
										sTypedummy = alTokens.get(1);
										b.setsYear(sDummy);
										b.setsMonth(sTypedummy);
									}
								}
							} catch (Exception e) {
							}
						}
						al.add(b);
					}
				}while(s!=null);
				
				br.close();
				// The sort runs before the create row is inserted, so the create row always stays
				// at index 0.
				Collections.sort(al);
			}
			catch (FileNotFoundException e) {
				// On a read error, the bookmarks parsed so far are returned unsorted, still behind
				// the create row.
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			
		 }else{
			 Bookmark b = new Bookmark();
		 }
		Bookmark b1 = new Bookmark();
		b1.setsName(getStringResourceByName("lesezeichenerstellen_"+appprop.getsAppLanguage()));
		b1.setsWikiid("addbookmark");
		al.add(0, b1);
		 return al;
	 }
	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws, so a missing
	 * resource yields a "String not found" message instead of an exception.
	 */
	String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		try {
			int resId = getResources().getIdentifier(aString, "string", packageName);
			return getString(resId);
		} catch (Exception e) {
			return "String not found for'" + aString + "'";
		}
	}

}
