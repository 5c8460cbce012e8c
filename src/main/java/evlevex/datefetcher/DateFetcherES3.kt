/*
 * Builds a HistoryDate whose year comes from negativYear on match 1; the year argument is ignored,
 * and month and day are 0.
 */
package evlevex.datefetcher

import java.util.function.BiFunction

import ixmetec.chronicbrowser.historydate.HistoryDate

internal object DateFetcherES3 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>) = HistoryDate(DateFetcherFactory.negativYear(matches, 1), 0, 0)
}
