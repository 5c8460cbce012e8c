/*
 * Keeps a list of HistoryMessage entries and a cursor over it (a "next" and a "previous" entry) so
 * that, as a browsed date moves forward or backward, each message whose date is crossed is
 * returned once. setPointer places the cursor around a date, and check_mustbedisplayed then steps
 * it by one entry per crossing. Stepping by one index only follows the dates if messages were
 * added in ascending date order.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

public class MessageHandler {

	
	/**
	 * Cached date keys of hmnext and hmprevious, in the same year*372+month*31+day form as
	 * icurdate.
	 */
	private int iNextMessageDate;
	private int iPreviousMessageDate;
	HistoryMessage hmnext; 
	HistoryMessage hmprevious;
	/**
	 * iindexnext becomes 9999 once forward stepping passes the last entry, and iindexprevious
	 * becomes -1 once backward stepping passes the first.
	 */
	int iindexnext=0;
	int iindexprevious=0;
	
	int iMessageSpeed = 25;
	public int getiMessageSpeed() {
		return iMessageSpeed;
	}

	public void setiMessageSpeed(int iMessageSpeed) {
		this.iMessageSpeed = iMessageSpeed;
	}

	boolean bshowmessage=false;
	
	public boolean isBshowmessage() {
		return bshowmessage;
	}

	public void setBshowmessage(boolean bshowmessage) {
		this.bshowmessage = bshowmessage;
	}

	ArrayList<HistoryMessage> alMessages=new ArrayList<HistoryMessage>();
	
	public void addMessage(HistoryMessage hm)
	{
		alMessages.add(hm);
	}
	
	/**
	 * Returns null unless this call crosses a message date in the given direction and that
	 * message's iDirection allows it (1 or 3 forward, 2 or 3 backward); a jump over several dates
	 * still advances only one entry per call.
	 */
	public HistoryMessage check_mustbedisplayed(boolean bforward,int iyear,int imonth,int iday)
	{
		// Dates compare as one int key, year*372 + month*31 + day; 2000-03-05 gives 744000 + 93 +
		// 5 = 744098.
		int icurdate=iyear*372+imonth*31+iday;
		HistoryMessage hmreturn=null;
	
		if(hmnext!=null && iindexnext!=9999 )
		{
			if(bforward)
			{
				// The test is strict, so a message keyed 744098 is not returned on 744098 but is
				// returned on 744099.
				if(icurdate>iNextMessageDate)
				{
					if(hmnext.iDirection==1 || hmnext.iDirection==3)
					{
						// Wenn vorwärts dann fügen wir diese an
						hmreturn=hmnext;
					}
					
					if(iindexnext+1<alMessages.size())
					{
						iindexnext++;
						iindexprevious=iindexnext-1;
						hmnext=alMessages.get(iindexnext);
						hmprevious=alMessages.get(iindexprevious);
						iNextMessageDate=hmnext.iYear*372+hmnext.iMonth*31+hmnext.iDay;
						iPreviousMessageDate=hmprevious.iYear*372+hmprevious.iMonth*31+hmprevious.iDay;
					}
					else
					{
						// das wars dann à la fin ...
						iindexnext=9999;
						// At the end of a list of 3, iindexnext 2 becomes 9999 and previous moves
						// from 1 to 2, the entry just passed.
						iindexprevious=iindexprevious+1;
						hmprevious=alMessages.get(iindexprevious);
						iPreviousMessageDate=hmprevious.iYear*372+hmprevious.iMonth*31+hmprevious.iDay;
						
					}
					
				}
			}
		}	
		if(hmprevious!=null && iindexprevious!=-1)
		{
			if(!bforward )
			{
				// Mirrors the forward case: the previous message fires once the date drops
				// strictly below its key.
				if(icurdate<iPreviousMessageDate)
				{
					if(hmprevious.iDirection==2 || hmprevious.iDirection==3)
					{
						// Wenn rückwärts dann fügen wir diese an
						hmreturn=hmprevious;
					}
					if(iindexprevious-1>=0)
					{
						iindexprevious=iindexprevious-1;
						iindexnext=iindexprevious+1;
						hmnext=alMessages.get(iindexnext);
						hmprevious=alMessages.get(iindexprevious);
						iNextMessageDate=hmnext.iYear*372+hmnext.iMonth*31+hmnext.iDay;
						iPreviousMessageDate=hmprevious.iYear*372+hmprevious.iMonth*31+hmprevious.iDay;
					}
					else
					{
						// With previous at index 0, next steps back from 1 to 0, the first entry
						// just passed.
						iindexnext=iindexnext-1;
						iindexprevious=-1;
						hmnext=alMessages.get(iindexnext);
						iNextMessageDate=hmnext.iYear*372+hmnext.iMonth*31+hmnext.iDay;
					}
				}
			}
		}
		return hmreturn; 		

	}
	
	/**
	 * If no entry is on or after the date, or the list is empty, both references stay null, so
	 * check_mustbedisplayed returns null until the pointer is set again.
	 */
	public void setPointer(int iyear, int imonth,int iday)
	{
		hmnext=null;
		hmprevious=null;
		boolean breturn=false;
	
		for(int i=0;i<alMessages.size() && breturn==false;i++)
		{
			HistoryMessage hmx;
			hmx=alMessages.get(i);
			if((hmx.iYear*372+hmx.iMonth*31+hmx.iDay)>=(iyear*372+imonth*31+iday))
			{
				iindexnext=i;
				if(i>0)
				{
					iindexprevious=i-1;
					hmprevious=alMessages.get(iindexprevious);
					iPreviousMessageDate=hmprevious.iYear*372+hmprevious.iMonth*31+hmprevious.iDay;
				}
				else
				{
					// At index 0 there is no earlier entry, so hmprevious stays null.
					iindexprevious=-1;
				}
				// The match is set as next, also when it is the last entry.
				if(i<alMessages.size())
				{
					iindexnext=i;
					hmnext=alMessages.get(iindexnext);
					iNextMessageDate=hmnext.iYear*372+hmnext.iMonth*31+hmnext.iDay;
				}
				else
				{
					iindexnext=iindexprevious;
				}
				
				breturn=true;
			}
		}
	}	
}
