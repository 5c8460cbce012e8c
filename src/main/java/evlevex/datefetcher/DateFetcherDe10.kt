/*
 * Keeps the passed year, takes the month from getMonth on match 2 and the day from getPositiv on
 * match 1.
 */
package evlevex.datefetcher

import java.util.function.BiFunction

import ixmetec.chronicbrowser.historydate.HistoryDate

internal object DateFetcherDe10 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>) = HistoryDate(year, DateFetcherFactory.getMonth(matches, 2), DateFetcherFactory.getPositiv(matches, 1))
}
