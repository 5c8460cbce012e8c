package evlevex.datefetcher

import main.java.wikifetching.MonthFetcher
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import ixmetec.chronicbrowser.wikifetching.WikiFunctions
import java.util.Locale

/**
 * Factory returning a [DateFetcher] depending on the given language.
 */
object DateFetcherFactory {
    @JvmStatic
    fun getDateFetcher(language: LANGUAGE): DateFetcher? {
        /**
         * String versiona of the language.
         */
        var languagestr = language.toString()
        // The enum name becomes the lowercase code, e.g. DE becomes "de", which is the form passed
        // to the pattern lookup, WikiFunctions and MonthFetcher.
        languagestr = languagestr.lowercase(Locale.ROOT)
        // These fields belong to the shared object, so each call overwrites them; the language of
        // the most recent call is the one getMonth uses and the one every later-built pattern
        // reads. They must be set before the language branch below, because each builder reads
        // isolatedMonth, monthIsolateLeft or monthIsolateRight.
        val monthPattern = WikifetchRegexPatterns.getMonthPattern(languagestr)
        isolatedMonth = WikifetchRegexPatterns.isolate(monthPattern)
        monthIsolateLeft = WikifetchRegexPatterns.isolateLeft(monthPattern)
        monthIsolateRight = WikifetchRegexPatterns.isolateRight(monthPattern)
        wikifunctions = WikiFunctions(languagestr)
        monthFetcher = MonthFetcher(languagestr)
        // The when is exhaustive over LANGUAGE, so adding an enum constant fails compilation until
        // a branch is added here.
        return when (language) {
            LANGUAGE.ES -> {
                dateFetcherES()
            }

            LANGUAGE.IT -> {
                dateFetcherIT()
            }

            LANGUAGE.EN -> {
                dateFetcherEn()
            }

            LANGUAGE.DE -> {
                dateFetcherDe()
            }

            LANGUAGE.FR -> {
                dateFetcherFR()
            }

            LANGUAGE.RU -> {
                dateFetcherRU()
            }

            // ALL has no fetcher and yields null, but the shared fields above have still been
            // replaced with the values for "all".
            LANGUAGE.ALL -> {
                null
            }
        }
    }

    /**
     * [MonthFetcher] used to turn a monthname into the number of the month.
     */
    private lateinit var monthFetcher: MonthFetcher

    /**
     * Month pattern depending on language.
     */
    private lateinit var isolatedMonth: String

    /**
     * Month pattern located to the left in the given search string.
     */
    private lateinit var monthIsolateLeft: String

    /**
     * Month pattern located to the right in the given search string.
     */
    private lateinit var monthIsolateRight: String

    /**
     * Optional dot.
     */
    val ONECHAR_OR_SPACE = "\\.?"

    /**
     *  [WikiFunctions] used to format Wiki entries.
     */
    private lateinit var wikifunctions: WikiFunctions

