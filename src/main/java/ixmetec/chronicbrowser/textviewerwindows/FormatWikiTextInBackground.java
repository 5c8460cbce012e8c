/*
 * Background task that turns one section of a WikiText into displayable HTML: a meta tag and the
 * article's first picture as header, then the section body with picture markup generated and wiki
 * tags turned into bold text. Texts marked OLD_WIKITAGS are first rewritten by modifyWikiText
 * before pictures are generated. The result is returned from doInBackground, and onPostExecute
 * does nothing further with it.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.os.AsyncTask;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicBrowser;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextVersionType;
import ixmetec.library.Layouts;

public class FormatWikiTextInBackground extends AsyncTask<Void, Void, String> {
    private final int magicFactor = 2;
    private AppProperties appprop;
    private WikiText wikiText;
    private int section;

    public FormatWikiTextInBackground(ChronicBrowser chronicBrowser, AppProperties appprop,
                                      WikiText wikiText, int section) {
        this.section = section;
        this.wikiText = wikiText;
        this.appprop = appprop;
    }




    @Override
    protected String doInBackground(Void... params) {
        String textone = wikiText.getSection(section).getWikitext();


        String wikiid = wikiText.getWikiid();

        String header = HtmlManipulator.getMetaTag() +
                HtmlManipulator.getFirstPictureInQuickTextViewerasHtml(wikiid, TextType.EVENTTEXT, getMainImageSize());

        if (wikiText.getTextVersionType().equals(WikiTextVersionType.OLD_WIKITAGS)) {
            HtmlManipulator.modifyWikiSections(wikiText);
            textone = HtmlManipulator.generatePictures(WikiTextFunctions.modifyWikiText(
                    wikiid,textone, TextType.EVENTTEXT, String.valueOf(section), appprop.getsAppLanguage()),
                    appprop.getsImagesPath(), getImageSize());
        } else {
            textone = HtmlManipulator.generatePictures(textone, appprop.getsImagesPath(), getImageSize());
        }

        String formatted = WikiTextFunctions.replaceWikiTagsToBoldText(header + textone);

        // The emptiness test looks at the body only, so a section without text yields an empty
        // string instead of a header with just the picture.
        if (textone.isEmpty()) {
            return "";
        }else{
            return formatted;
        }

    }


    /**
     * Screen width divided by six, clamped between 1 and 1.5 cm, then halved; e.g. 160 px/cm and
     * width 1080 give 180, kept, returned as 90; width 2400 gives 400, clamped to 240, returned as
     * 120.
     */
    private int getMainImageSize() {
        int defaultsize = Layouts.getPixelPerCm() * 2 / 2;
        int maxsize = Layouts.getPixelPerCm() * 3 / 2;
        int screenbasedsize = Layouts.getiScreenWidth() / 3 / 2;
        if (screenbasedsize > maxsize) screenbasedsize = maxsize;
        if (screenbasedsize < defaultsize) screenbasedsize = defaultsize;
        return screenbasedsize / 2;
    }

    /**
     * Half a centimetre in pixels with integer division; e.g. 160 px/cm gives 80.
     */
    private int getImageSize() {
        return (int) (double) (Layouts.getPixelPerCm()) / 2;
    }


    protected void onPostExecute(String text) {
        super.onPostExecute(text);

    }

    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    private String getSectionOneText(WikiText wikiText) {
        if (wikiText.getWikisections().size() > 0)
            return wikiText.getSection(0).getWikitext();
        else return "";

    }
}
