/*
 * Keeps the passed year, takes the month from getMonth on match 1, and sets the day to 0.
 */
package evlevex.datefetcher

import java.util.function.BiFunction

import ixmetec.chronicbrowser.historydate.HistoryDate

internal object DateFetcherFR1 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>) = HistoryDate(year, DateFetcherFactory.getMonth(matches, 1), 0)
}
