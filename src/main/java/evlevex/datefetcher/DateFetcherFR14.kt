/*
 * Builds a HistoryDate from getPositiv on matches index 2 and getMonth on index 1, with zero as
 * third argument.
 */
package evlevex.datefetcher

import java.util.function.BiFunction
import ixmetec.chronicbrowser.historydate.HistoryDate

object DateFetcherFR14 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>): HistoryDate {
        return HistoryDate(
            DateFetcherFactory.getPositiv(matches, 2),
            DateFetcherFactory.getMonth(matches, 1),
            0
        )
    }
}
