/*
 * Checks HistoryDate with plain JUnit and no Robolectric: day ids, comparisons, steps by day,
 * month and year, clamping, and labels. BC years are negative, and there is no year 0.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Day ids and date steps, on which the timeline, the year bar and the date selector rest.
 */
public class HistoryDateTest {

	@Test
	public void dayIdsCountRealDaysAndOrderBcBeforeAd() {
		// By the Gregorian rule 1700 is not a leap year, so 28 February and 1 March are one day
		// apart; 1704 is a leap year, giving 366 days to 1705.
		assertEquals(1, new HistoryDate(1700, 3, 1).getDayId() - new HistoryDate(1700, 2, 28).getDayId());
		assertEquals(366, new HistoryDate(1705, 1, 1).getDayId() - new HistoryDate(1704, 1, 1).getDayId());
		assertTrue(new HistoryDate(-44, 3, 15).isLessThen(new HistoryDate(14, 8, 19)));
		assertTrue(new HistoryDate(-500).isLessThen(new HistoryDate(-44)));
		// a missing month or day counts as the first
		assertEquals(new HistoryDate(1700, 1, 1), new HistoryDate(1700, 0, 0));
	}

	@Test
	public void stepsCrossMonthYearAndEraBoundaries() {
		HistoryDate date = new HistoryDate(1704, 2, 28);
		date.addDay();
		// The short label is day.month.year with no zero padding.
		assertEquals("29.2.1704", date.getDateLabelShort());
		date = new HistoryDate(1700, 1, 15);
		date.minusMonth();
		// One month back from January lands in December of the year before.
		assertEquals("15.12.1699", date.getDateLabelShort());
		// there is no year 0: ten years after 5 BC is AD 6
		date = new HistoryDate(-5, 6, 1);
		date.add10Year();
		assertEquals(6, date.getYear());
		// add10Year also sets the month to 0.
		assertEquals(0, date.getMonth());
		date.minus100Year();
		// Going 100 years back from AD 6 skips year 0 again: 6 - 100 = -94, shifted one further to
		// -95.
		assertEquals(-95, date.getYear());
	}

	@Test
	public void constructorClampsMonthAndDay() {
		HistoryDate date = new HistoryDate(1700, 14, 40);
		// Month 14 is clamped to 12 and day 40 to 31.
		assertEquals(12, date.getMonth());
		assertEquals(31, date.getDay());
	}

	@Test
	public void labelsShowTheEraAndLeaveOutWhatIsMissing() {
		// English labels read day-month-year, then two spaces and BC; German uses v.Chr.; a date
		// without a month shows only the year.
		assertEquals("15-3-44  BC", new HistoryDate(-44, 3, 15).getDateLabelFull("en"));
		assertEquals("44  v.Chr.", new HistoryDate(-44, 0, 0).getDateLabelFull("de"));
		assertEquals("3-1700", new HistoryDate(1700, 3, 0).getDateLabelFull("en"));
	}

	@Test
	public void monthStepFromADateWithoutDayGoesToTheNextMonth() {
		HistoryDate date = new HistoryDate(-52, 9, 0);
		date.addMonth();
		// With day 0, the month steps go from the month itself: 9 becomes 10, and 3 becomes 2.
		assertEquals(10, date.getMonth());
		date = new HistoryDate(1700, 3, 0);
		date.minusMonth();
		assertEquals(2, date.getMonth());
	}
}
