/*
 * Builds the two-part headline label for OVERVIEW events, worded by language and by marker
 * substrings in the event's wiki id. createLabel passes wiki id, year and month to getmod, which
 * picks one per-language method. Each method tests markers in a fixed order and divides the year
 * into millennia, centuries or decades as the marker requires. Most methods otherwise fall back to
 * year plus short month after 1888, or to getYearStringWithBc. Signs are dropped through positiv,
 * so the era wording lives in the labels.
 */
package ixmetec.chronicbrowser.gallery

import ixmetec.chronicbrowser.database.DatabaseFunctions
import ixmetec.chronicbrowser.historydate.DateFormatterService
import ixmetec.chronicbrowser.model.Event
import ixmetec.chronicbrowser.model.EventType

/**
 * Classe um die Schlagzeile für die aktuelle Zeit zu generieren
 */

class SummaryLabelCreater(
    val databaseFunctions: DatabaseFunctions,
    val language: String,
    val dateFormatterService: DateFormatterService
) {

    /**
     * Jahreszahl mit v. Chr./n. Chr. Zusatz als Label
     */
    private fun getYearStringWithBc(year: Int): SummaryLabel {
        // Negative and zero years get the BC suffix, years 1 to 299 the AD suffix, and 300 onward
        // none. For example, -44 gives "44" with BC and 150 gives "150" with AD.
        if (year < 0) {
            return SummaryLabel(
                java.lang.String.valueOf(Math.abs(year)),
                dateFormatterService.getBc(),
                true
            )
        } else if (year == 0) {
            return SummaryLabel(
                java.lang.String.valueOf(Math.abs(year)),
                dateFormatterService.getBc(),
                true
            )
        } else if (year < 300) {
            return SummaryLabel(year.toString(), dateFormatterService.getAd(), true)
        } else {
            return SummaryLabel(year.toString(), "", true)

        }
    }

    /**
     * Returns null for every event type other than OVERVIEW. For OVERVIEW it can still be null
     * when the Russian method matches nothing.
     */
    fun createLabel(event: Event): SummaryLabel? {
        var summaryLabel: SummaryLabel? = null
        if (event.eventType === EventType.OVERVIEW) {
            val year = event.year
            summaryLabel = getmod(event.wikiId, year, event.month, language)
        }
        return summaryLabel
    }

/**
 * Only these six codes are handled; any other language throws IllegalStateException, so it fails
 * on the first OVERVIEW event.
 */
fun getmod(wikiid: String, year: Int, month: Int, language: String): SummaryLabel? {
    return when (language) {
        "de" -> getmodDE(wikiid, year, month)
        "en" -> getmodEN(wikiid, year, month)
        "es" -> getmodES(wikiid, year, month)
        "fr" -> getmodFR(wikiid, year, month)
        "it" -> getmodIT(wikiid, year, month)
        "ru" -> getmodRU(wikiid, year, month)
        else -> throw IllegalStateException("Language not found!")
    }
}

    /**
     * Kotlin integer division truncates toward zero before the sign is dropped. For example, -3500
     * / 1000 is -3, shown as "3".
     */
    fun positiv(year: Int): String {
        return Math.abs(year).toString()
    }

    /**
     * BC markers are tested before the plain "_год" marker, because the BC ids contain "_год" as
     * well. An id with no marker and a year of 1888 or below, or "_год" with year exactly 1888,
     * returns null.
     */
    fun getmodRU(wikiId: String, year: Int, month: Int): SummaryLabel? {
        var summaryLabel: SummaryLabel? = null
        if (wikiId.contains("-е_тысячелетие_до_н._э.")) {
            summaryLabel = SummaryLabel(positiv(year / 1000), "-е тыс. до н. э.", true)
        } else if (wikiId.contains("_век_до_н._э.")) {
            summaryLabel = SummaryLabel(positiv(year / 100), "век до н. э.", true)
        } else if (wikiId.contains("-е_годы_до_н._э.")) {
            summaryLabel = SummaryLabel(positiv(year), "-е годы до н. э.", true)
        } else if (wikiId.contains("_год_до_н._э.")) {
            summaryLabel = SummaryLabel(positiv(year), "год до н. э.", true)
        } else if (wikiId.contains("_год") && (year < 300)) {
            summaryLabel = SummaryLabel(positiv(year / 1), " н. э.", true)
        } else if (wikiId.contains("_год") && (year < 1888)) {
            summaryLabel = SummaryLabel(positiv(year / 1), "", true)
        } else if (year > 1888) {
            summaryLabel = SummaryLabel(positiv(year)  , dateFormatterService.getMonthShort(month), true)
        }
        return summaryLabel
    }

    /**
     * Maps the same markers to a divisor: 1000 for BC millennia, 10 for decades, otherwise 1.
     */
    fun getmodIT(wikiId: String): Int {
        return if (wikiId.contains("_millennio_a.C.")) {
            1000
        } else if (wikiId.contains("Anni_")) {
            10
        } else {
            1
        }
    }

    fun getmodIT(wikiId: String, year: Int, month: Int): SummaryLabel? {
        var summaryLabel: SummaryLabel? = null
        // "_secolo_a.C." must be tested before "_secolo", which it contains. Century and decade
        // labels put the word first and the number in the sub label, with firstBig false. For
        // example, "Anni_" with year 1960 gives "Anni" / "196".
        if (wikiId.contains("_millennio_a.C.")) {
            summaryLabel = SummaryLabel(positiv(year / 1000), "Millennio a.C.", true)
        } else if (wikiId.contains("_secolo_a.C.")) {
            summaryLabel = SummaryLabel(positiv(year / 100), " secolo a.C.", true)
        } else if (wikiId.contains("_secolo")) {
            summaryLabel = SummaryLabel("Secolo", positiv(year / 100), false)
        } else if (wikiId.contains("Anni_")) {
            summaryLabel = SummaryLabel("Anni", positiv(year / 10), false)
        } else if (year > 1888) {
            summaryLabel = SummaryLabel(positiv(year), dateFormatterService.getMonthShort(month), true)
        } else {
            summaryLabel = getYearStringWithBc(year)
        }
        return summaryLabel
    }

    fun getmodFR(wikiId: String, year: Int, month: Int): SummaryLabel? {
        var summaryLabel: SummaryLabel? = null
        if (wikiId.contains("_millénaire_av._J.-C.")) {
            summaryLabel = SummaryLabel(positiv(year / 1000), "Millénaire av. J.-C.", true)
        } else if (wikiId.contains("_siècle_av._J.-C.")) {
            summaryLabel = SummaryLabel(positiv(year / 100), " Siècle av. J.-C.", true)
        } else if (wikiId.contains("Années_")) {
            summaryLabel = SummaryLabel("Années", positiv(year), false)
        } else if (year > 1888) {
            summaryLabel = SummaryLabel(positiv(year), dateFormatterService.getMonthShort(month), true)
        } else {
            summaryLabel = getYearStringWithBc(year)
        }
        return summaryLabel
    }

    fun getmodES(wikiId: String, year: Int, month: Int): SummaryLabel? {
        var summaryLabel: SummaryLabel? = null
        if (wikiId.contains("milenio_a._C.")) {
            summaryLabel = SummaryLabel(positiv(year / 1000), "Milenio a. C.", true)
        } else if (wikiId.contains("Siglo_")) {
            summaryLabel = SummaryLabel("Siglo", positiv(year / 100), false)
        } else if (wikiId.contains("Años_")) {
            summaryLabel = SummaryLabel("Años", positiv(year), false)
        } else if (year > 1888) {
            summaryLabel = SummaryLabel(positiv(year),  dateFormatterService.getMonthShort(month), true)
        } else {
            summaryLabel = getYearStringWithBc(year)
        }
        return summaryLabel
    }

    fun getmodEN(wikiId: String, year: Int, month: Int): SummaryLabel? {
        var summaryLabel: SummaryLabel? = null
        if (wikiId.contains("_millennium_BC")) {
            summaryLabel = SummaryLabel(positiv(year / 1000), "Millennium BC", true)
        } else if (wikiId.contains("_century_BC")) {
            summaryLabel = SummaryLabel(positiv(year / 100), "Century BC", true)
        } else if (wikiId.contains("s_BC")) {
            summaryLabel = SummaryLabel(positiv(year) + "s BC", "", true)
        } else if (year > 1888) {
            summaryLabel = SummaryLabel(positiv(year),  dateFormatterService.getMonthShort(month), true)
        } else {
            summaryLabel = getYearStringWithBc(year)
        }
        return summaryLabel
    }

    fun getmodDE(wikiId: String, year: Int, month: Int): SummaryLabel? {
        var summaryLabel: SummaryLabel? = null
        if (wikiId.contains("Jahrtausend_v._Chr.")) {
            summaryLabel = SummaryLabel(positiv(year / 1000), "Jahrt. v. Chr.", true)
        } else if (wikiId.contains("Jahrhundert_v._Chr.")) {
            summaryLabel = SummaryLabel(positiv(year / 100), "Jahrh. v. Chr.", true)
        } else if (year > 1888) {
            summaryLabel = SummaryLabel(positiv(year),  dateFormatterService.getMonthShort(month), true)
        } else {
            summaryLabel = getYearStringWithBc(year)
        }
        return summaryLabel
    }
}
