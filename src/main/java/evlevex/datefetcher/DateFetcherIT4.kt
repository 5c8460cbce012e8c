/*
 * Builds a HistoryDate from the year argument unchanged, then getMonth on matches index 2 and
 * getPositiv on index 1.
 */
package evlevex.datefetcher

import java.util.function.BiFunction
import ixmetec.chronicbrowser.historydate.HistoryDate

object DateFetcherIT4 : BiFunction<Int, List<String>, HistoryDate> {
    override fun apply(year: Int, matches: List<String>): HistoryDate {
        return HistoryDate(
            year,
            DateFetcherFactory.getMonth(matches, 2),
            DateFetcherFactory.getPositiv(matches, 1)
        )
    }
}
