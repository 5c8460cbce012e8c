/*
 * Keeps the passed year, taking the month from getMonth on match 1 and the day from getPositiv on
 * match 2.
 */
package evlevex.datefetcher

import java.util.function.BiFunction

import ixmetec.chronicbrowser.historydate.HistoryDate

internal object DateFetcherEn2 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>) = HistoryDate(year, DateFetcherFactory.getMonth(matches, 1), DateFetcherFactory.getPositiv(matches, 2))
}
