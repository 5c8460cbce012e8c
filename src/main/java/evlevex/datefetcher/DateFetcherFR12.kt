/*
 * Keeps the passed year and turns matches[1] into a month through
 * WikifetchRegexPatterns.getMonthNumberFromSeason, with the day set to 0. A list shorter than two
 * elements throws IndexOutOfBoundsException.
 */
package evlevex.datefetcher

import java.util.function.BiFunction

import ixmetec.chronicbrowser.historydate.HistoryDate

internal object DateFetcherFR12 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>) = HistoryDate(year, WikifetchRegexPatterns.getMonthNumberFromSeason(matches[1]), 0)
}
