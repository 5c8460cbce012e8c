/*
 * Turns a WikiText entry into HTML for the text viewers. loadWikiText picks a path by text type.
 * Summaries get a section of generated summary HTML, and summary events get one section built from
 * the event itself. Every other type goes through getWikiText, which fills in sections from demo
 * text, the online service or the database, and then formats the selected section once. Formatting
 * puts the main picture first, adds pictures and links, applies bold text, and caches the result
 * in the section's formatted text. Image sizes depend on the viewer type, screen density and the
 * text-size option.
 */
package ixmetec.chronicbrowser.textviewer

import android.content.res.Resources
import android.util.Log

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.R
import ixmetec.chronicbrowser.SourceType
import ixmetec.chronicbrowser.database.DatabaseFunctions
import ixmetec.chronicbrowser.database.DatabaseService
import ixmetec.chronicbrowser.images.ImageFetcher
import ixmetec.chronicbrowser.images.WebImageType
import ixmetec.chronicbrowser.model.SummaryEvent
import ixmetec.chronicbrowser.options.TextViewerOptions
import ixmetec.chronicbrowser.update.OnlineChecker
import ixmetec.chronicbrowser.version.VersionService
import ixmetec.library.Layouts

class WikiTextLoader(
        private val appProperties: AppProperties,
        private val databaseFunctions: DatabaseFunctions,
        private val viewerType: ViewerType,
        private val resources: Resources,
        private val textViewerOptions: TextViewerOptions
) {

    enum class ViewerType {
        TEXTVIEWER, QUICKTEXTVIEWER
    }

    /**
     * Read once when the loader is built, so a change in connectivity later has no effect on this
     * instance.
     */
    private var isOnline: Boolean = OnlineChecker.isOnline()
    private var sourceType: SourceType = appProperties.sourceType
    private val wikiTextCreatorForOnline: WikiTextForOnlineService = WikiTextForOnlineService(appProperties.appLanguage)
    private val wikiTextFunctions = WikiTextFunctions()
    private val magicFactor = 2


    /**
     * The section's formatted text acts as a cache, so a section is formatted only while its
     * formatted text is empty.
     */
    private fun formatIfNeeded(wikiText: WikiText) {
        val selectedSectionIndex = wikiText.selectedSectionIndex
        if (!isTextAlreadyFormatted(wikiText, selectedSectionIndex)) {
            formatText(wikiText.wikiId, wikiText, selectedSectionIndex)
        }
    }

    /**
     * The HTML is built as meta tag, then main picture, then processed section text, and the
     * bold-text replacement runs over that whole string.
     */
    private fun formatText(wikiId: String, wikiText: WikiText, selectedSection: Int) {
        val imageFetcher = ImageFetcher.getInstance()
        val metaTag = HtmlManipulator.getMetaTag()

        val url = imageFetcher.getPicturePathForHTML(wikiId, false, WebImageType.NORMAL)
        //insert HTML code for main picture
        val firstPicture = if (viewerType == ViewerType.QUICKTEXTVIEWER) {
            metaTag + HtmlManipulator.getFirstPictureInQuickTextViewerasHtml(url, getMainImageSize())
        } else {
            metaTag + HtmlManipulator.getFirstPictureasHtml(url, getMainImageSize())
        }

        //get Section
        val sectionText = getSectionText(wikiText, selectedSection)

        // Section names are rewritten on the whole WikiText before the selected section's text is
        // processed.
        HtmlManipulator.modifyWikiSectionNames(wikiText)

        // Text with old wiki tags goes through the processor that takes the id, text type and
        // section number; other text goes through the new-tag processor. Both results then get
        // pictures and links at the body image size.
        val firstModification = if (wikiText.textVersionType === WikiTextVersionType.OLD_WIKITAGS) {
            val modifyWikiText = wikiTextFunctions.modifyWikiText(wikiId, sectionText, TextType.EVENTTEXT,
                    selectedSection.toString(), appProperties.appLanguage)
            //insert pictgure and links
            HtmlManipulator.generatePicturesAndLinks(
                    modifyWikiText, appProperties, getImageSize())
        } else {
            val modifyWikiText = wikiTextFunctions.modifyWikiTextNewWikiTags(sectionText, appProperties.appLanguage)
            HtmlManipulator.generatePicturesAndLinks(
                    modifyWikiText, appProperties, getImageSize())
        }

        //set bold text
        val secondModification = WikiTextFunctions.replaceWikiTagsToBoldText(
                firstPicture + firstModification)
        val section = wikiText.getSection(selectedSection)
        // When the section has no processed text, the picture-only page is dropped and the section
        // stays empty, so the next call formats it again.
        if (firstModification.isEmpty()) {
            section.setFormattedText("")
        } else {
            section.setFormattedText(secondModification)
        }
    }

    private fun getImageMainSize(): Int {
        // Example: a default text size of 20 px gives 90, which is then scaled by the text-size
        // factor and truncated to an integer.
        return ((defaultTextSize * 4.5).toInt() * textViewerOptions.getTextSize().getSizeFactor()).toInt()
    }

    private fun getImageSize(): Int {
        return if (viewerType == ViewerType.QUICKTEXTVIEWER) {
            // Example: at 160 pixels per cm, body images in the quick viewer are 80 px.
            Layouts.getPixelPerCm() / magicFactor
        } else {
            (defaultTextSize * 3.5).toInt()
        }
    }

    private fun getMainImageSize(): Int {
        return if (viewerType == ViewerType.QUICKTEXTVIEWER) {
            // Example: at 160 px per cm on a 1080 px screen, size is 160, size2 is 240, iTmp is
            // 360 and tSize is min(240, 180) = 180. Then size is max(160, 180) = 180, and 90 is
            // returned.
            var size = (Layouts.getPixelPerCm() * 2) / magicFactor
            var size2 = (Layouts.getPixelPerCm() * 3) / magicFactor
            val iTmp = Layouts.getiScreenWidth() / 3
            val tSize = Math.min(size2, iTmp / magicFactor)
            size = Math.max(size, tSize)

            size / magicFactor
        } else {
            getImageMainSize()
        }
    }

    /**
     * Resources.getDimension gives the dimension in pixels, and it is resolved once per loader.
     */
    private val defaultTextSize: Float = resources.getDimension(R.dimen.textviewer_textsize)

    private val TAG = "WikiTextLoader"


    /**
     * Return text of Wikisection.
     *
     * @param wikiText Wikitext information
     * @param section  requested section
     * @return Wikitext, "" if no text available
     */
    private fun getSectionText(wikiText: WikiText, section: Int): String {
        // An index past the last section yields an empty string instead of a lookup.
        return if (wikiText.wikisections.size > section) {
            wikiText.getSection(section).wikitext
        } else {
            ""
        }
    }

    /**
     * Returns the summary of a month.
     *
     * @param wikiText Wikitext.
     * @param year     the summary for.
     * @param month    the summary for.
     * @return the Wikitext with the summary section added, or the demo text if outside the demo range.
     */
    private fun getSummaryText(wikiText: WikiText, year: String, month: String): WikiText {
        // In the demo case the caller's object is replaced by the demo text. Otherwise a new
        // section of summary HTML, already formatted, is appended to the same object on every
        // call.
        var wikiText = wikiText
        if (isDemoCase(wikiText)) {
            wikiText = FakeTextCreator.getWikiText(wikiText.historyEntity)
        } else {
            val summaryHtml = wikiTextFunctions
                    .getSummaryHtml(year, month, appProperties, getImageSize())
            val wikiSection = WikiSection()
            wikiSection.setFormattedText(summaryHtml)
            wikiText.addSection(wikiSection)
        }
        return wikiText
    }

    /**
     * Returns true, if demoversion and not in demorange
     *
     * @param wikiText Wikitext with Info if wikitext is in demorange.
     * @return true, if demo version and the entity is outside the demo range.
     */
    private fun isDemoCase(wikiText: WikiText): Boolean {
        return VersionService.isDemoVersion() && !VersionService.isInDemoRange(wikiText.historyEntity)
    }

    /**
     * Returns true if section text is already formatted.
     *
     * @param wikiText     Wikitext with sections available.
     * @param selectedSection Index op Section.
     * @return true, if formatted text is not empty.
     */
    private fun isTextAlreadyFormatted(wikiText: WikiText, selectedSection: Int): Boolean {
        val section = wikiText.getSection(selectedSection)
        return section.formattedText.isNotEmpty()
    }

    /**
     * Sections are loaded only when none exist yet. The demo path returns its text right away and
     * skips the fetch and format steps below.
     */
    private fun getWikiText(wikiText: WikiText, isOnline: Boolean): WikiText {
        Log.i(TAG, "getWikiText start: ")

        //fetch section data
        if (wikiText.wikisections.size == 0) {
            if (isDemoCase(wikiText)) {
                return FakeTextCreator.getWikiText(wikiText.historyEntity)
            } else if (isOnline) {
                wikiTextCreatorForOnline.getSectionsForWikiText(wikiText)
            } else {
                databaseFunctions.loadWikiTexts(wikiText)
            }
        }

        //fetch section text if needed
        if (wikiText.wikisections.size > 0) {
            // Only the selected section's text is fetched online, and only while it is still
            // empty; offline text comes complete from the database load.
            if (isOnline && wikiText.getSection(wikiText.selectedSectionIndex).wikitext.isEmpty()) {
                wikiTextCreatorForOnline.fetchWikiTextForSelectedSection(wikiText)
            }
            // Runs only when at least one section exists, so an entry that loaded no sections is
            // returned unformatted.
            formatIfNeeded(wikiText)
        }

        Log.i(TAG, "getWikiText end: ")
        return wikiText
    }

    fun loadWikiText(wikiText: WikiText): WikiText? {

        // Effective online mode needs both an online source type and connectivity at construction
        // time.
        val isOnline = (sourceType == SourceType.ONLINE
                && this.isOnline)

        return when (wikiText.textType) {
            TextType.SUMMARY -> {
                val tableName = "summaryevents"
                // Returns null when the summary table is missing, so callers get no text instead
                // of an empty summary.
                if (DatabaseFunctions.tableexists(tableName, DatabaseService.getConnectionRead())) {
                    val date = wikiText.historyEntity.date
                    getSummaryText(wikiText,
                            date.year.toString(),
                            date.month.toString())
                } else {
                    null
                }
            }

            TextType.EVENTTEXT -> {
                getWikiText(wikiText, isOnline)
            }

            TextType.PHASETEXT -> {
                getWikiText(wikiText, isOnline)
            }

            // This type ignores the source type and uses only the connectivity captured at
            // construction.
            TextType.WIKIPEDIAONLINETEXT -> {
                getWikiText(wikiText, this.isOnline)
            }

            TextType.MAPTHEME -> {
                getWikiText(wikiText, isOnline)
            }

            TextType.SUMMARYEVENT -> {
                val historyEntity = wikiText.historyEntity
                if (historyEntity is SummaryEvent) {
                    val summaryEvent = wikiText.historyEntity as SummaryEvent

                    // Wraps the event's id, text and title in a section, which is then formatted
                    // through the same cached path as other entries.
                    val wikisec = WikiSection(
                            summaryEvent.wikiId, summaryEvent.text,
                            "", summaryEvent.title,
                            0, 0)

                    wikiText.addSection(wikisec)
                    formatIfNeeded(wikiText)
                    wikiText
                } else {
                    null
                }
            }

            // Unknown types produce no text.
            TextType.UNKNOWN -> null
        }
    }
}