    /**
     * [DateFetcher] implementation for a German Wiki page.
     */
    private fun dateFetcherDe(): DateFetcher {
        /**
         * Day within the current month.
         */
        val dayMonth = WikifetchRegexPatterns.isolate(WikifetchRegexPatterns.DAY_ISOLATE + " " + isolatedMonth)

        /**
         * year before christi.
         */
        val yearBC = WikifetchRegexPatterns.YEAR_ISOLATE + " v\\. Chr\\."

        /**
         * Range of two years.
         */
        val rangeYears: String =
            WikifetchRegexPatterns.YEAR_ISOLATE + " (?:und|bis) " + WikifetchRegexPatterns.YEAR_ISOLATE

        /**
         * These are years with BC at the end. E.g.: "Zwischen 714 und 672 v. Chr.".
         */
        val rangeYearsBC = "(?:Zwischen\\s|zwischen\\s|Zeitraum\\s|bis\\s|)" + rangeYears + " v\\. Chr\\."

        /**
         * Range of years before christi.
         */
        val rangeYearsBC2: String =
            WikifetchRegexPatterns.YEAR_ISOLATE_LEFT + "–" + WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT + " v\\. Chr\\."

        /**
         * year /day /month string with a monthname and year BC.
         */
        val dayMonthYearBC = "$dayMonth $yearBC"

        /**
         * Monthname at the start of a line, followed by an optional dot and a colon.
         */
        val yearIsolate: String = "${WikifetchRegexPatterns.STARTS_WITH}$isolatedMonth$ONECHAR_OR_SPACE\\:"

        /**
         * Monthname at the start of a line, followed by an optional dot and a colon.
         */
        val dayMonthRangeStartsWith = "${WikifetchRegexPatterns.STARTS_WITH}$isolatedMonth$ONECHAR_OR_SPACE\\:"

        /**
         * Range between two months in the format <month/month>.
         */
        val monthRangeStartsWith = "$isolatedMonth\\/$isolatedMonth$ONECHAR_OR_SPACE\\:"

        /**
         * Range between two months separated by a dash.
         */
        val monthRangeStartsWith2 = "$isolatedMonth–$isolatedMonth$ONECHAR_OR_SPACE\\:"

        /**
         * Expression for dates within a Calendar month with year BC.
         */
        val dayMonthYear: String = "$dayMonth " + WikifetchRegexPatterns.YEAR_ISOLATE + " v\\. Chr\\."

        /**
         * [List] of [DateFinder] items to parse the page.
         */
        val dateFinderListDe = arrayOf(
            DateFinder(rangeYearsBC, DateFetcherDe1),
            DateFinder(rangeYearsBC2, DateFetcherDe2),
            DateFinder(dayMonthYearBC, DateFetcherDe3),
            DateFinder(dayMonthYear, DateFetcherDe4),
            DateFinder(yearBC, DateFetcherDe5),
            DateFinder(monthRangeStartsWith, DateFetcherDe6),
            DateFinder(monthRangeStartsWith2, DateFetcherDe7),
            DateFinder(yearIsolate, DateFetcherDe8),
            DateFinder(dayMonthRangeStartsWith, DateFetcherDe9),
            DateFinder(dayMonth, DateFetcherDe10, "day_dot_month"),
            DateFinder(rangeYears, DateFetcherDe11)

        )
        // toList keeps the array order. Range and BC forms stand before the shorter patterns they
        // contain, e.g. rangeYearsBC before yearBC and dayMonthYearBC before dayMonth.
        return DateFetcher(dateFinderListDe.toList())
    }

    /**
     * Finds dates in a a Spanish Wikipedia article.
     */
    private fun dateFetcherES(): DateFetcher {
        /**
         * Ranges of years without a month or day.
         */
        val rangeYearsESA = WikifetchRegexPatterns.PALEO_YEAR_ISOLATE + "( y el | al | y | a |-)" +
                WikifetchRegexPatterns.PALEO_YEAR_ISOLATE

        /**
         * Year with time specification. E.g.: "en el 3300 a.C. no hay ningún ".
         */
        val yearESA = WikifetchRegexPatterns.YEAR_ISOLATE + " ?a\\. ?C\\."

        /**
         * Range between two years before Christ. E.g.: "correspondiente al 10 y el 8 a.C"
         */
        val rangeYearsES = WikifetchRegexPatterns.YEAR_ISOLATE_LEFT +
                "( y el | al | y | a |-)" + WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT + " ?a\\. ?C\\."

        /**
         * Monthname with day of month in Spanish format.
         */
        val dayMonCommaYearES = WikifetchRegexPatterns.DAY_ISOLATE + " de " + isolatedMonth

        /**
         * Monthname at the start of a line.
         */
        val yearIsolateES: String = "${WikifetchRegexPatterns.STARTS_WITH}$isolatedMonth"
        // Paleo year ranges are tried first. Their alternatives include " y el ", " al " and "-",
        // like rangeYearsES, but without a trailing "a.C.".
        val dateFinderListES = arrayOf(
            DateFinder(rangeYearsESA, DateFetcherES1),
            DateFinder(dayMonCommaYearES, DateFetcherES2),
            DateFinder(rangeYearsES, DateFetcherES3),
            DateFinder(yearESA, DateFetcherES4),
            DateFinder(yearIsolateES, DateFetcherES5)
        )
        // The array order is kept. The two range patterns stand before yearESA, whose
        // year-plus-"a.C." text also appears at the end of rangeYearsES.
        return DateFetcher(dateFinderListES.toList())
    }

