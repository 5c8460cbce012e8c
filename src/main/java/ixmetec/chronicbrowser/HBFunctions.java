/*
 * Lays out timeline phases and events into display rows and gives each phase a colour, plus small
 * helpers for text cleanup, HTTP downloads, text spans, image lookup, month labels and a memory
 * check. arrangePhases and getSpaces pack phases into rows first-fit by month. arrangeObjects
 * takes a different route: it builds each consecutive run of same-group phases, with their events,
 * into a local list of rows through addObjecttoGroup. It then merges that run into the overall
 * rows through addGrouptoAll, which calls checkinsertGroupintoAll and insertGroupintoAll. Every
 * conflict overload ends in conflict(Object,Object), an inclusive interval-overlap test. These
 * methods change the lists they are given and also return them.
 */
package ixmetec.chronicbrowser;

import android.graphics.Color;
import android.os.Debug;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class HBFunctions {

	/**
	 * Rows are packed first-fit in input order, and the colour depends on each phase's
	 * predecessor, so the caller's ordering decides both the rows and the shades.
	 */
	public ArrayList<Phase> arrangePhases(ArrayList<Phase> Phases) {
		
		// Three parallel red, green and blue tables of ten base colours; the index iColor picks
		// one entry from each.
		int alColor[] = {176,143,100,240,188,119,205,205,120,160};
		int alColor2[] = {196,188,149,230,143,136,133,192,95,210};
		int alColor3[] = {222,143,237,140,143,153,63,176,170,160};
		
		ArrayList<Phase> result = new ArrayList<Phase>();
		
		final int maxRow=200;
		 
	     // alMax holds, for each row, the end month of the last phase placed there; starting far
	     // below any real month leaves every row free.
	     double[] alMax = new double[maxRow];
	     int iRo=0;
	     
	     for(iRo=0;iRo<maxRow;iRo++)
	     {
	    	 alMax[iRo]=-9999999;
	     }
	     
	     // Starts at -1 so the first new group advances it to palette entry 0.
	     int iColor=-1;
	     int color1=1; 
	     int color2=1; 
	     int color3=1;
	     int iTone=0;
	     int iTone2=0;
	     int iTone3=0;
	     // Tone offsets keep stepping in one direction until they pass plus or minus 15, and then
	     // the step reverses.
	     int iTonemaxRelease=15;
	     String sgroup="";
	     
	     for (int i=0;i<Phases.size();i++) 
	     {
	    	 
	    	 Phase phase = Phases.get(i);
	    	 int iJahrvon = phase.getDateFrom().getYear();
	    	 int iJahrbis =  phase.getDateTo().getYear();
	    	 int yearfrom = iJahrvon;
	    	 int yearto = iJahrbis;
			 int MonthVon = phase.getDateFrom().getMonth();
			 int MonthBis = phase.getDateTo().getMonth();
			 String sgroupTemp = phase.getsGroup();
			 
	    	 iRo=0;
			 // Dates become an absolute month count, for example year 1990 month 3 gives 1990*12+3
			 // = 23883, so months and years compare as one number.
			 double dVon=yearfrom*12+MonthVon;
			 double dBis=yearto*12+MonthBis;
			 
			 // Skips rows whose last phase ends after this one starts; the first row that is free
			 // by then is used.
			 while (iRo<maxRow && alMax[iRo]>dVon)
			 {
					iRo++;
			 }
			 // The stored row is one-based here, while getSpaces stores the zero-based index.
			 phase.setiDisplayRow(iRo+1); 
			 alMax[iRo]=dBis; 
			 
			 // A phase with the same group as the previous one, or with no group, keeps the
			 // current base colour and is only shifted in tone. For iTone3 the values run 0, -4,
			 // -8, -12, -16; -16 passes -15, so the step flips and the next value is -12.
			 if (sgroupTemp.equals(sgroup) || sgroupTemp.equals(""))
			 {
				 iTone-=2*color1;
				 if (iTone > iTonemaxRelease || iTone < iTonemaxRelease*-1)
				 {
					 color1*=-1;
				 }
				 iTone2+=3*color2;
				 if (iTone2 > iTonemaxRelease || iTone2 < iTonemaxRelease*-1)
				 {
					 color2*=-1;
				 }
				 iTone3-=4*color3;
				 if (iTone3 > iTonemaxRelease || iTone3 < iTonemaxRelease*-1)
				 {
					 color3*=-1;
				 }
				 
				 phase.setiColor(Color.rgb(alColor[iColor]+iTone, alColor2[iColor]+iTone2, alColor3[iColor]+iTone3));
			 }			 
			 else
			 {				
				 // A new group moves to the next palette entry and wraps to 0 after entry 9.
				 iColor++;
				 
				 if (iColor>9) {iColor=0;}
				 phase.setiColor(Color.rgb(alColor[iColor], alColor2[iColor], alColor3[iColor]));
			 }
						
			 result.add(phase);
			 // Only the directly preceding phase's group is remembered, so a group that comes back
			 // after another group gets a new colour.
			 sgroup=sgroupTemp;
	     }
		return result; 
	}
	
	/**
	 * Each character listed in tohide is first replaced by "_". After that, ö, ä and ü become oe,
	 * ae and ue, so "Köln-Bonn" yields "Koeln_Bonn".
	 */
	public static String sWegmitunerwuenschtenZeichen (String str) {
	String tohide[]={"?",'\u0092'+"",'\u0096'+"","-",'\u0096'+"",'\u0092'+"",'\u009e'+"",'\u0096'+"",'\u009e'+"","?","?","'",'\u00b4'+"","é","é","ß",'\u009a'+"","?","ë","?",'\u00e9'+"",'\u00ed'+"",'\u00f3' +""};
	for (int i=0;i<tohide.length ;i++)
	{
	str=str.replace(tohide[i], "_");		
	}
	str=str.replace('\u00f6' +"", "oe");
	str=str.replace('\u00E4' +"", "ae");
	str=str.replace('\u00fc' +"", "ue");
		return str;
	}
	
	
	/**
	 * Uses the same first-fit row packing as arrangePhases without assigning colours, and stores
	 * zero-based rows.
	 */
	public ArrayList<Phase> getSpaces(ArrayList<Phase> Phases) 
	{
		ArrayList<Phase> result = new ArrayList<Phase>();		
		final int i_AnzZeilen = 200;
		
	     double[] alMax = new double[i_AnzZeilen];
	     for(int iRo=0;iRo<i_AnzZeilen;iRo++)
	     {
	    	 alMax[iRo]=-9999999;
	     }
	    
	     for (int i=0;i<Phases.size();i++) 
	     {	    	 
	    	 Phase phase = Phases.get(i);
	    	 int iJahrvon = phase.getDateFrom().getYear();
	    	 int iJahrbis =  phase.getDateTo().getYear();
	    	 int MonthVon = phase.getDateFrom().getMonth();
			 int MonthBis = phase.getDateTo().getMonth();
			 int iRo=0;
			 double dVon=iJahrvon*12+MonthVon;
			 double dBis=iJahrbis*12+MonthBis;
			 while (iRo<i_AnzZeilen && alMax[iRo]>dVon)
			 {
				 iRo++;
			 }			 
			 phase.setiDisplayRow(iRo); 
			 alMax[iRo]=dBis;
			result.add(phase);
	     }
		return result;
	}
	
	
	/**
	 * Returns true only if the month range monthFrom..monthTo overlaps nothing in the checked row.
	 * It also checks type-2 entries in the rows directly below and above.
	 */
	public static boolean hasSpaceforEvent(ArrayList<ArrayList<SpaceHolder>> SpacesCollection, int iRowToCheck, int monthFrom, int monthTo) {
		
		boolean result = false;
		try {
		// An index outside SpacesCollection throws here, and the catch below turns that into
		// false.
		ArrayList<SpaceHolder> Spaces = SpacesCollection.get(iRowToCheck);
		result=true; int i=0;
		for (i = 0; i < Spaces.size(); i++) {
			SpaceHolder Space = Spaces.get(i);
			
			int iFrommonth = Space.getiMonthfrom() + Space.getiYearfrom() * 12;
			int iTomonth = Space.getiMonthto() + Space.getiYearto() * 12;

			// Each entry is tested against two ranges: its display extent (years times 12) and its
			// actual month range.
			int iMonthGesamtVon = (int) (12 * Space.getfDarstellungsGroesseBedarfJahrVon());
			int iMonthGesamtBis = (int) (12 * Space.getfDarstellungsGroesseBedarfJahrBis());
			// The tests use strict bounds, so ranges that only touch do not clash. For a space at
			// 100..120, the range 120..130 passes all six tests.
			if ( (monthFrom>iMonthGesamtVon && monthFrom<iMonthGesamtBis)
				 ||(monthTo>iMonthGesamtVon && monthTo<iMonthGesamtBis)
				 ||(monthFrom<=iMonthGesamtVon && monthTo>=iMonthGesamtBis)
				 ||(monthFrom>iFrommonth && monthFrom<iTomonth)
				 || (monthTo>iFrommonth && monthTo<iTomonth)
				 || (monthFrom<=iFrommonth && monthTo>=iTomonth)
				)
			{
				result=false;
			}
			
		}
		// The row below is checked only when iRowToCheck is at least 2, so row 0 is never looked
		// at as a neighbour.
		if (iRowToCheck - 1 > 0) {
			ArrayList<SpaceHolder> SpacesToCheckbelow = SpacesCollection.get(iRowToCheck - 1);
			for (i = 0; i < SpacesToCheckbelow.size(); i++) {
				SpaceHolder Space = SpacesToCheckbelow.get(i);
				if (Space.getiType() == 2) {
					int iFrommonth = Space.getiMonthfrom() + Space.getiYearfrom() * 12;
					int iTomonth = Space.getiMonthto() + Space.getiYearto() * 12;

					int iMonthGesamtVon = (int) (12 * Space.getfDarstellungsGroesseBedarfJahrVon());
					int iMonthGesamtBis = (int) (12 * Space.getfDarstellungsGroesseBedarfJahrBis());

					if ((monthFrom > iMonthGesamtVon && monthFrom < iMonthGesamtBis)
							|| (monthTo > iMonthGesamtVon && monthTo < iMonthGesamtBis)
							|| (monthFrom <= iMonthGesamtVon && monthTo >= iMonthGesamtBis)
							|| (monthFrom > iFrommonth && monthFrom < iTomonth)
							|| (monthTo > iFrommonth && monthTo < iTomonth)
							|| (monthFrom <= iFrommonth && monthTo >= iTomonth)) {
						result = false;
					}
				}
			}
		}
		// The row above is checked only when at least one more row exists beyond it in
		// SpacesCollection.
		if (iRowToCheck + 1 < SpacesCollection.size() - 1) {
			ArrayList<SpaceHolder> SpacesToCheckaboveGroup = SpacesCollection.get(iRowToCheck + 1);
			for (i = 0; i < SpacesToCheckaboveGroup.size(); i++) {
				SpaceHolder Space = SpacesToCheckaboveGroup.get(i);
				if (Space.getiType() == 2) {
					int iFrommonth = Space.getiMonthfrom() + Space.getiYearfrom() * 12;
					int iTomonth = Space.getiMonthto() + Space.getiYearto() * 12;

					int iMonthGesamtVon = (int) (12 * Space.getfDarstellungsGroesseBedarfJahrVon());
					int iMonthGesamtBis = (int) (12 * Space.getfDarstellungsGroesseBedarfJahrBis());

					if ((monthFrom > iMonthGesamtVon && monthFrom < iMonthGesamtBis)
							|| (monthTo > iMonthGesamtVon && monthTo < iMonthGesamtBis)
							|| (monthFrom <= iMonthGesamtVon && monthTo >= iMonthGesamtBis)
							|| (monthFrom > iFrommonth && monthFrom < iTomonth)
							|| (monthTo > iFrommonth && monthTo < iTomonth)
							|| (monthFrom <= iFrommonth && monthTo >= iTomonth)) {
						result = false;
					}
				}
			}
		}
		}
		catch (Exception e)
		{
			result=false;
		}
		return result;
	}
	
	
	/**
	 * Runs the same six overlap tests against a single list, with no neighbour rows; any exception
	 * also gives false.
	 */
	public boolean hasSpaceforEvent_old(ArrayList<SpaceHolder> Spaces,
			int monthFrom, int monthTo) {
		boolean result=true;
		try {
		
		for (int i=0;i<Spaces.size();i++)
		{
			SpaceHolder Space = Spaces.get(i);			
			
			int iFrommonth=Space.getiMonthfrom()+Space.getiYearfrom()*12;
			int iTomonth=Space.getiMonthto()+Space.getiYearto()*12;
			
			int iMonthGesamtVon = (int)(12*Space.getfDarstellungsGroesseBedarfJahrVon());
			int iMonthGesamtBis = (int)(12*Space.getfDarstellungsGroesseBedarfJahrBis());
			
			if ( (monthFrom>iMonthGesamtVon && monthFrom<iMonthGesamtBis)
				 ||(monthTo>iMonthGesamtVon && monthTo<iMonthGesamtBis)
				 ||(monthFrom<=iMonthGesamtVon && monthTo>=iMonthGesamtBis)
				 ||(monthFrom>iFrommonth && monthFrom<iTomonth)
				 || (monthTo>iFrommonth && monthTo<iTomonth)
				 || (monthFrom<=iFrommonth && monthTo>=iTomonth)
				)
			{
				result=false;
			}
			
		}
		}
		catch (Exception e)
		{
			result=false;
		}
		
		return result;
		
	}
	
	
	
	
	/**
	 * Changes the events in place. A displayed event (flag 1) that names a phase takes the display
	 * row of the first phase whose wiki ID matches.
	 */
	public ArrayList arrangeEvents(ArrayList Events, ArrayList Phases) 
	{
		for (int i=0 ;i<Events.size() ;i++)
		{
			Event SingEvent = (Event) Events.get(i);
			
			if (SingEvent.getiDisplayed()==1)
			{
				String sPhase = SingEvent.getsPhase();

				if (sPhase == null) {
					sPhase = "";
				}
				if ( !sPhase.equals("") ) 
				{
					boolean bFound=false;
					for (int p=0 ;p<Phases.size() && !bFound ;p++)
					{
						Phase SinglePhase =(Phase) Phases.get(p);
						if (SinglePhase.getsWikiID().equals(sPhase))
						{
							((Event) Events.get(i)).setiDisplayRow(SinglePhase.getiDisplayRow());
							bFound=true;
						}
					}
				}
			}			
		}
		return Events;
	}
	
	
	/**
	 * Year bounds are inclusive, and events with an empty phase are left out.
	 */
	public static ArrayList<Event> getEventsinYearrange(ArrayList<Event> AllEvents, int iYearFrom,int iYearTo)
	{
		ArrayList<Event> RelEvents = new ArrayList<Event>();
		for (Event singEvent:AllEvents)
		{
			int idate = singEvent.getEventDate().getYear();
			String sPhase = singEvent.getsPhase();
			if ( (!sPhase.equals("")) && idate>=iYearFrom && idate<=iYearTo)
			{
				RelEvents.add(singEvent);
			}
		}
		return RelEvents;
	}
	/*
	 * 
	 * Rounds to the given number of decimal places
	 */
	public static float Round(double Rval, int Rpl) {
		  float p = (float)Math.pow(10,Rpl);
		  // Worked example for Round(3.14159, 2): p = 100, Math.round(314.159) = 314, and 314/100f
		  // gives 3.14.
		  return Math.round(Rval*p)/p;
		}
	
	
	   /**
	    * Sends a HEAD request and returns the Content-Length header. The result is -1 when the
	    * header is absent or an IOException occurs.
	    */
	   public static int getFileSizeFromURL(String url)
	    {     
	    	int iSize=-1;
	    	 HttpURLConnection conn = null;
	    	try
	    	{
	    		URL u = new URL(url); 
	    	    conn = (HttpURLConnection) u.openConnection();
	    	    conn.setRequestMethod("HEAD");
	    	    // Opening the input stream is what actually sends the request and reads the
	    	    // response headers.
	    	    InputStream in = conn.getInputStream();
	    	    iSize = conn.getContentLength();
	    	}
	    	catch (IOException a)
	    	{
	    		
	    	}
    	    finally
	    	{
	    		// The connection is released on both the success path and the failure path.
	    		if (conn != null)
	    		{
	    			conn.disconnect();
	    		}
	    	}
	
	    	return iSize;       
	    }
	
	    /**
	     * Unlike the newer method, this returns 0 when an exception occurs and -1 when the length
	     * is unknown.
	     */
	    public static int getFileSizeFromURL_old(String url)
	    {
	    	int iSize=0;
	        try
	        {
		        URL u = new URL(url);
		        URLConnection uc = u.openConnection();
		        
		        iSize = uc.getContentLength();
		        if (iSize >= 0)
		        {
		            // The response body is opened and closed only when a length was reported.
		            InputStream raw = uc.getInputStream();
		            raw.close();        
		        }
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        return iSize;
	    }
	    
	
	
	
	// Datei als einzelner String
	public static String getTextfromFileonServer(String urlStr) {
		URL url = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader in = null;

		StringBuffer b = new StringBuffer();
		String s = "";

		try {
			url = new URL(urlStr);
			is = url.openStream();
			isr = new InputStreamReader(is, "UTF-8");
			in = new BufferedReader(isr);

			String inputLine = in.readLine();
			while (inputLine != null) {
				b.append(inputLine);
				inputLine = in.readLine();
			}

			s = b.toString();

			// close and dispose resources
			in.close();
			in = null;
			// After a successful close the references are nulled, so the finally block below does
			// not close them again.
			isr = null;
			is = null;
			url = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// If the reader was never built, the raw stream is closed directly instead.
			try {
				if (in != null) {
					in.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	
	
	/**
	 * Styles the text between the first two occurrences of token and removes both tokens. Example:
	 * for "a **b** c", start is 4 and end is 5, so "b" is styled and the result reads "a b c".
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text,
			String token, CharacterStyle... cs) {
		int startIndex = text.toString().indexOf(token) + token.length();
		int endIndex = text.toString().indexOf(token, startIndex);
		// Because the token length is added before the check, a missing token does not make
		// startIndex -1; the -1 from endIndex is what leaves the text unchanged.
		if (startIndex > -1 && endIndex > -1) {
			// Copy the spannable string to a mutable spannable string
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			for (CharacterStyle c : cs)
				ssb.setSpan(c, startIndex, endIndex, 0);
			// Delete the tokens before and after the span
			ssb.delete(endIndex, endIndex + token.length());
			// The closing token is deleted first so the indices of the opening token stay valid.
			ssb.delete(startIndex - token.length(), startIndex);

			text = ssb;
		}

		return text;
	}
	
		/**
		 * Merges row k of NewGroup into AllGroups row i_AnzGroupsallNow+k while both rows exist,
		 * and appends any remaining NewGroup rows as new lists. Example: with 3 existing rows,
		 * start 2 and 3 new rows, new row 0 joins row 2 and new rows 1 and 2 become rows 3 and 4.
		 */
		public ArrayList insertGroupintoAll(ArrayList<ArrayList> NewGroup, ArrayList<ArrayList> AllGroups,int i_AnzGroupsallNow) 
		{
			int Now = i_AnzGroupsallNow;
			int Insert=0;
			int Anz=AllGroups.size();
			int Newanz=NewGroup.size();
			for (Now=i_AnzGroupsallNow;Now<Anz && Insert<Newanz;Now++,Insert++)
			{
				ArrayList NgroupTEmp = NewGroup.get(Insert);
				
				for (int z=0;z<NgroupTEmp.size();z++)
				{
					Object singob = NgroupTEmp.get(z);
					ArrayList AllEvesTemp = AllGroups.get(Now);
					AllEvesTemp.add(singob);
					AllGroups.set(Now, AllEvesTemp);
				}
			}
			for (int i=Insert ;i<Newanz ;i++)
			{
				ArrayList<Object> newGroup = new ArrayList<Object>();
				ArrayList NgroupTEmp = NewGroup.get(i);
				for (int z=0;z<NgroupTEmp.size();z++)
				{
					Object singob = NgroupTEmp.get(z);
					newGroup.add(singob);
				}
				AllGroups.add(newGroup);
			}
			return AllGroups;
		}
		
	   
		/*
		 * checks the rows of NewGroup against the rows of AllGroups starting at StartLook, row by row
		 */
		public boolean conflict(ArrayList<ArrayList> NewGroup, ArrayList<ArrayList> AllGroups, int StartLook) 
		{
			boolean br=false;
			int Anz=AllGroups.size();
			int Newanz=NewGroup.size();
			boolean Found=false;		
			// Comparison stops at the end of either list, so a StartLook at or past
			// AllGroups.size() compares nothing and returns false.
			for (int i=StartLook, k=0;i<Anz && !Found && k<Newanz;i++,k++)
			{
				Found = conflict(NewGroup.get(k), AllGroups.get(i));
				if (Found)
				{
					br=true;break;
				}
			}
			return br;	

		}
		/*
		 * check if ArrayList and Object
		 */
			public boolean conflict(ArrayList GroupArrayList, Object GroupItem) 
			{
				boolean br=false;
				boolean Found=false;

				for (int z=0;z<GroupArrayList.size() && !Found;z++) 
				{
					Object o1 = GroupArrayList.get(z);
					if (conflict(o1,GroupItem))
					{
						br=true;Found=true;break;
					}
				}
				return br;
			}
		
			/*
			 * add item:
			 * 
			 * true = add at end/ false = add at start
			 */
			public ArrayList addObjecttoGroup(Object item,
					ArrayList AllGroups, boolean endinEnd) {
				
				boolean Found=false;
				int iGroupinserted=-1;
				if (endinEnd)
				{
					int iSize = AllGroups.size();
					// With endinEnd true, rows are searched from the last to the first; the item
					// goes into the first row where it overlaps nothing.
					for (int i=iSize ;i>0 && !Found;i--)
					{
						if (!conflict((ArrayList) AllGroups.get(i-1), item))
						{
							ArrayList temp;
							temp = (ArrayList) AllGroups.get(i-1);
							temp.add(item);
							AllGroups.set(i-1, temp);
							iGroupinserted=i-1;
							Found=true;
						}
					}
				}
				else
				{
					int iSize = AllGroups.size();
					for (int i=0 ;i<iSize && !Found;i++)
					{
						if (!conflict((ArrayList) AllGroups.get(i), item))
						{
							ArrayList temp;
							temp = (ArrayList) AllGroups.get(i);
							temp.add(item);
							AllGroups.set(i, temp);
							Found=true;
							iGroupinserted=i;
						}
					}
				}
				// If no row can take the item, a new row is added at the end or inserted at index
				// 0, following endinEnd.
				if (iGroupinserted==-1)
				{
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(item);
					if (endinEnd)
					{
						AllGroups.add(newArrayList);
					}
					else
					{
						AllGroups.add(0,newArrayList);
					}
				}
				return AllGroups;
			}

			
		// true if any item of the first list conflicts with any item of the second
		public boolean conflict(ArrayList GroupArrayList, ArrayList GroupArrayList2) 
		{
			boolean br=false;
			boolean Found=false;
			
			for (int z=0;z<GroupArrayList.size() && !Found;z++) 
			{
				Object o1 = GroupArrayList.get(z);
				for (int b=0;b<GroupArrayList2.size() && !Found ;b++)
				{
					Object o2 = GroupArrayList2.get(b);
					if (conflict(o1,o2))
					{
						br=true;Found=true;
					}
				}
			}
			return br;
		}
		
		
		
	   /**
	    * Every phase and event ends up with its row index from AllGroups as its display row.
	    * Phases sharing a consecutive group are laid out together in their own rows first, then
	    * merged as a block.
	    */
	   public void arrangeObjects(ArrayList phases, ArrayList events) 
	   {
		   ArrayList<ArrayList> AllGroups = new ArrayList<ArrayList>();
		   ArrayList<Object> CurrentTempGroup = new ArrayList<Object>();
		   String sold = "";
		   // The flag alternates after every event and is not reset between groups, so events
		   // switch between bottom-first and top-first placement across the whole run.
		   boolean ToggleEreprioity = true;	
		   ArrayList eventswithPhases = this.getEventswithPhases(events);
		   for (int i = 0; i < phases.size(); i++) {
				Phase singPhase = (Phase) phases.get(i);
				String sgroup = singPhase.getsGroup();				
				String sTitle = singPhase.getsPhaseTitle();		
				String sWikiID = singPhase.getsWikiID();
				// sold changes only in the else branch, so a first phase with an empty group still
				// lands here and starts a new row in the empty temporary group.
				if (sold.equals(sgroup))
				{
					addObjecttoGroup(singPhase,CurrentTempGroup,true);
					ArrayList relEve = this.EventsfromPhase(sWikiID,eventswithPhases);
					for (int r=0;r<relEve.size() ;r++)
					{
						addObjecttoGroup(relEve.get(r),CurrentTempGroup,ToggleEreprioity);
						if (ToggleEreprioity) {ToggleEreprioity=false;} else{ToggleEreprioity=true;}
					}	
				}
				else
				{
					if (CurrentTempGroup.size()>0)
					{
						AllGroups = addGrouptoAll(CurrentTempGroup,AllGroups);
					}
					// Clearing is possible because insertGroupintoAll copies each row's items into
					// AllGroups' own lists and keeps no reference to these rows.
					CurrentTempGroup.clear();
					addObjecttoGroup(singPhase,CurrentTempGroup,true);
					ArrayList relEve = this.EventsfromPhase(sWikiID,eventswithPhases);
					for (int r=0;r<relEve.size() ;r++)
					{
						addObjecttoGroup(relEve.get(r),CurrentTempGroup,ToggleEreprioity);
						if (ToggleEreprioity) {ToggleEreprioity=false;} else{ToggleEreprioity=true;}
					}	
					
					sold = singPhase.getsGroup();
				}
				
	   }
	
			// The last run of groups is merged after the loop, since no group change follows it.
			if (CurrentTempGroup.size()>0)
			{
				AllGroups = addGrouptoAll(CurrentTempGroup,AllGroups);
			}

			// set Rows
			for (int x=0;x<AllGroups.size() ;x++) 
			{
				ArrayList sEvegroup = AllGroups.get(x);
				for (int b=0;b<sEvegroup.size() ;b++)
				{
					Object singOb = sEvegroup.get(b);
					// The type is decided by class-name suffix; any object that is not a Phase is
					// cast to Event.
					if (singOb.getClass().toString().endsWith("Phase"))
					{
						((Phase) singOb).setiDisplayRow(x);
					}
					else
					{
						((Event) singOb).setiDisplayRow(x);
					}					
				}
			}		   
	   }
	   
	   
	 /**
	  * Keeps only the events whose phase string is non-empty.
	  */
	 public ArrayList getEventswithPhases(ArrayList<Event> tempEvents) 
	 {
		 ArrayList Reh = new ArrayList();
		 for (int i=0;i<tempEvents.size() ;i++)
			{
				Event singEvent = tempEvents.get(i);
				String Ph = singEvent.getsPhase();
				if (!Ph.equals(""))
				{
					Reh.add(singEvent);
				}
			}
		 return Reh;
	    }
	
	  /**
	   * Null and empty phase strings are skipped, so passing an empty sPhase matches nothing.
	   */
	  public ArrayList<Event> EventsfromPhase(String sPhase, ArrayList<Event> allEve) 
		{
			ArrayList reh = new ArrayList();
			for (int i=0;i<allEve.size() ;i++)
			{
				String Phtemp = allEve.get(i).getsPhase();
				if (Phtemp!=null && !Phtemp.equals("") && Phtemp.equals(sPhase))
				{
					reh.add(allEve.get(i));
				}
			}
			return reh;
		}
	
	  
	  /**
	   * Any string Float.parseFloat accepts counts, including "1e3" and "NaN"; null or unparsable
	   * input gives false.
	   */
	  public static boolean isNumeric(String str)
	  {
	    try
	    {
	      float d = Float.parseFloat(str);
	    }
	    catch(Exception nfe)
	    {
	      return false;
	    }
	    return true;
	  }
	 
	  
	  public ArrayList addGrouptoAll(ArrayList NewGroup, ArrayList AllGroups) 
	  {
		  
		  // Finds where the new block fits without overlap, then merges it row by row from that
		  // index.
		  int Start = checkinsertGroupintoAll(NewGroup,AllGroups);		  
		  return insertGroupintoAll(NewGroup,AllGroups,Start);
	  }
		
	  public int checkinsertGroupintoAll(ArrayList<ArrayList> NewGroup, ArrayList<ArrayList> AllGroups) 
	  {
			int Anz=AllGroups.size();
			int Start = -1;
			// Keeps the smallest index from 1 to Anz with no conflict; index 0 is never tried.
			// Index Anz compares nothing, so it is always free and Start ends as Anz or smaller.
			// Example: with 3 rows, a conflict at 1 and none at 2 gives Start 2.
			for (int i=Anz;i>0;i--)
			{
				if (!conflict(NewGroup,AllGroups,i))
				{
					Start=i;
				}
			}
			// Only reached when AllGroups is empty, so the block starts at row 0.
			if (Start==-1)
			{
				Start=Anz;
			}
			
			return Start;
	  }
	
	
	
	  /**
	   * Phases are compared by their day-id range. An event becomes a window of 10 years on each
	   * side measured in year*365 units, so year 1990 covers 722700..730000.
	   */
	  public boolean conflict(Object o1, Object o2) 
	  {
		  int iend1 = 0;
		  int iStart1 = 0;
		  
		  int iend2 = 0;
		  int iStart2 = 0;
		  
		  if (o1.getClass().toString().endsWith("Phase"))
		  {
			  Phase fff1 = (Phase) o1;
			  iend1=fff1.getDayidTo();
			  iStart1=fff1.getDayidFrom();
		  }
		  else
		  {
			  Event fff1 = (Event) o1;
			  iStart1 = (((int) Integer.valueOf(fff1.getYear()))-10)*365;
			  iend1 = (((int) Integer.valueOf(fff1.getYear()))+10)*365;
		  }
		  
		  if (o2.getClass().toString().endsWith("Phase"))
		  {
			  Phase fff2 = (Phase) o2;
			   iend2 = fff2.getDayidTo();
			   iStart2 = fff2.getDayidFrom();
		  }
		  else
		  {
			  Event fff2 = (Event) o2;
			  iStart2 = (((int) Integer.valueOf(fff2.getYear()))-10)*365;
			  iend2 = (((int) Integer.valueOf(fff2.getYear()))+10)*365;
		  }
		  
		  // The bounds are inclusive, so intervals that share only an endpoint still count as a
		  // conflict.
		  if (  (iend1>=iStart2 && iend1 <=iend2)
				  || (iStart1>=iStart2 && iStart1 <=iend2)
				  || (iStart2>=iStart1 && iStart2 <=iend1)
				  || (iend2>=iStart1 && iend2 <=iend1)
				  )
		  {
			  return true;
		  }
		  else 
		  {
			  return false;
		  }
		  
	  } 
	 
	  
	  /*
	   * Speicher
	   */
	  public static boolean checkBitmapFitsInMemory(long width, long height, int bpp) 
	  {
	        // Required bytes are width times height times bytes per pixel, for example 1000*1000*4
	        // = 4,000,000.
	        long reqsize = width*height*bpp; 
	        
	        long allocNativeHeap = Debug.getNativeHeapAllocatedSize();

	        // The padding is the larger of 4 MiB and 10% of the maximum heap.
	        long heapPad=(long) Math.max(4*1024*1024,Runtime.getRuntime().maxMemory()*0.1);        
	        long tot = reqsize+allocNativeHeap+heapPad;
	        Log.v("MEM","reqsize:"+reqsize+";allocNativeHeap:"+allocNativeHeap+";heapPad:"+heapPad+"->"+(int) tot+">="+Runtime.getRuntime().maxMemory());
	        // The bitmap fits only if the request plus the native heap already in use plus the
	        // padding stays below the maximum heap.
	        if(tot>=Runtime.getRuntime().maxMemory())
	        	return false;
	        else
	        	return true;
	        
	    }
	  
	
	/**
	 * Returns the first candidate path under sImageBasePath that exists, or null. The base path is
	 * joined directly, so it must end with a separator.
	 */
	public static File getEventPictureFile(String sImageBasePath, String sImage) {
		
		ArrayList<String> asfiles = new ArrayList<String>();		
		// Category and group images, and names of two characters or fewer, are looked up unchanged
		// with no subdirectory.
		if (sImage.contains("kategorien") || sImage.contains("gruppen") || sImage.length()<=2 )
		{
			asfiles.add(sImage);
		}
		else
		{
			// Other names sit in a subdirectory named after their first two characters, lowercased
			// with dots removed, so "Berlin.jpg" becomes "be/Berlin.jpg".
			asfiles.add(sImage.substring(0,2).toLowerCase().replace(".", "")+"/"+sImage);
			if ( sImage.contains("ekli_tepe"))
			{
				Log.v("DEBUG_IMAGE","sImage : "+sImage+" sImageBasePath : "+sImageBasePath);
			}
			
			
			// A second candidate uses the cleaned name from sWegmitunerwuenschtenZeichen in the
			// same directory layout.
			String sImagetemp=sWegmitunerwuenschtenZeichen(sImage);
			String sdir = sImagetemp.substring(0,2).toLowerCase().replace(".", "")+"/"+sImagetemp;
			asfiles.add(sdir);
			if ( sImage.contains("xi_ng y"))
			{
				Log.v("DEBUG SENAT","sImagetemp : "+sdir+" sImageBasePath : "+sImageBasePath);
			}
		}
		
		boolean bEx=false;
		int z=0;
		File EventPic = null;
		try	{

		while ( z<asfiles.size() && !bEx)
		{
			String sFilename = asfiles.get(z);
			EventPic = new File(sImageBasePath+sFilename);
			if ( EventPic.exists())
			{
				if ( sImage.contains("xi_ng y"))
				{
					Log.v("DEBUG SENAT","exists sFilename : "+sFilename);
				}
				

					bEx=true;
					
			}
			else EventPic=null;
			z++;
		}
		
		}catch(Exception e)
		{
			
		}
		
		return EventPic;
	}
	
	/**
	 * Month 0 gives the overview label and 1 to 12 give German abbreviations; any other value
	 * gives an empty string.
	 */
	public static String getMonthName(int imonth)
	{
		String Monat="";
		switch (imonth)
		{
			case 0: Monat="Ueberblick";break;
	
			case 1: Monat="Jan.";break;
			case 2: Monat="Feb.";break;
			case 3: Monat="Mrz.";break;
			case 4: Monat="Apr.";break;
			case 5: Monat="Mai.";break;
			case 6: Monat="Jun.";break;
			case 7: Monat="Jul.";break;	
			case 8: Monat="Aug.";break;
			case 9: Monat="Sept.";break;
			case 10: Monat="Okt.";break;
			case 11: Monat="Nov.";break;
			case 12: Monat="Dez.";break;
		}
		return Monat;		
	}	
}
