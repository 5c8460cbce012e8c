/*
 * Builds a HistoryDate from negativYear on matches index 1, getMonth on index 3 and getPositiv on
 * index 2, in argument order.
 */
package evlevex.datefetcher

import java.util.function.BiFunction
import ixmetec.chronicbrowser.historydate.HistoryDate

object DateFetcherIT2 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>): HistoryDate {
        return HistoryDate(
            DateFetcherFactory.negativYear(matches, 1),
            DateFetcherFactory.getMonth(matches, 3),
            DateFetcherFactory.getPositiv(matches, 2)
        )
    }
}