    /**
     * Finds dates in a a English Wikipedia article.
     */
    private fun dateFetcherEn(): DateFetcher {
        /**
         * Year followed by BC.
         */
        val yearBCEnglish = WikifetchRegexPatterns.YEAR_ISOLATE + " " + WikifetchRegexPatterns.isolate("BC")

        /**
         * Single year.
         */
        val yearIsolate = WikifetchRegexPatterns.YEAR_ISOLATE

        /**
         * Pointer to a Year string of format <monthname> <day> <year> followed by the
         * abbreviation for a time before Christ.
         */
        val dayMonthDateEnglishBC: String = "$isolatedMonth ${WikifetchRegexPatterns.DAY_ISOLATE} " +
                WikifetchRegexPatterns.YEAR_ISOLATE +
                " " + WikifetchRegexPatterns.isolate("BC")

        /**
         * Monthname followed by day and the abbreviation for BC.
         */
        val dayMonthDateEnglishBC2: String = "$isolatedMonth " +
                "${WikifetchRegexPatterns.DAY_ISOLATE} " + WikifetchRegexPatterns.isolate("BC")

        /**
         * Points to a string in the format monthname followed by a day number.
         */
        val dayMonthDateEnglish: String = "$isolatedMonth ${WikifetchRegexPatterns.DAY_ISOLATE}"

        /**
         * Range of years before Christ separated by a hyphen or a dash.
         */
        val rangeYearsEN = WikifetchRegexPatterns.YEAR_ISOLATE_LEFT + "(?:-|–)" +
                WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT + " " + WikifetchRegexPatterns.isolate("BC")

        /**
         * List of expressions used for scanning an English wiki with a handler to interpret the found
         * string.
         */
        val dateFinderListEn = arrayOf(
            DateFinder(dayMonthDateEnglishBC.toString(), DateFetcherEn1, "month_day_year_bc"),
            DateFinder(dayMonthDateEnglishBC2.toString(), DateFetcherEn2, "month_day_bc"),
            DateFinder(dayMonthDateEnglish.toString(), DateFetcherEn3, "month_day"),
            DateFinder(rangeYearsEN, DateFetcherEn4, "yearRange1BC"),
            DateFinder(yearBCEnglish, DateFetcherEn5, "year_bc")
        )
        // The array order is kept. Month-day-year-BC stands before month-day-BC and month-day,
        // since each later pattern is a prefix of an earlier one.
        return DateFetcher(dateFinderListEn.toList())
    }

