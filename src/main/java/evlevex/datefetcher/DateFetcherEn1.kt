/*
 * Builds the whole HistoryDate from the matches: year from negativYear on index 3, month from
 * getMonth on 1, and day from getPositiv on 2. The year argument is not used.
 */
package evlevex.datefetcher

import java.util.function.BiFunction

import ixmetec.chronicbrowser.historydate.HistoryDate

internal object DateFetcherEn1 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>) = HistoryDate(DateFetcherFactory.negativYear(matches, 3), DateFetcherFactory.getMonth(matches, 1), DateFetcherFactory.getPositiv(matches, 2))
}
