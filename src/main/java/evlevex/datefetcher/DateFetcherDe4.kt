/*
 * Builds the whole HistoryDate from the matches: year from negativYear on index 3, month from
 * getMonth on 2, and day from getPositiv on 1. The passed year goes unused.
 */
package evlevex.datefetcher

import java.util.function.BiFunction

import ixmetec.chronicbrowser.historydate.HistoryDate

internal object DateFetcherDe4 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>) = HistoryDate(DateFetcherFactory.negativYear(matches, 3), DateFetcherFactory.getMonth(matches, 2), DateFetcherFactory.getPositiv(matches, 1))
}
