/*
 * Represents a calendar date as year, month and day, where month or day 0 marks a year-only date,
 * plus a derived day number (dayid) and dayid/365 as a decimal. Ordering, equality and hashing use
 * dayid alone. Date arithmetic converts to a GregorianCalendar, adds there and reads the fields
 * back, with negative years mapped to the BC era in both directions. Year-sized steps clear month
 * and day afterwards. Labels turn the fields into display text.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class HistoryDate implements Comparable<HistoryDate>, Serializable, Comparator<HistoryDate>{
	
	private static final long serialVersionUID = 1L;

	
	public String toString(){
		return "HistoryDate [day=" + day + ", month=" + month + ", year="
				+ year + "] DayID: "+this.dayid;		
	}	

	/**
	 * Subtracted from the whole days since the Unix epoch, so each dayid equals that count plus
	 * 719530.
	 */
	static final long correctur=-719530L;

	/**
	 * The year the device's clock says it is: the end of the timeline.
	 */
	public static final int REAL_WORLD_CURRENT_YEAR = new GregorianCalendar().get(Calendar.YEAR);
	
		/**
		 * A value of 0 in month or day means unset; dayid is still computed as if it were 1.
		 */
		private int day;

	    private int month;

	    private int year;
	    
	    private int dayid=0;
	    
	    /**
	     * dayid divided by 365, recomputed whenever dayid changes; e.g. dayid 730 gives 2.0.
	     */
	    private float yearsindecimal=0f;
	    
	    /**
	     * Year 0 with month and day 0; setDate, unlike the three-argument constructor, does not
	     * clamp its inputs.
	     */
	    public HistoryDate(){
			super();			
			setDate(0, 0, 0);
	    }
	    
	    public static HistoryDate from(int year, int month, int day) {
            return new HistoryDate(year, month, day);
    	}

	    /**
	     * Clamps day to 0..31 and month to 0..12 but does not check the day against the month; the
	     * lenient calendar rolls it over, so 2001, 2, 31 gets the dayid of 3 March 2001 while the
	     * fields keep 2 and 31.
	     */
	    public HistoryDate(int year, int month, int day) {			
			super();
			
			if(day<0)
				day=0;
			if(day>31)
				day=31;
			if(month<0)
				month=0;
			if(month>12)
				month=12;
			
			this.day = day;
			this.month = month;
			this.year = year;	
			this.dayid=getDayid(this.year, month, day);	
			this.yearsindecimal=getYearsinDecimal(this.dayid);
		}
	    
	    public void setDate(int year, int month, int day) {
	        this.day = day;
	        this.month = month;
	        this.year = year;
	        this.dayid=getDayid(this.year, month, day);
	        this.yearsindecimal=getYearsinDecimal(this.dayid);
	    }
	    
	    public void setDate(HistoryDate historyDate) {	    	
	        setDate(historyDate.getYear(),historyDate.getMonth(), historyDate.getDay());
	    }
	    
	    /**
	     * Stores a year-only date: month and day become 0 while dayid points to 1 January of that
	     * year.
	     */
	    public void setYear(int year) {
			this.year = year;
			this.month=0;
			this.day=0;
			this.dayid=getDayid(this.year, 1, 1);
			this.yearsindecimal=getYearsinDecimal(this.dayid);
			
		}
	    
	    /**
	     * Copies the three fields and recomputes dayid from them.
	     */
	    public HistoryDate(HistoryDate historyDate) {
	    	int day = historyDate.getDay();
	        int month = historyDate.getMonth();
	        int year = historyDate.getYear();
	        this.day = day;
	        this.month = month;
	        this.year = year;
	        this.dayid=getDayid(this.year, month, day);		
	        this.yearsindecimal=getYearsinDecimal(this.dayid);
		}
		
    	/**
    	 * Unlike setYear, keeps month and day at 1, so labels show 1-1-year rather than the bare
    	 * year.
    	 */
    	public HistoryDate(int year) {			
			super();
			this.day = 1;
			this.month =1;
			this.year = year;
			this.dayid=getDayid(this.year, 1, 1);
			this.yearsindecimal=getYearsinDecimal(this.dayid);
		}

    	public int getDay() {
			return day;
		}
    	
    	public int getDayId() {
			return dayid;
		}

		public int getMonth() {
			return month;
		}

		public int getYear() {
			return year;
		}
		
		/**
		 * Treats a month or day of 0 as 1, then divides the calendar's noon time in epoch
		 * milliseconds by the milliseconds in a day and subtracts correctur.
		 */
		private static int getDayid(int pYear, int pMonth, int pDay){
			if (pMonth==0) pMonth=1;
			if (pDay==0) pDay=1;			
			GregorianCalendar gc=getGregCal(pYear, pMonth, pDay);			
			return (int)(gc.getTimeInMillis()/86400000L-correctur);
		}
		private static int getDayid(GregorianCalendar gc){			
			return (int)(gc.getTimeInMillis()/86400000L-correctur);
		}
		
		/**
		 * The time of day is set to noon, so only year, month and day count. Month is
		 * 1-based, with 0 also meaning January. A negative year becomes the BC era with its
		 * absolute value, e.g. -44 gives year 44, ERA 0.
		 */
		public static GregorianCalendar getGregCal(int pYear, int pMonth, int pDay){
			
				// Starts from the current instant in the default time zone; every field below is
				// overwritten, and the lenient calendar normalises an out-of-range day when the
				// time is computed.
				GregorianCalendar gc = new GregorianCalendar();
				gc.set(Calendar.HOUR_OF_DAY, 12);
				gc.set(Calendar.MINUTE, 0);
				gc.set(Calendar.SECOND, 0);
				gc.set(Calendar.MILLISECOND, 0);
				if(pMonth>0)				
					gc.set(Calendar.MONTH,pMonth-1);
				else
					gc.set(Calendar.MONTH,pMonth);
				
				gc.set(Calendar.DAY_OF_MONTH, pDay);
				
				if (pYear < 0) {
					gc.set(Calendar.YEAR, -pYear);
					gc.set(Calendar.ERA,0);
				} else {
					gc.set(Calendar.YEAR, pYear);
					gc.set(Calendar.ERA,1);
				}
				return gc;
			}
		
		private GregorianCalendar getGregCal(){
			
			return getGregCal(year, month, day);		
		}
        
		
		@Override
		public int compareTo(HistoryDate arg0) {
							
			// A year-only date and 1 January of the same year share a dayid, so they compare
			// equal, are equal and hash alike.
			return ( this.dayid < arg0.dayid ? -1
			         : this.dayid == arg0.dayid ? 0
			         : 1);
			
		}
		
		public boolean isLessThen(HistoryDate arg0) {
	
			return (compareTo(arg0)<0);
	}
		
		public boolean isGreaterThen(HistoryDate arg0) {

			return (compareTo(arg0)>0);
		}
		
		public boolean isEqual(HistoryDate arg0) {

			return (compareTo(arg0)==0);
		}
		
		@Override
		public boolean equals (Object arg0){
			if((arg0!=null) &&
					(arg0 instanceof HistoryDate) &&
					(this.dayid==((HistoryDate)arg0).dayid))
				return true;
			else
				return false;
		}
		
		public boolean isLessEqualThen(HistoryDate arg0) {
			
			return (compareTo(arg0)<0||compareTo(arg0)==0);
		}
		
		public boolean isGreaterEqualThen(HistoryDate arg0) {

			return (compareTo(arg0)>0||compareTo(arg0)==0);
		}

		/**
		 * Inverse of getGregCal: zero-based MONTH is incremented and an ERA of 0 makes the year
		 * negative.
		 */
		private void setDatefromGreg(GregorianCalendar gc) {
	
			day = gc.get(Calendar.DAY_OF_MONTH);
			month = gc.get(Calendar.MONTH);
			month++;
			if (gc.get(Calendar.ERA) == 0)
				year = gc.get(Calendar.YEAR)*(-1);
			else
				year = gc.get(Calendar.YEAR);
			this.dayid=getDayid(gc);
			this.yearsindecimal=getYearsinDecimal(this.dayid);
		}

		public void addDay() {

			add(Calendar.DAY_OF_MONTH, 1);

		}
		
		public void minusDay() {

			add(Calendar.DAY_OF_MONTH, -1);

		}
		
		public void addMonth() {

			add(Calendar.MONTH, 1);

		}
		
		public void minusMonth() {

			add(Calendar.MONTH, -1);

		}
		
		public void addYear() {

			add(Calendar.YEAR, 1);
			remove_month_day();

		}
		
		public void addYears(int iYear) {

			add(Calendar.YEAR, iYear);
			remove_month_day();
		}
		
		public void minusYears(int iYear) {

			add(Calendar.YEAR, -iYear);
			remove_month_day();

		}
		
	
		
		public void minusYear() {

			add(Calendar.YEAR, -1);
			remove_month_day();
		}
		
		public void add10Year() {

			add(Calendar.YEAR, 10);
			remove_month_day();

		}
		
		public void minus10Year() {

			add(Calendar.YEAR, -10);
			remove_month_day();

		}
		
		public void add100Year() {

			add(Calendar.YEAR, 100);
			remove_month_day();

		}
		
		/**
		 * Leaves dayid and yearsindecimal at the full date the preceding add reached, so a year
		 * step keeps that exact date for comparisons while labels show only the year.
		 */
		public void remove_month_day() {

			month=0;
			day=0;
		}

		public void minus100Year() {

			add(Calendar.YEAR, -100);
			remove_month_day();

		}
		
		public void add1000Year() {

			add(Calendar.YEAR, 1000);
			remove_month_day();

		}
		
		public void minus1000Year() {

			add(Calendar.YEAR, -1000);
			remove_month_day();
		}
		
		/**
		 * Inclusive at both ends, compared by dayid.
		 */
		public boolean between(HistoryDate iniDate,HistoryDate lastDate)
		{
			return (this.isGreaterEqualThen(iniDate)&&this.isLessEqualThen(lastDate));
		}		


		/**
		 * Builds a calendar from year -3000, steps it back 1000 years and reports whether its YEAR
		 * field then exceeds 3000.
		 */
		public boolean apicorrect(){
			GregorianCalendar checkcal=new GregorianCalendar();
			checkcal.set(-3000, 1, 11);
			checkcal.add(Calendar.YEAR, -1000);
			if(checkcal.get(Calendar.YEAR)>3000)
				return true;
			else
				return false;
		}


		/**
		 * Adding to BC dates (ERA=0) can go the wrong direction in some
		 * calendar implementations; apicorrect() checks this with year -3000,
		 * and if it fails the amount is inverted for BC dates.
		 * @param field
		 * @param amount
		 */
		public void add(int field, int amount) {
			
			// A day of 0 is stored as 1 before converting; month 0 needs no such step because
			// getGregCal maps it to January.
			if(day==0)
				day=1;

			GregorianCalendar gc = getGregCal();
			if (gc.get(Calendar.ERA)==0&& !apicorrect())
				gc.add(field, amount*(-1));
			else
				gc.add(field, amount);			
			setDatefromGreg(gc);
		}
		
		/**
		 * Years after Christ; negative years are before Christ.
		 */
		public boolean isAd() {
			// Year 0 counts as not AD.
			return year > 0;
		}

		public float getYearsindecimal() {
			return yearsindecimal;
		}
		
		/**
		 * Builds day-month-year from the absolute year, dropping parts that are 0; e.g. year -44,
		 * month 3, day 15 gives 15-3-44 followed by a space and " BC", or " v.Chr." when the
		 * language is "de".
		 */
		public String getDateLabelFull(String language) {
			String s = "";
			boolean bisBC=false;
			if (year < 0) {
				s = "" +(year* (-1));
				bisBC=true;
			} else
				s = "" +year;
			
			if(month!=0){
				s = month+"-" + s;
				if (day!=0)
					s = day+"-" + s;				
			}
			
			if (bisBC) {				
					s+=" ";
					if (language.equals("de")) {
						s = s+" v.Chr.";
					} else {
						s=s+" BC";
					}
				}
			return s;
		}
		
		/**
		 * Uses the signed year, e.g. 15.3.-44; when day is 0 only the year is shown, even if month
		 * is set.
		 */
		public String getDateLabelShort() {
			String s = "";
			if (day != 0)
				s = day + "."+month+"."+year;
			else
				s = ""+year;
			return s;
		}
		
		/**
		 * Adds 30 days and correctur to the dayid, turns that into epoch milliseconds, reads year,
		 * zero-based Calendar.MONTH and day, negates BC years, and passes them to the clamping
		 * constructor, which recomputes dayid from these fields.
		 */
		public static HistoryDate getHistoryDateFromDayId(int pdayid){			

			Calendar gc = Calendar.getInstance();
			gc.setTimeInMillis((pdayid+30+correctur)*86400000L);
			int year = gc.get(Calendar.YEAR);
			int month = gc.get(Calendar.MONTH);
			int day = gc.get(Calendar.DAY_OF_MONTH);
			if (gc.get(Calendar.ERA) == 0) {
				year = (year) * -1;
			}						
			
			return new HistoryDate(year,month,day);
		}

		@Override
		public int compare(HistoryDate arg0, HistoryDate arg1) {
			int compare=-1;
			
			if(arg0.isEqual(arg1))
				compare=0;
			else if (arg0.isGreaterThen(arg1))
				compare=1;
			
			return compare;
		}

		@Override
		public int hashCode() {
			return this.dayid;
		}
		
		/**
		 * Absolute difference of dayids, so argument order does not matter.
		 */
		public int diffDays(HistoryDate hd){
			return Math.abs(hd.getDayId()-this.getDayId());
		}
		
		private float getYearsinDecimal(int dayid){
			return (float)dayid/(float)365;
		}
		
}
