/*
 * Background task that prepares a WikiText for the quick text viewer and hands it to
 * ChronicBrowser.receiveWikitextForQuickTextViewer on the UI thread. Event and phase texts are
 * loaded from the database when they have no sections yet. Only the selected section is then
 * formatted into HTML and stored on that section. Any other text type is treated as a summary
 * whose HTML comes from WikiTextFunctions.getSummaryHtml and is appended as a new section.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicBrowser;
import ixmetec.chronicbrowser.DatabaseFunctions;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextVersionType;
import ixmetec.library.Layouts;

public class LoadWikiTextInBackground extends AsyncTask<WikiText, Void, WikiText> {
    private final int magicFactor = 2;
    private ChronicBrowser chronicBrowser;
    private AppProperties appprop;
    private SQLiteDatabase slq;
    private int section;

    public LoadWikiTextInBackground(ChronicBrowser chronicBrowser, AppProperties appprop, SQLiteDatabase slq) {
        this.appprop = appprop;
        this.slq = slq;
        this.chronicBrowser = chronicBrowser;
    }


    @Override
    protected WikiText doInBackground(WikiText... params) {
        // Only the first argument is used, so execute must be given at least one WikiText.
        WikiText wikiText = params[0];
        String wikiid = wikiText.getWikiid();
        TextType texttyp = wikiText.getTextType();
        if (TextType.EVENTTEXT == texttyp || TextType.PHASETEXT == texttyp) {
            return getWikiText(wikiText,wikiid);
        } else{
            // summary text: wikiid has the form "<id>_<half number>"
            String number = "";
            String[] split = wikiid.split("_");
            if (split.length>1){
                number = split[1];
            }
            // Without an underscore, split[0] is the whole id and the half number stays empty.
            return getSummaryText(wikiText, number, split[0]);


        }
    }

    private WikiText getSummaryText(WikiText wikiText, String halfnumber, String wikiId) {
        String summaryHtml = WikiTextFunctions.getSummaryHtml(wikiId,halfnumber,appprop,slq,getImageSize());
        // Each call appends another section, so the same WikiText passed twice gains two summary
        // sections.
        WikiSection section  = new WikiSection();
        section.setFormattedText(summaryHtml);
        wikiText.addSection(section);
        return wikiText;
    }

    private int getActualSortOrder(WikiText wikiText) {
        // The selected index picks a section, and that section's own number is what later calls
        // pass to getSection.
        return wikiText.getWikisections().get(wikiText.getSelectedSection()).getSectionNumber();
    }


    private WikiText getWikiText(WikiText wikiText, String wikiid){

        // A WikiText with no sections is replaced by the one loaded from the database, keeping
        // only the title of the object passed in; the type is forced to EVENTTEXT, so a PHASETEXT
        // request comes back typed as an event text.
        if (wikiText.getWikisections().size() == 0) {
            String title = wikiText.getTitle();
            wikiText = DatabaseFunctions.loadWikiTexts(wikiid, slq);
            wikiText.setTextType(TextType.EVENTTEXT);
            wikiText.setTitle(title);
        }
        if (wikiText.getWikisections().size() > 0) {
            int sortorder = getActualSortOrder(wikiText);
            // Formatted text is cached on the section, so reselecting an already formatted section
            // skips the work; a section whose body formats to empty stores an empty string and is
            // therefore formatted again on every request.
            if (!isTextAlreadyFormatted(wikiText,sortorder)) {
                int sortOrder = sortorder;
                String header = HtmlManipulator.getMetaTag() +
                        HtmlManipulator.getFirstPictureInQuickTextViewerasHtml(wikiid, TextType.EVENTTEXT, getMainImageSize());
                String textone = getSectionText(wikiText, sortOrder);
                if (wikiText.getTextVersionType().equals(WikiTextVersionType.OLD_WIKITAGS)) {
                    HtmlManipulator.modifyWikiSections(wikiText);
                    textone = HtmlManipulator.generatePictures(WikiTextFunctions.modifyWikiText(
                            wikiid,textone, TextType.EVENTTEXT, String.valueOf(sortOrder), appprop.getsAppLanguage()),
                            appprop.getsImagesPath(), getImageSize());
                } else {
                    textone = HtmlManipulator.generatePictures(textone, appprop.getsImagesPath(), getImageSize());
                }
                String formatted = WikiTextFunctions.replaceWikiTagsToBoldText(header + textone);
                if (textone.isEmpty()) {
                    wikiText.getSection(sortOrder).setFormattedText("");
                } else {
                    wikiText.getSection(sortOrder).setFormattedText(formatted);
                }
            }
        }
        return wikiText;
    }


    private boolean isTextAlreadyFormatted(WikiText wikiText, int sortOrder) {
        return !wikiText.getSection(sortOrder).getFormattedText().isEmpty();
    }

    private int getMainImageSize() {
        int defaultsize = Layouts.getPixelPerCm() * 2 / 2;
        int maxsize = Layouts.getPixelPerCm() * 3 / 2;
        int screenbasedsize = Layouts.getiScreenWidth() / 3 / 2;
        if (screenbasedsize > maxsize) screenbasedsize = maxsize;
        if (screenbasedsize < defaultsize) screenbasedsize = defaultsize;
        return screenbasedsize / 2;
    }

    private int getImageSize() {
        return (int) (double) (Layouts.getPixelPerCm()) / 2;
    }



    /**
     * Runs on the UI thread after doInBackground and delivers the filled WikiText to the activity.
     */
    protected void onPostExecute(WikiText wikitxt) {
        chronicBrowser.receiveWikitextForQuickTextViewer(wikitxt);
        super.onPostExecute(wikitxt);
    }

    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    private String getSectionOneText(WikiText wikiText) {
        if (wikiText.getWikisections().size() > 0)
            return wikiText.getSection(0).getWikitext();
        else return "";

    }

    private String getSectionText(WikiText wikiText, int sortOrder) {
        // Returns an empty string only when there are no sections at all; otherwise the number
        // goes to getSection unchecked.
        if (wikiText.getWikisections().size() > 0)
            return wikiText.getSection(sortOrder).getWikitext();
        else return "";

    }
}