    /**
     * [DateFetcher] for an french Wikipedia page.
     */
    private fun dateFetcherFR(): DateFetcher {
        // The dots are escaped so they match only literal dots. Without the escapes, "av. J.-C."
        // would also accept any character in those places.
        val avJC = "av\\. J\\.-C\\."

        /**
         * Year followed by the `av. J.-C` extension for BC years. E.g.: 291 av. J.-C.:.
         */
        val yearAVJC: String = WikifetchRegexPatterns.YEAR_ISOLATE + " " + avJC

        /**
         * Day followed by a monthname. E.g.: "10 mai".
         */
        val rangeDaysFR = WikifetchRegexPatterns.DAY_ISOLATE + " " + isolatedMonth

        /**
         * Range of two days, each with a monthname. E.g.: "10 mai-31 mai".
         */
        val fRrangeDaysFR = rangeDaysFR + "(?:-|\\/| à | et |-)" + rangeDaysFR

        /**
         * A month with year. e.g. "janvier 2009".
         */
        val monthYear: String = "$isolatedMonth ${WikifetchRegexPatterns.YEAR_ISOLATE}"

        /**
         * Monthname at the start of a line followed by an optional dot and a colon.
         */
        val monthIsolate: String = WikifetchRegexPatterns.STARTS_WITH + isolatedMonth + ONECHAR_OR_SPACE + "\\:"

        /**
         * A year followed by the `{{avjc}}` String in the sources.
         * avjc meas BC. E.g.: " 1263 {{avjc}}"
         */
        val rangeYearsAVJCSource: String = WikifetchRegexPatterns.YEAR_ISOLATE + " \\{\\{" + "avjc" + "\\}\\}"
        // This is a year range ending in the source markup {{avjc}}, e.g. "1300-1200 {{avjc}}".
        // Any of "-", "/", " à " or " et " may join the two years.
        val rangeOfRangeOfYearsAVJCSource: String =
            WikifetchRegexPatterns.YEAR_ISOLATE + "(?:-|\\/| à | et |-)" + WikifetchRegexPatterns.YEAR_ISOLATE +
                    " \\{\\{" + "avjc" + "\\}\\}"

        /**
         * Monthname, day and year followed by a year with the `av. J.-C.` extension.
         */
        val dayMonthYearAVJCSource: String = "$isolatedMonth ${WikifetchRegexPatterns.DAY_ISOLATE} " +
                WikifetchRegexPatterns.YEAR_ISOLATE + " " + yearAVJC

        /**
         * Season name in French.
         */
        val season: String = WikifetchRegexPatterns.isolate(WikifetchRegexPatterns.getSeasonPattern("fr"))

        /**
         * Range of two years followed by the abbreviation for a time before christi.
         */
        val yearAVJCFR: String = WikifetchRegexPatterns.YEAR_ISOLATE_LEFT +
                "(?:-|\\/| à | et |-)" +
                WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT + " av\\. J\\.-C\\."
        // This is two years joined by a slash before "av. J.-C.", e.g. "44/43 av. J.-C.". It uses
        // YEAR_ISOLATE on both sides, while yearAVJCFR uses the left and right variants.
        val yearRangeAVJC: String = WikifetchRegexPatterns.YEAR_ISOLATE + "/" +
                WikifetchRegexPatterns.YEAR_ISOLATE + " av\\. J\\.-C\\."

        /**
         * Two days joined by "et le" followed by a monthname.
         */
        val dayCommaOrAndDayMonth: String = WikifetchRegexPatterns.DAY_ISOLATE + " (?:et le) " + rangeDaysFR

        /**
         * The text "MONTH_ISOLATED " followed by a year, a '|' and a monthname.
         */
        val dateISOFR: String = "MONTH_ISOLATED " + WikifetchRegexPatterns.YEAR_ISOLATE + "\\|" + isolatedMonth

        /**
         * Monthname foll;owed by a colon.
         */
        val monthBegins = "$isolatedMonth :"
        // This is a year range with no BC marker. It is listed after every "av. J.-C." and
        // {{avjc}} form that can end with the same range.
        val fRrangeYears: String = WikifetchRegexPatterns.YEAR_ISOLATE_LEFT + "(?:-|\\/| à | et |-)" +
                WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT

        /**
         * Appromixative dat  expression like "Vers 1620".
         */
        val approxDate = "Vers " + WikifetchRegexPatterns.YEAR_ISOLATE

        /**
         * Year followed by closing bold quotes and a colon like:
         * ```
         * 10 ''' :
         * ```
         */
        val approxYearPercie = WikifetchRegexPatterns.YEAR_ISOLATE + " ''' :"

        /**
         * Possible string like "'''1904  ou 1919''' ".
         */
        val stringOrYear = "'''" + WikifetchRegexPatterns.YEAR_ISOLATE +
                "  ou " + WikifetchRegexPatterns.YEAR_ISOLATE + "''' "

        /**
         * Array of expression patterns to be used for the French language article contents.
         */
        val dateFinderListFR = arrayOf(
            DateFinder(monthIsolate, DateFetcherFR1),
            DateFinder(dayMonthYearAVJCSource, DateFetcherFR2),
            DateFinder(rangeOfRangeOfYearsAVJCSource, DateFetcherFR3),
            DateFinder(rangeYearsAVJCSource, DateFetcherFR4),
            DateFinder(yearAVJCFR, DateFetcherFR5),
            DateFinder(yearRangeAVJC, DateFetcherFR6),
            DateFinder(dateISOFR, DateFetcherFR7),
            DateFinder(dayCommaOrAndDayMonth, DateFetcherFR8),
            DateFinder(fRrangeDaysFR, DateFetcherFR9),
            DateFinder(rangeDaysFR, DateFetcherFR10),
            DateFinder(yearAVJC, DateFetcherFR11),
            DateFinder(season, DateFetcherFR12),
            DateFinder(monthBegins, DateFetcherFR13),
            DateFinder(monthYear, DateFetcherFR14),
            DateFinder(fRrangeYears, DateFetcherFR15),
            DateFinder(approxDate, DateFetcherFR16),
            DateFinder(stringOrYear, DateFetcherFR17),
            DateFinder(approxYearPercie, DateFetcherFR18)
        )
        // The array order is kept. The {{avjc}} and "av. J.-C." forms stand before the plain day,
        // month and year patterns that match parts of the same text.
        return DateFetcher(dateFinderListFR.toList())
    }

