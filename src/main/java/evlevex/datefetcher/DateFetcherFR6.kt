/*
 * Builds a HistoryDate whose first argument is DateFetcherFactory.negativYear on matches index 1,
 * with zero for both remaining arguments.
 */
package evlevex.datefetcher

import java.util.function.BiFunction
import ixmetec.chronicbrowser.historydate.HistoryDate

object DateFetcherFR6 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>): HistoryDate {
        return HistoryDate(
            DateFetcherFactory.negativYear(matches, 1),
            0,
            0
        )
    }
}
