/*
 * Builds a HistoryDate from the year argument unchanged and getMonth on matches index 1, with zero
 * as third argument.
 */
package evlevex.datefetcher

import java.util.function.BiFunction
import ixmetec.chronicbrowser.historydate.HistoryDate

object DateFetcherIT8 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>): HistoryDate {
        return HistoryDate(
            year,
            DateFetcherFactory.getMonth(matches, 1),
            0
        )
    }
}