    /**
     * [DateFetcher] Italian implementation.
     */
    private fun dateFetcherIT(): DateFetcher {
        // Despite the name, this needs the "a.C." suffix after the year, so a bare year does not
        // match.
        val yearIsolate: String = WikifetchRegexPatterns.YEAR_ISOLATE + " a\\.C\\."
        // This is a hyphen-joined year range followed by "a.C.", e.g. "753-509 a.C.". It stands
        // before yearIsolate, which matches only the second year of the same text.
        val yearAC: String = WikifetchRegexPatterns.YEAR_ISOLATE + "-" + WikifetchRegexPatterns.YEAR_ISOLATE + " a\\.C\\."

        /**
         * Single date in sinple format "3 giugno".
         */
        val dateIt: String = WikifetchRegexPatterns.DAY_ISOLATE + " " + isolatedMonth

        /**
         * Date in the Italian format <year> a.C (<day>).
         */
        val yearACDate: String = WikifetchRegexPatterns.YEAR_ISOLATE + " a\\.C\\. \\(" + dateIt + "\\)"

        /**
         * Date in the Italian format <year> a.C - Il <date>.
         */
        val yearACDayDate: String = WikifetchRegexPatterns.YEAR_ISOLATE + " a\\.C\\. - Il " + dateIt

        /**
         * A day followed by a monthname, isolated on the left or on the right.
         */
        val dayMonAbbrev = WikifetchRegexPatterns.DAY_ISOLATE + " " + monthIsolateLeft + "|" +
                WikifetchRegexPatterns.DAY_ISOLATE_LEFT + " " + monthIsolateRight

        /**
         * Range between two days followed by a monthname.
         */
        val rangeMonAbbrev = WikifetchRegexPatterns.DAY_ISOLATE_LEFT +
                "-" + WikifetchRegexPatterns.DAY_ISOLATE_RIGHT + " " + monthIsolateLeft

        /**
         * Date entry in an IT Wiki page beginning with a monthname.
         */
        val monthIsolated: String = WikifetchRegexPatterns.STARTS_WITH + isolatedMonth

        /**
         * List of [DateFinder] interfaces for the italian language.
         */
        val dateFinderListIT = arrayOf(
            DateFinder(yearACDayDate.toString(), DateFetcherIT1),
            DateFinder(yearACDate.toString(), DateFetcherIT2),

            DateFinder(dateIt.toString(), DateFetcherIT3),
            DateFinder(dayMonAbbrev, DateFetcherIT4),
            DateFinder(rangeMonAbbrev, DateFetcherIT5),
            DateFinder(yearAC, DateFetcherIT6),
            DateFinder(yearIsolate, DateFetcherIT7),
            DateFinder(monthIsolated, DateFetcherIT8)
        )
        // The array order is kept. The "a.C." forms with a bracketed or "Il" date stand before the
        // bare dateIt they contain.
        return DateFetcher(dateFinderListIT.toList())
    }

