/*
 * Builds a HistoryDate from negativYear on matches index 3, getMonth on index 2 and getPositiv on
 * index 1, in argument order.
 */
package evlevex.datefetcher

import java.util.function.BiFunction
import ixmetec.chronicbrowser.historydate.HistoryDate

object DateFetcherFR2 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>): HistoryDate {
        return HistoryDate(
            DateFetcherFactory.negativYear(matches, 3),
            DateFetcherFactory.getMonth(matches, 2),
            DateFetcherFactory.getPositiv(matches, 1)
        )
    }
}
