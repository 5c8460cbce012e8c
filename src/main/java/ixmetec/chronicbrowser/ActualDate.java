/*
 * Holds one shared HistoryDate, created with 0, in a static field that callers read and change
 * through static methods. The field is never reassigned, so value() always returns the same object
 * and every setter goes through that object's own setDate or setYear. toString on any instance
 * prints this shared date.
 */
package ixmetec.chronicbrowser;

public class ActualDate {
	private static HistoryDate historyDate = new HistoryDate(0);

	@Override
	public String toString() {
		return historyDate.toString();
	}

	public static HistoryDate value() {
		return historyDate;
	}

	/**
	 * The two-argument form sets the day to 1.
	 */
	public static void setDate(int iYear, int iMonth) {
		historyDate.setDate(iYear, iMonth, 1);
	}

	public static void setDate(int iYear, int iMonth, int iDay) {
		historyDate.setDate(iYear, iMonth, iDay);
	}

	public static int getYear() {
		return value().getYear();
	}

	public static int getMonth() {
		return value().getMonth();
	}

	public static int getDay() {
		return value().getDay();
	}

	public static int getDayId() {
		return value().getDayId();
	}

	/**
	 * Copies the year, month and day of date into the shared object instead of storing date
	 * itself.
	 */
	public static void setDate(HistoryDate date) {
		historyDate.setDate(date.getYear(), date.getMonth(),
				date.getDay());
	}

	public static void setYear(int iYear) {
		value().setYear(iYear);
	}

	

}