    /**
     * Russian version of [DateFetcher].
     */
    private fun dateFetcherRU(): DateFetcher {
        /**
         * Single year.
         */
        val yearIsolate: String = WikifetchRegexPatterns.YEAR_ISOLATE

        /**
         * Date expression in a Russian Wiki like "800 до н. э.".
         */
        val yearBCRU2: String = WikifetchRegexPatterns.YEAR_ISOLATE + " до н\\. э\\."

        /**
         * Year followed by " года до н. э." with non-breaking spaces.
         */
        val yearBCRU3: String = WikifetchRegexPatterns.YEAR_ISOLATE + " года до\u00A0н\\.\u00A0э\\."

        /**
         * Expression for a time before Christi like " лет до". Leading number is not isolated.
         */
        val yearBCRU4: String = WikifetchRegexPatterns.YEAR_ISOLATE + " лет до\u00A0н\\.\u00A0э\\."

        /**
         * Expression in a Russian Wiki page date like " до нашей эры". Leading number is not isolated.
         */
        val yearBCRU5: String = WikifetchRegexPatterns.YEAR_ISOLATE + " до нашей эры"

        /**
         * String for a date BC in Russian like " до\u00A0н\\.\u00A0э\\.".
         */
        val yearBCRU6: String = WikifetchRegexPatterns.YEAR_ISOLATE + " до\u00A0н\\.\u00A0э\\."

        /**
         * Year followed by " год до н. э." with non-breaking spaces.
         */
        val yearBCRU7: String = WikifetchRegexPatterns.YEAR_ISOLATE + " год до\u00A0н\\.\u00A0э\\."

        /**
         * String with a simple monthname date like <day><month>.
         */
        val dateRU: String = WikifetchRegexPatterns.DAY_ISOLATE + " " + isolatedMonth

        /**
         * Range of years before Christ like "300-200 до н. э.".
         */
        val yearBCRURange: String = WikifetchRegexPatterns.YEAR_ISOLATE + "-" + WikifetchRegexPatterns.YEAR_ISOLATE + " до н\\. э\\."

        /**
         * Expression for a range of years like 1024—1179.
         */
        val yearRU: String = WikifetchRegexPatterns.YEAR_ISOLATE_LEFT + "—" + WikifetchRegexPatterns.YEAR_ISOLATE_RIGHT

        /**
         * [DateFinder] list for the Russian Wiki.
         */
        val dateFinderList = arrayOf(
            DateFinder(dateRU, DateFetcherRU1),
            DateFinder(yearBCRURange, DateFetcherRU2),
            DateFinder(yearBCRU2, DateFetcherRU3),
            DateFinder(yearBCRU3, DateFetcherRU4),
            DateFinder(yearBCRU4, DateFetcherRU5),
            DateFinder(yearBCRU5, DateFetcherRU6),
            DateFinder(yearBCRU6, DateFetcherRU7),
            DateFinder(yearBCRU7, DateFetcherRU8),
            DateFinder(yearRU, DateFetcherRU9)
        )
        return DateFetcher(dateFinderList.toList())
    }

    /**
     * Fetches the month for an index in a list.
     * @param matches [List] of string date expressions.
     * @param i
     * Index of the match in the given list of matches.
     * @return Number of the month of the year matching the given index.
     */
    fun getMonth(matches: List<String>, i: Int): Int {
        // This uses the MonthFetcher of the last language passed to getDateFetcher, not the
        // language of the fetcher holding the match. Calling this before any getDateFetcher call
        // throws UninitializedPropertyAccessException, and an index outside matches throws
        // IndexOutOfBoundsException.
        return monthFetcher.getMonthasNumber(matches[i])
    }

    /**
     * Transforms a single element of the list of matches to an [Int] number.
     * Dots, apostrophes and commas are removed before parsing.
     * @param matches List of [String] date expressions.
     * @param i
     * Index of the string date expression in the list of matches.
     * @return Positive number representation as [Integer] of an year.
     */
    fun getPositiv(matches: List<String>, i: Int): Int {
        val yearString = matches[i]
        // Dots, apostrophes and commas are dropped as thousands separators, so "3.300", "3,300"
        // and "3'300" all give 3300. Any other character, an empty string or a value beyond Int
        // range makes toInt throw NumberFormatException.
        return yearString.replace(".", "").replace("'", "").replace(",", "").toInt()
    }

    /**
     * Transforms a single element of the list of matches to a negative [Int] number.
     * Dots, apostrophes and commas are removed before parsing.
     * @param matches List of [String] date expressions.
     * @param i
     * Index of the string date expression in the list of matches.
     * @return Negative number representation as [Integer] of an year.
     */
    fun negativYear(matches: List<String>, i: Int): Int {
        // This is the plain negation of getPositiv, so "3.300" gives -3300 and "0" stays 0. It
        // carries the same NumberFormatException cases.
        return -getPositiv(matches, i)
    }
}
