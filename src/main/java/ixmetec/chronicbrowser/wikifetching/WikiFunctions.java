/*
 * Fetches Wikipedia content through the MediaWiki API and reshapes it into section and month
 * slices for display. The constructor sets the static language and host that the URL builders
 * read, so the last instance created decides which wiki every static and instance call reaches.
 * Article HTML comes from the extracts endpoint and passes through correctLink, makeXmlConform,
 * correctHeaders and removeEmptyH2. getAllWikitextsHTML then cuts it at top-level (toclevel 1)
 * sections, which getSectionPosition locates. For year articles, getMonthesHtml calls createMonth,
 * which calls removeMonth once for each other month; there the recursive processElement and a
 * TagHierarchy prune month-specific nodes. Finally replaceLinks turns plain names back into the
 * wiki links that getLinks gathered.
 */
package ixmetec.chronicbrowser.wikifetching;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import ixmetec.chronicbrowser.textviewer.WikiSection;

/**
 * Most helpers are static and read the static fields below, so they are not bound to any one
 * instance; the instance methods add section bookkeeping on top of them.
 */
public class WikiFunctions {
    private static final String TAG = "WikiFunctions";
    /**
     * Language code from the last constructor call; getSectionWikiText builds its host from it
     * directly, and the year and month methods branch on it.
     */
    private static String language = "";
    private static int hilfsIndex = -1;
    /**
     * Host shared by every URL builder except getSectionWikiText; until an instance is constructed
     * it keeps the English default.
     */
    private static String sWikiurl = "en.wikipedia.org";
    /**
     * Filled by init_unloesbarefaelle on every construction; the same four keys are put each time,
     * so repeated construction still leaves four entries. Keys are rendered heading HTML, values
     * are regular expressions for the matching wikitext heading.
     */
    private static HashMap<String, String> hmunloesbareFaelleFuerGettextWithRegex = new HashMap<String, String>();

    /**
     * Because it writes static fields, creating an instance for one language points every other
     * instance and all static calls at that language's wiki.
     */
    public WikiFunctions(String lang) {
        language = lang;
        sWikiurl = lang + ".wikipedia.org";
        init_unloesbarefaelle();
    }

    /**
     * Gives fragment HTML a single document element so the XML parsers accept it; hasRootElement
     * and removeRootElement are the matching check and undo.
     */
    public static String addRootElement(String html) {
        return "<root>" + html + "</root>";
    }

    /**
     * Strips clearing line breaks and inline clear styles; replaceAll treats its first arguments
     * as regular expressions, which works here because they contain no metacharacters.
     */
    public static String correctBR(final String xml_html) {
        return xml_html
                .replaceAll("<br clear=\"all\">", "")
                .replaceAll(" style=\"clear:both;\"", "")
                .replaceAll(" style=\"clear:both\"", "")
                          .replace("", ""); // todo : Check this on other languages !
        }

    /**
     * Repairs heading markup by parsing the text as XML with JDOM, letting the one-argument
     * processElement adjust heading spans, and serializing the tree back. Empty input returns at
     * once, since an empty document cannot be parsed.
     */
    public static String correctHeaders(final String xml_html) {

        String sResult = correctWrongContent(xml_html);
        if (sResult.isEmpty())
            return sResult;
        try {


            // Java's UTF-16 encoder writes a byte order mark, which lets the SAX parser detect the
            // encoding from the bytes alone.
            ByteArrayInputStream in = new ByteArrayInputStream(("" + sResult + "")
                    .getBytes(StandardCharsets.UTF_16.name()));
            SAXBuilder jdomBuilder = new SAXBuilder();
            org.jdom2.Document jdomDocument = jdomBuilder.build(in);

            Element root = jdomDocument.getRootElement();
            processElement(root);

            // Raw format keeps the original whitespace, and omitting the declaration leaves only
            // the root element in the output.
            XMLOutputter xmlOutput = new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true));
            String sOutput = xmlOutput.outputString(root);

            // Cuts three characters from the front and four from the back to drop the serialized
            // root element's opening and closing tags; the wrapper added before parsing must keep
            // exactly those lengths.
            sResult = sOutput.substring(3, sOutput.length() - 4);



        } catch (Exception e) {
            // On a parse failure the text from correctWrongContent is returned as it is, so
            // malformed markup passes through instead of stopping the pipeline.
            e.printStackTrace();
        }
        return sResult;
    }

    public static String correctLI(final String wikitext) {
        return wikitext.replace("", "").replace("", "");

    }

    /**
     * Closes the first link element when the text has no closing link tag anywhere, so the later
     * XML parse sees well-formed markup. The self-closing form is detected when the first '/>'
     * ends exactly at the first '>', and it becomes an open and close pair: 'a<link href=x/>b'
     * turns into 'a<link href=x></link>b'. Otherwise a closing tag is inserted right after the
     * first '>'. Only the first occurrence is handled.
     */
    private String correctLink(String texthtml) {

        if (texthtml.contains("<link ") ) {

            if ( ! texthtml.contains("</link>")) {
                int i1 = texthtml.indexOf("<link ");
                int i2 = texthtml.indexOf(">", i1 + 1);
                int i3 = texthtml.indexOf("/>", i1 + 1);
                if (i3 + 1 == i2) {
                    String s1 = texthtml.substring(0, i1);
                    String s2 = texthtml.substring(i1, i3);
                    String s3 = texthtml.substring(i2 + 1);
                    texthtml = s1 + s2 + "></link>" + s3;
                } else {
                    String s1 = texthtml.substring(0, i1);
                    String s2 = texthtml.substring(i1, i2 + 1);
                    String s3 = texthtml.substring(i2 + 1);
                    texthtml = s1 + s2 + "</link>" + s3;
                }
            }
        }
        return texthtml;
    }

    /**
     * Confirms that a quoted match at index belongs to an h2 heading. It checks that the text
     * starting 13 characters earlier (the 12-character prefix plus the '=') begins with the
     * prefix. For '<h2><span id="Foo">' at offset 0 the quote sits at 13, so startindex is 0 and 0
     * is returned; any other heading level or attribute gives -1. Indexes below 13 make substring
     * throw.
     */
    private int correctSectionFound(int index, final String wikitext, final String sectiontitle) {
        final String textbeforesectiontitle = "<h2><span id";
        // Check wether found sectiontitle "begins" with "<h2><span id" to see, that it is a title
        // (one more character for the '=' before the quoted id)
        int startindex = index - textbeforesectiontitle.length() - 1;
        int test = -1;
        if (wikitext.substring(startindex, index + sectiontitle.length()).startsWith(textbeforesectiontitle) ) {
            test = startindex;
        }
        return test;
    }

    public static String correctWrongContent(String xml_html) {
        String res = xml_html;
        res = res.replace("", "");
         if (res.startsWith("") && ! res.endsWith("") )
             res = res.substring(4);
         res = res.replace("", "");
         return res;
    }

    /**
     * Keeps only month monat by removing the content of each of the other eleven months, one pass
     * at a time; for monat 3 it calls removeMonth for 1, 2 and 4 through 12. Each pass reparses
     * and reserializes the full text, and a parse failure in any pass propagates as an exception.
     */
    public static String createMonth(final String sArticlehtml,
                                     String lang,
                                     int monat) throws Exception {
        String sMonatUndSpaeter = sArticlehtml;
        if (monat>2)
           System.out.println("stop !");
        for (int i = 1; i < 13; i++) {

            if (i != monat)
                sMonatUndSpaeter = removeMonth(sMonatUndSpaeter, i, lang);

        }
        return sMonatUndSpaeter;

    }

    /**
     * Builds the WikiSection record returned by getWikiSections, storing the page id, section
     * number, name and level.
     */
    private WikiSection createWikiSection(String sWikiid,
                                          String sSecionTitle,
                                          int ilevel,
                                          int iSectionNumber,
                                          int itoclevel,
                                          String sAnchor) {

        WikiSection wikiSection = new WikiSection();
        wikiSection.setsWikiid(sWikiid);
        wikiSection.setSectionNumber(iSectionNumber);
        wikiSection.setSectionName(sSecionTitle);
        wikiSection.setLevel(ilevel);

        return (wikiSection);

    }

    /**
     * Downloads the raw wikitext of one section through the revisions query; section 0 is the text
     * before the first heading. Redirects are followed and the legacy '*' key holds the content;
     * when several pages or revisions come back, the last one read wins. Network or JSON errors
     * are printed and give an empty string.
     */
    public static String getArticle(String sWikiid,
                                    int sectionnumber) {

        String url;
        String sWikiid1;

        BufferedReader in;
        String sResult = "";

        sWikiid1 = getEncodedWikiid(sWikiid);

        url = "https://" + sWikiurl + "/w/api.php?action=query"
                + "&prop=revisions"
                + "&rvlimit=1"
                + "&titles=" + sWikiid1
                + "&redirects"
                + "&rvprop=content"
                + "&rvsection=" + sectionnumber
                + "&format=json";
        try {

            URL obj = new URL(url);
            in = new BufferedReader(new InputStreamReader(
                    obj.openStream(), "UTF-8"));
            String inputLine;
            String apiresult = "";
            while ((inputLine = in.readLine()) != null)
                apiresult += inputLine;

            JSONObject jsonObject = new JSONObject(apiresult);

            JSONObject query = (JSONObject) jsonObject.get("query");
            JSONObject pages = (JSONObject) query.get("pages");
            Iterator<?> keys = pages.keys();

            int index = 0;
            while (keys.hasNext()) {
                String key = (String) keys.next();
                index++;
                if (index > 1)
                    System.out.println("Zuviele Pages");

                JSONObject page = pages.getJSONObject(key);
                JSONArray revisions = page.getJSONArray("revisions");

                int i = 0;
                for (; i < revisions.length(); i++) {
                    if (i > 0)
                        System.out.println("Zuviele Revisions");
                    JSONObject revision = (JSONObject) revisions.get(i);
                    sResult = revision.getString("*");
                }

            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();

        }

        return sResult;
    }

    /**
     * Fetches the full wikitext of the page without a section limit. Only the first page key is
     * read; a page flagged missing, or any exception, results in an empty string.
     */
    private static String getArticleWikiTags(String sWikiid) {

        String sResult = "";

        String url;
        url = "https://" + sWikiurl + "/w/api.php?action=query"
                + "&prop=revisions"
                + "&titles=" + getEncodedWikiid(sWikiid)
                + "&rvprop=content"
                + "&format=json"
                + "&redirects";
        try {
            JSONObject pages = getPageAsJson(sWikiid, new URL(url));

            Iterator<?> keys = pages.keys();
            if (keys.hasNext()) {
                JSONObject page = pages.getJSONObject((String) keys.next());
                sResult = getWikiText(page, page.has("missing"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;
    }

    /**
     * Form-encodes the title as UTF-8, so spaces become '+' and non-ASCII characters become
     * percent escapes; the result is appended directly to API URLs.
     */
    private static String getEncodedWikiid(String sWikiid) {
        String encodeURIComponent = "";
        try {

            if (language.equals("") )
            {
            encodeURIComponent = URLEncoder.encode(sWikiid, "UTF-8")
            ;}
            else {
                encodeURIComponent = URLEncoder.encode(sWikiid, "UTF-8");

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodeURIComponent;
    }

    /**
     * Exact section titles that getAllWikitextsHTML skips through contains on this list, so
     * matching is whole-title and case-sensitive. getArticle(String) keeps its own parallel checks
     * with substring matching, so an addition must be made in both places for both to act alike.
     */
    private List<String> getExcludeSections() {
        List<String> ReturnValue = new ArrayList<>();
        ReturnValue.add("Einzelnachweise");
        ReturnValue.add("Anmerkungen");
        ReturnValue.add("Einzelnachweise");
        ReturnValue.add("Weblinks");
        ReturnValue.add("Quellen");
        ReturnValue.add("Literatur");
        ReturnValue.add("Siehe auch");
        ReturnValue.add("");
        ReturnValue.add("References");
        ReturnValue.add("External links");
        ReturnValue.add("See also");
        ReturnValue.add("Notes");
        ReturnValue.add("Sources");
        ReturnValue.add("Bibliography");
        ReturnValue.add("References and notes");
        ReturnValue.add("Footnotes");
        ReturnValue.add("Citations");
        ReturnValue.add("Note");

        return ReturnValue;
    }

    /**
     * Section names dropped from year summaries. They are compared with WikiContent section text,
     * which getAllWikitextsHTML fills with the previous section's anchor, hence the underscore
     * form. For any language other than the one tested, the list is empty and nothing is removed.
     */
    private List<String> getExcludeSectionsYearSummary(String sLang) {
        List<String> ReturnValue = new ArrayList<String>();
        if (sLang.equals("")) {
            ReturnValue.add("Altri_progetti");
            ReturnValue.add("Morti");
            ReturnValue.add("Nati");
            ReturnValue.add("Calendario");
        }
        return ReturnValue;
    }

    /**
     * Reads the whole response, joining lines without separators, and parses it as one JSON
     * object; IO and JSON errors propagate to the caller.
     */
    private static JSONObject getJsonObject(String url) throws IOException,
            JSONException {
        URL obj = new URL(url);
        BufferedReader in;
        in = new BufferedReader(new InputStreamReader(
                obj.openStream(), "UTF-8"));
        String inputLine;
        String apiresult = "";
        while ((inputLine = in.readLine()) != null)
            apiresult += inputLine;

        JSONObject jsonObject = new JSONObject(apiresult);
        return jsonObject;
    }

    /**
     * monat is 1-based: 1 gives index 0, the locale's first month name. Values outside the array
     * throw ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int monat,
                                  Locale locale) {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(locale);
        return dfs.getMonths()[monat - 1].trim();
    }

    /**
     * Returns the locale's month names in lowercase and drops empty entries such as the trailing
     * thirteenth slot of Gregorian calendars, so index 0 is the first month and there are twelve
     * entries. processElement relies on these indexes matching the 0-based month numbers that
     * removeMonth passes.
     */
    public static String[] getMonths(Locale locale) {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(locale);
        String[] months = dfs.getMonths();
        List<String> listMonthes = Arrays.asList(DateFormatSymbols.getInstance(locale).getMonths());
        List<String> d = new ArrayList<String>();
        for (String s : listMonthes)
            if (s != null && !s.isEmpty())
                d.add(s.toLowerCase());

        return d.toArray(new String[0]);
    }

    /**
     * Builds a separate list section from the births or deaths page for a year; a positive year
     * uses one title pattern, zero or negative years another. Lines starting with one or two
     * asterisks become entries and all other lines are ignored. null is returned when no entry is
     * found, so callers can skip the section.
     */
    private WikiContent getNatiMortiItaly(String sJahrzakl,
                                          String nm) {

        WikiContent ReturnValue = new WikiContent();
        String sWikiid;

        // Integer.valueOf throws NumberFormatException for a non-numeric year, which propagates
        // out of getYearSummaryHTML.
        if (Integer.valueOf(sJahrzakl) > 0)
            sWikiid = nm + "" + sJahrzakl;
        else
            sWikiid = nm + "_nell'" + sJahrzakl + "";

        String sWikiText = getArticleWikiTags(sWikiid);
        // Without DOTALL the '.' does not match line breaks, so only a noinclude block that sits
        // on a single line is removed, and only the first such match.
        sWikiText = removeWithRegex("<noinclude>(.+)<\\/noinclude>", sWikiText);

        List<String> listText = new ArrayList<String>();
        Scanner scanner = new Scanner(sWikiText);

        while (scanner.hasNextLine()) {
            final String lineFromFile = scanner.nextLine();

            // The double-asterisk case must be tested first because those lines also start with
            // one asterisk; replace removes every occurrence in the line, not just the leading
            // marker.
            if (lineFromFile.startsWith("**")) {
                listText.add(lineFromFile.replace("**", "") + "");
            } else if (lineFromFile.startsWith("*")) {
                listText.add(lineFromFile.replace("*", "") + "");
            }
        }
        scanner.close();
        if (listText.size() > 0) {
            String sReturn =
                    "<h2><span id=\"" + nm + "\">" + nm + "";

            for (String anItems : listText) {
                sReturn += anItems;
            }
            sReturn = sReturn + "";

            // Runs the same cleanup as fetched HTML so this section can be handled like the
            // others.
            sReturn = this.makeXmlConform(sReturn);

            ReturnValue.setWikiText(sReturn);
            ReturnValue.setSectionText(nm);
        } else
            ReturnValue = null;

        return ReturnValue;

    }

    /**
     * Returns the query.pages object, keyed by page id; sWikiid is used only for the log line. IO
     * and JSON errors, including a response without query, propagate.
     */
    private static JSONObject getPageAsJson(String sWikiid, URL url) throws IOException, JSONException {

        JSONObject pages;
        BufferedReader in;
        in = new BufferedReader(new InputStreamReader(
                url.openStream(), "UTF-8"));
        String inputLine;
        String apiresult = "";
        System.out.println("Hole Text " + sWikiid);
        while ((inputLine = in.readLine()) != null)
            apiresult += inputLine;

        JSONObject jsonObject = new JSONObject(apiresult);

        JSONObject query = (JSONObject) jsonObject.get("query");
        pages = (JSONObject) query.get("pages");
        return pages;
    }

    /**
     * Takes the text between the first '[[' and the first ']]', so '#REDIRECT [[Target]]' yields
     * 'Target'; anything after a pipe is kept.
     */
    private String getRedirect(String sWikitext1) {
        String redirect = null;
        int i1 = sWikitext1.indexOf("[[") ;
        int i2 = sWikitext1.indexOf("]]");

        redirect = sWikitext1.substring(i1+2, i2);
        return redirect;
    }

    /**
     * The LS serializer writes an XML declaration by default, which is why
     * remove_headertags_with_content cuts its output from the first '<root>'.
     */
    public static String getStringFromDoc(org.w3c.dom.Document doc)
    {
        DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
        LSSerializer lsSerializer = domImplementation.createLSSerializer();
        return lsSerializer.writeToString(doc);
    }

    /**
     * Slices the HTML between the heading positions of two sections. A null sstart means the slice
     * begins at the start of the document, and a null sstop means it runs to the end. The start
     * heading is included and the stop heading excluded, so each slice begins with its own
     * heading. An unlocated heading, or a start after the stop, gives an empty string; two nulls
     * throw.
     */
    private String getSubtextFromWikiHtml(final String sWiki,
                                          final Wikisection sstart,
                                          final Wikisection sstop) throws Exception {
        String sReturn = "";

        if (sstart == null && sstop != null) // Am Anfang
        {
            int position = getSectionPosition(sWiki, sstop);
            if (position != -1) {
                sReturn = sWiki.substring(0, position);
            }
        } else if (sstart != null && sstop == null) // Am Ende
        {
            int ilaenge = sWiki.length();

            int position2 = getSectionPosition(sWiki, sstart);
            if (position2 != -1) {
                sReturn = sWiki.substring(position2, ilaenge);
            }
        } else if (sstart != null && sstop != null) // In der Mitte
        {
            int position1 = getSectionPosition(sWiki, sstart);
            int position2 = getSectionPosition(sWiki, sstop);

            if (position1 != -1 && position2 != -1) {
                if (position1 <= position2)
                    sReturn = sWiki.substring(position1, position2);
            }

        } else {
            throw new Exception("Fehler in getSubtextFromWikiHtml");
        }

        return sReturn;
    }

    /**
     * Returns the '*' content of the last revision in the array, or an empty string when the page
     * is flagged missing or has no revisions.
     */
    private static String getWikiText(JSONObject JO,
                                      boolean missing) throws JSONException {
        String sRet = "";
        if (!missing) {
            String wikitext;
            JSONArray revisions = JO.getJSONArray("revisions");
            for (int i = 0; i < revisions.length(); i++) {
                if (i > 0)
                    System.out.println("Zuviele Revisions");
                JSONObject revision = (JSONObject) revisions.get(i);
                wikitext = revision.getString("*");
                System.out.println("sWikitext : " + wikitext);
                sRet = wikitext;
            }
        }

        return sRet;
    }

    /**
     * Both ends must match; a fragment that merely contains a root element somewhere inside gets
     * wrapped again.
     */
    public static boolean hasRootElement(String s) {

        return s.startsWith("<root>") && s.endsWith("</root>");

    }

    /**
     * Each regular expression uses lazy '(.*?)' gaps between fixed words, so inline markup and
     * references in the wikitext heading do not prevent a match; parentheses and question marks
     * meant literally are escaped.
     */
    private void init_unloesbarefaelle() {

        hmunloesbareFaelleFuerGettextWithRegex.put("France (De Grasse)<sup><span>[</span>4<span>]</span></sup>",
              "=== France \\((.*?)\\)(.*?)fond Marine(.*?) ===");


        hmunloesbareFaelleFuerGettextWithRegex.put("Alcuin, auteur du <i><span>Capitulaire De Villis</span></i> ?",
                        "==(.*?)Alcuin(.*?), auteur du(.*?)\\? ==");

         hmunloesbareFaelleFuerGettextWithRegex.put("L'\u00c2\u00ab archer de Stonehenge \u00c2\u00bb <i>(Stonehenge Archer<sup><span>(en)</span></sup>)</i>",
                "=====(.*?)L'\u00c2\u00ab archer de Stonehenge \u00c2\u00bb (.*?)Stonehenge Archer(.*?)=====");

        hmunloesbareFaelleFuerGettextWithRegex.put("La premi\u00c3\u00a8re guerre entre diadoques (322-319 av. J.-C.) et la r\u00c3\u00a9gence d'Antipater",
                "===(.*?)La premi\u00c3\u00a8re guerre entre diadoques(.*?)322(.*?)319(.*?)et la r\u00c3\u00a9gence d'Antipater(.*?)===");

    }

    /**
     * Names are lowercased before comparison, so tag case does not matter; the element must match
     * first, and only then are its parent and grandparent checked.
     */
    public static boolean isListElementinList(Element element) {

        boolean isItem = element.getName().toLowerCase().equals("");
        if (!isItem) return  false;
        Element pel = element.getParentElement();
        Element ppel = pel.getParentElement();

        boolean isUlInIt = pel.getName().toLowerCase().equals("");
        boolean isLiInUl = ppel.getName().toLowerCase().equals("");

        return isItem && isUlInIt && isLiInUl;
    }

    /**
     * Order matters: correctLI runs on the raw text, then a regex removal, then correctBR, and
     * finally removeGalleryTags on the result.
     */
    public static String makeXmlConform(final String wikitext) {

                   return removeGalleryTags(correctBR(correctLI(wikitext).replaceAll("", "")));

    }

    /**
     * True when month m occurs in the element's own text and no other month occurs earlier in it.
     * For 'between march and may' with m at march, march is at 8 and may at 18, so the result is
     * true; with m at may it is false. Matching is by substring, and getText covers only the
     * element's direct text, not its descendants.
     */
    public static boolean monthFirstOccurance(Element e,
                                              String[] months,
                                              int m) {
        String sElement = e.getText().toLowerCase(); // todo : Lookahead für Folgeelemente !! Auch in correctheaders muss das passieren !
        boolean ReturnValue = false;
        if (sElement.contains(months[m])) {

            int mindex = -1;

            int iIndexText = -1;

            for (int i = 0; i < months.length; i++) {
                int iIndexTextInsideIf = sElement.indexOf(months[i]);

                if (iIndexTextInsideIf != -1)
                    if (iIndexText == -1 || iIndexTextInsideIf < iIndexText) {
                        iIndexText = iIndexTextInsideIf;
                        mindex = i;
                    }
            }


            ReturnValue = (mindex == m);

        }

        return ReturnValue;
    }


    /**
     * Turns the API's section index into a number; empty or non-numeric values become -1, which
     * getWikiSections uses to drop the section.
     */
    private int parseIndex(String s) {
        int i = -1;
        try {
            if (s.isEmpty())
                s = "-1";
            i = Integer.parseInt(s);
        } catch (Exception e) {
            i = -1;
        }
        return i;
    }

    /**
     * Walks the tree. Elements whose names are not among the checked tags are recursed into. A
     * matching element is not descended further, and when it has exactly two span children, the
     * second span's attribute value is copied onto the first.
     */
    public static void processElement(Element mElement) {

        List<Element> list = mElement.getChildren();
           for (Element el : list) {

            final String elementname = el.getName().toLowerCase();

               if (!(elementname.toLowerCase().equals("")
                    || elementname.toLowerCase().equals("")
                       || el.getName().toLowerCase().equals(""))
                       ) {
                processElement(el);
                continue;
               }


            List<Element> listInside = el.getChildren();
            if (listInside.size() == 2) if (listInside.get(0).getName().toLowerCase().equals("span"))
                if ( listInside.get(1).getName().toLowerCase().equals("span"))
                {

                    String sattrZweitesElement = listInside.get(1).getAttributeValue("");

                    listInside.get(0).setAttribute("", sattrZweitesElement );
                }

        }
    }

    /**
     * Removes from mElement's subtree what belongs to month m (0-based) and reports whether
     * mElement lost all its children, so the caller can remove it too. An element is removed when
     * month m is the first month in its text. If that element is a header tag, following siblings
     * of the checked kind are removed as well, until a different sibling appears. Elements without
     * a month of their own are recursed into. The shared taghierarchy receives each visited
     * element and answers through containsMonth whether a month has been seen.
     */
    public static boolean processElement(Element mElement,
                                         String[] months,
                                         int m,
                                         TagHierarchy taghierarchy) {
        int iskipfollowingelements = 0;
        String[] sHeaderTags = {"", "", ""};
        List<Element> list = mElement.getChildren();
        Iterator<Element> elit = list.iterator();

        boolean deleteinsideNotFound;
        boolean hasChildren = mElement.getChildren().size() > 0;
        while (elit.hasNext()) {

            Element el = elit.next();

            String sName = el.getName().toLowerCase();

            boolean isListElementinList = isListElementinList(el);
            // The element is left out of the hierarchy only when its name matches and it is a list
            // item nested in a list.
            if (    ! sName.equals("") || ! isListElementinList  )
            taghierarchy.setTagHierarchy(el);

            // Nach einer Überschrift mit Monat werden passende Folgeelemente ebenfalls entfernt
            if (iskipfollowingelements != 0) if (el.getName().toLowerCase().equals("")) {
                elit.remove();
            } else iskipfollowingelements = 0;
            // Wenn der Monat gefunden wurde, dann lösche das Objekt und alle folgenen, zwischendurch nur einträge, die keinen Monat enthalten


            if (iskipfollowingelements == 0) {

                boolean bFoundmonthInHierarchy = taghierarchy.containsMonth(months);

                // Only for the first month (m is 0) and only while no month has appeared in the
                // hierarchy. Content before any month heading is then treated as first-month
                // content: filtering out the first month removes it, so it survives only in that
                // month's view.
                boolean isKeinMonatBishergefunden = ((m == 0) && !bFoundmonthInHierarchy);

                boolean isBeliebigesElementOhneMonatnachMonat = (isKeinMonatBishergefunden && el.getName().toLowerCase().equals("") && !isListElementinList);
                boolean isFirstMonthOccurance = monthFirstOccurance(el, months, m);

                // Lösche Absatz, wenn der Monat enthalten ist
                if (isFirstMonthOccurance || isBeliebigesElementOhneMonatnachMonat) {
                    boolean isHeader = false;
                    // Removing through the iterator keeps the live children list consistent during
                    // the walk; removing through the element would break the iteration.
                    elit.remove();
                    for (int j = 0; j < sHeaderTags.length; j++) {
                        String s = sHeaderTags[j];
                        if (el.getName().toLowerCase().equals(s)) {
                            isHeader = true;
                            break;
                        }
                    }
                    // A removed header starts skip mode, so the entries under that month are
                    // removed with it.
                    if (isHeader) iskipfollowingelements = 1;



                } else if  (isBeliebigesElementOhneMonatnachMonat)
                    elit.remove();
                else if (processElement(el, months, m, taghierarchy)) {
                    elit.remove();   // Wenn alle Kinder Elemente gelöscht wurden und kein Monat gefunden wurde, dann lösche
                }

            }



            if (sName.contains("")) System.out.println(el.getValue());


            if (sName.contains("")) System.out.println(el.getValue());



        }

        if (m > 1) taghierarchy.containsMonth( months);

        // Only an element that had children on entry can report true; a leaf never causes its
        // parent's removal through this check.
        deleteinsideNotFound = hasChildren && (mElement.getChildren().size() == 0);

        return deleteinsideNotFound;
    }

    /**
     * Collects matching elements that are not followed by non-matching content. Each match is
     * pushed, and a non-matching element seen next at the same level pops the top of the stack.
     * For children [M1, x, M2, M3], M1 is pushed and then popped by x; M2 and M3 are pushed and
     * stay, so M2 (directly followed by another match) and M3 (the last child) remain for removal.
     * The stack is shared across recursion levels, so a pop takes whatever match was pushed last.
     */
    public static void processElementforH2(Element mElement, Stack<Element> stL) {

        boolean deleteNotFound = false;

        List<Element> list = mElement.getChildren();
        Iterator<Element> elit = list.iterator();

        while (elit.hasNext()) {

            Element el = elit.next();


            if (el.getName().toLowerCase().equals("")) {
                stL.add(el);
                deleteNotFound = true;
            } else if (deleteNotFound) {
                deleteNotFound = false;
                stL.pop();
            }

            processElementforH2(el, stL);


        }

    }

    /**
     * Removes the elements collected by processElementforH2 and serializes the rest, trimming the
     * root tags the same way as correctHeaders. Empty input skips parsing, and any parse error
     * leaves the input unchanged.
     */
    public static String removeEmptyH2(final String xml_html) {

       String sResult = xml_html;

        try {

            if (!sResult.isEmpty()) {

                ByteArrayInputStream in = new ByteArrayInputStream(("" + sResult + "")
                        .getBytes(StandardCharsets.UTF_16.name()));
                SAXBuilder jdomBuilder = new SAXBuilder();
                org.jdom2.Document jdomDocument;

                jdomDocument = jdomBuilder.build(in);

                Element root = jdomDocument.getRootElement();
                Stack<Element> stElement = new Stack<Element>();
                processElementforH2(root, stElement) ;



                // Detaching happens after the walk, so the tree does not change while
                // processElementforH2 iterates over it.
                for (int i=0; i< stElement.size(); i++) {
                    Element el = stElement.get(i);
                    el.detach();

                }


                XMLOutputter xmlOutput = new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true));
                String sOutput = xmlOutput.outputString(root);

                sResult = sOutput.substring(3, sOutput.length() - 4);



            }




        } catch (Exception e) {

            e.printStackTrace();
        }
        return sResult;

    }

    /**
     * Finds each gallery list by its opening text and records the slice from there to five
     * characters past the index of the end marker. Every recorded slice is then removed.
     * Collecting first keeps the scan indexes valid, and replace deletes all identical copies. A
     * gallery starting at index 0 is not found, because the test is '> 0'.
     */
    public static String removeGalleryTags(final String wikitext) {
        String res = wikitext;

        List<String> listmatches = new ArrayList<>();

        boolean docontinue = true;
        int iStart = 0;
        while (docontinue) {

            int istartofgalleryinside = res.indexOf("<ul class=\"gallery mw", iStart);
            if (istartofgalleryinside > 0) {
                int iendofgalleryinside = res.indexOf("", istartofgalleryinside + 1);
                if (iendofgalleryinside > istartofgalleryinside) {
                    iStart = iendofgalleryinside;
                    final String sgallery = res.substring(istartofgalleryinside, iendofgalleryinside + 5);
                    listmatches.add(sgallery);
                } else
                    docontinue = false;
            } else {
                docontinue = false;


            }
        }


        for (String item : listmatches) {
            res = res.replace(item, "");
        }

        return res;

    }

    /**
     * Parses the wrapped text as UTF-8 XML, prunes month monat with a fresh TagHierarchy, and
     * trims the serialized root tags. monat is 1-based and is converted to the 0-based index that
     * processElement and getMonths use. Unlike correctHeaders, parse errors are not caught and
     * propagate to createMonth.
     */
    public static String removeMonth(final String sArticlehtml_input,
                                     int monat,
                                     String lang) throws Exception {
        String ReturnValue;
        // Month names come from the JDK locale data for lang, so they must match the spelling used
        // in the article text.
        Locale locale = new Locale(lang);
        String[] months = getMonths(locale);


        String sWiki = "" + sArticlehtml_input + "";

        ByteArrayInputStream in = new ByteArrayInputStream(sWiki
                .getBytes(StandardCharsets.UTF_8.name()));
        SAXBuilder jdomBuilder = new SAXBuilder();
        org.jdom2.Document jdomDocument;

        jdomDocument = jdomBuilder.build(in);

        Element root = jdomDocument.getRootElement();
        TagHierarchy taghierarchy = new TagHierarchy();


        processElement(root, months, monat - 1, taghierarchy);

        XMLOutputter xmlOutput = new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true));
        ReturnValue = xmlOutput.outputString(root);

        ReturnValue = ReturnValue.substring(3, ReturnValue.length() - 4);

        return ReturnValue;

    }

    /**
     * Deletes a node after first deleting its children depth-first, then also deletes every text
     * node that is a direct child of the same parent. Removing a heading therefore also drops
     * loose text beside it, such as whitespace between siblings.
     */
    public static void removeNode(Node n) {
        if (n != null) {

            //iterate child nodes and invoke removeNode() for each of them
            while (n.hasChildNodes()) {
                removeNode(n.getFirstChild());
            }

            Node nparent = n.getParentNode();
            if (nparent != null) {
                nparent.removeChild(n);

                //look for text nodes in parent and invoke recursive call
                NodeList nparentlist = nparent.getChildNodes();
                if (nparentlist.getLength() > 0) {

                    //copy list to array, because removeChild() changes the original list
                    List<Node> textnodes = new ArrayList<Node>(nparentlist.getLength());
                    for (int i = 0; i < nparentlist.getLength(); i++) {
                        Node item = nparentlist.item(i);
                        if (item.getNodeType() == Node.TEXT_NODE)
                            textnodes.add(item);
                    }

                    for (Node item : textnodes) {
                        removeNode(item);
                    }

                }

            }

        }
    }

    /**
     * Removes every occurrence anywhere in the string, not only at the ends.
     */
    public static String removeRootElement(String s) {

        String s1 = s.replace("<root>","");
        String s2 = s1.replace("</root>","");
        return s2;

    }

    /**
     * Only the first regex match is found, but String.replace then deletes every literal copy of
     * that matched text; with no match the text is returned unchanged.
     */
    private static String removeWithRegex(String sRegex,
                                          String sText) {
        String res = sText;
        String ssearch = sRegex;

        Pattern pattern_ = Pattern.compile(ssearch);
        Matcher matcher = pattern_.matcher(sText);
        if (matcher.find()) {
            String sSectionTitleFromTOC = matcher.group();

            res = sText.replace(sSectionTitleFromTOC, "");
        }
        return res;

    }

    /**
     * Parses the HTML with the DOM parser and removes each sHeaderTag element whose text content,
     * descendants included, contains sContent. It returns the serialized rest without the root
     * wrapper, and parse errors are thrown. For '<h2>Notes</h2><p>x</p>' with 'h2' and 'Notes',
     * the h2 is removed and '<p>x</p>' remains.
     */
    public static String remove_headertags_with_content(String sHtml,
                                                        String sHeaderTag,
                                                        String sContent) throws Exception {


        org.w3c.dom.Document doc;

        List<Node> nodesToBeRemoved = new ArrayList<Node>();

        String sRet = sHtml;

        if (!hasRootElement(sRet)) sRet = addRootElement(sRet);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        doc = db.parse(new ByteArrayInputStream(sRet.getBytes(StandardCharsets.UTF_8.name())));

        NodeList nl = doc.getElementsByTagName(sHeaderTag);

        int length = nl.getLength();
        // Removal waits until after this loop because the NodeList is live; removing inside the
        // loop would shift later items against the cached length.
        for (int i = 0; i < length; i++) {
            Node pNode = nl.item(i);
            if (pNode != null) {
                org.w3c.dom.Element pElement = (org.w3c.dom.Element) nl.item(i);
                final String s = pElement.getTextContent();
                if (s != null) {
                    if (pElement.getTextContent().contains(sContent))
                        nodesToBeRemoved.add(pElement);
                }

            }

        }

        for (Node node : nodesToBeRemoved) {
            removeNode(node);
        }



        String stringFromDoc = getStringFromDoc(doc);

        // Starting at '<root>' drops the declaration the serializer writes in front.
        sRet = stringFromDoc.substring(stringFromDoc.indexOf("<root>"), stringFromDoc.length());

        sRet=removeRootElement(sRet);

        return sRet;

    }

    /**
     * Zero or negative counts give an empty string.
     */
    private static String repeat(String orig,
                                 int residual) {

        if (orig == null) {
            return null;
        }

        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < residual; i++) ret.append(orig);

        return ret.toString();
    }

    /**
     * Every section title from getSections and getWikiSections passes through these replacements
     * before it is stored.
     */
    public static String replacechars(String s) {
        String stemp = s;
        stemp = stemp.replace("", "");
        stemp = stemp.replace("", "");
        stemp = stemp.replace("", "ss");
        stemp = stemp.replace("", "");
        stemp = stemp.replace("", "");
        stemp = stemp.replace("", "");
        stemp = stemp.replace("", "");
        return stemp;
    }

    /**
     * Greedy conversion: for each value from largest to smallest, the method appends its symbol as
     * many times as it fits and keeps the remainder. LinkedHashMap preserves insertion order,
     * which must stay descending for this to work. 1994 takes 1000, 900, 90 and 4 once each; zero
     * or negative numbers give an empty string.
     */
    public static String romanNumerals(int number) {
        LinkedHashMap<String, Integer> roman_numerals = new LinkedHashMap<String, Integer>();
        roman_numerals.put("", 1000);
        roman_numerals.put("", 900);
        roman_numerals.put("", 500);
        roman_numerals.put("", 400);
        roman_numerals.put("", 100);
        roman_numerals.put("", 90);
        roman_numerals.put("", 50);
        roman_numerals.put("", 40);
        roman_numerals.put("", 10);
        roman_numerals.put("", 9);
        roman_numerals.put("", 5);
        roman_numerals.put("", 4);
        roman_numerals.put("", 1);

        String res = "";
        for (Map.Entry<String, Integer> entry : roman_numerals.entrySet()) {
            int matches = number / entry.getValue();
            res += repeat(entry.getKey(), matches);
            number = number % entry.getValue();
        }
        return res;
    }

    /**
     * Splits an article's HTML into WikiContent pieces: the lead plus one piece per located
     * top-level section. Excluded titles, and sections whose heading cannot be found in the HTML,
     * are dropped first. The lead runs from the start to the first kept heading. Each later piece
     * runs from one kept heading to the next and is labelled with the anchor of the heading it
     * starts with; the last piece runs to the end. Empty pieces are skipped without reusing their
     * iSektion number.
     */
    public List<WikiContent> getAllWikitextsHTML(String sWikiid) throws Exception {
        WikiContent WikiContent;

        Wikisection previous = null;
        List<String> listExcludeSections = getExcludeSections();
        List<WikiContent> listWikicontent = new ArrayList<>();

        System.out.println("Hole Sektionen fuer " + sWikiid);

        List<Wikisection> listWikisection = getSections(sWikiid);

        if (listWikisection.size() == 0) System.out.println("ERROR : " + sWikiid + " There are no sections !!!!");


        // The wikitext is fetched only to harvest link targets for replaceLinks; the pieces
        // themselves are cut from the HTML.
        String sWikitext = getArticleWikiTags(sWikiid);
        String sArticlehtml = getArticleHTML(sWikiid);


        // An empty HTML fetch skips everything below and returns an empty list.
        boolean articleNotFound = sArticlehtml.length() == 0;


        if (!articleNotFound) {


            List<Wikisection> listOfSections = new ArrayList<Wikisection>();
            // Kinder herausfiltern
            for (Wikisection wikisection : listWikisection) {
                if (wikisection.getTocLevel() == 1
                        && !listExcludeSections.contains(wikisection.getTitle())) {

                    // Test, ob Position gefunden wird
                    int index = getSectionPosition(sArticlehtml, wikisection);
                    // Probing positions here keeps getSubtextFromWikiHtml from receiving a section
                    // it cannot locate.
                    if (index != -1) listOfSections.add(wikisection);
                }
            }


            // Links aufloesen
            String sArticlehtml1 = replaceLinks(sArticlehtml, getLinks(sWikitext));

            // getSubtextFromWikiHtml looks positions up again in the relinked text, so shifts
            // caused by replaceLinks do not misalign the slices.
            if (listOfSections.size() > 0) {
                int iSektion = 0;
                for (Wikisection sectionaktuell : listOfSections) {

                    // 0 marks the first kept section, whose piece is the lead; every later section
                    // gets 1.
                    int i = (listOfSections.indexOf(sectionaktuell) == 0 ? 0 : 1);


                    WikiContent = new WikiContent();
                    WikiContent.setWikiId(sWikiid);

                    String sTextbetweenSections = null;

                    if (!(i == 1)) {
                        sTextbetweenSections = getSubtextFromWikiHtml(sArticlehtml1, null, sectionaktuell);
                        WikiContent.setSectionText("Einleitung");
                    }

                    else {

                            sTextbetweenSections = getSubtextFromWikiHtml(sArticlehtml1, previous, sectionaktuell);


                            if (!sTextbetweenSections.startsWith("") && !sTextbetweenSections.equals(""))
                                sTextbetweenSections =
                                        "" +
                                                sTextbetweenSections;


                            // The slice starts at the previous heading, so it is labelled with
                            // that section's anchor.
                            WikiContent.setSectionText(previous.getsAnchor());

                    }

                    WikiContent.setWikiText(sTextbetweenSections);
                    WikiContent.setiSektion(iSektion);
                    if (!WikiContent.getWikiText().equals(""))
                        listWikicontent.add(WikiContent);
                    iSektion++;
                    // previous is where the tail piece after the loop starts; it is non-null there
                    // because the list is not empty.
                    previous = sectionaktuell;

                }


                WikiContent = new WikiContent();
                WikiContent.setWikiId(sWikiid);

                WikiContent.setSectionText(previous.getsAnchor());

                String sTextbetweenSections = getSubtextFromWikiHtml(sArticlehtml1, previous, null);


                if (!sTextbetweenSections.startsWith(""))
                    sTextbetweenSections = "" + sTextbetweenSections;


                WikiContent.setWikiText(sTextbetweenSections);
                WikiContent.setiSektion(iSektion);
                if (!WikiContent.getWikiText().equals(""))
                    listWikicontent.add(WikiContent);


            } else {
                // No section could be placed, so the whole relinked HTML becomes the lead.
                WikiContent = new WikiContent();
                WikiContent.setWikiId(sWikiid);
                WikiContent.setSectionText("Einleitung");
                WikiContent.setWikiText(sArticlehtml1);
                WikiContent.setiSektion(0);


                if (!WikiContent.getWikiText().equals(""))
                    listWikicontent.add(WikiContent);

            }

        }
        return listWikicontent;
    }

    /**
     * Builds pieces from raw wikitext instead of HTML: section 0 becomes the lead, followed by one
     * piece per section returned by getSections, labelled with the section title. Titles
     * containing any of the texts below are skipped. iSektion is i + 1, so skipped sections leave
     * gaps in the numbering.
     */
    public List<WikiContent> getArticle(String sWikiid) {


        String sAktuellerWikitext;
        WikiContent WikiContent;

        List<Wikisection> listWikisection = getSections(sWikiid);

        Wikisection wikisectionaktuell = null;

        List<WikiContent> listWikicontent = new ArrayList<WikiContent>();

        // Hole Einleitung
        sAktuellerWikitext = getArticle(sWikiid, 0);

        WikiContent = new WikiContent();
        WikiContent.setWikiText(sAktuellerWikitext);
        WikiContent.setiSektion(0);
        WikiContent.setSectionText("Einleitung");
        WikiContent.setbBlatt(true);
        listWikicontent.add(WikiContent);

        for (int i = 0; i < listWikisection.size(); i++) {
            wikisectionaktuell = listWikisection.get(i);
            final String stitel = wikisectionaktuell.getTitle();

            if (stitel.contains("Einzelnachweise"))
                continue;
            if (stitel.contains("Anmerkungen"))
                continue;
            if (stitel.contains("Einzelnachweise"))
                continue;
            if (stitel.contains("Weblinks"))
                continue;
            if (stitel.contains("Quellen"))
                continue;
            if (stitel.contains("Literatur"))
                continue;
            if (stitel.contains("Siehe auch"))
                continue;
            if (stitel.contains(""))
                continue;
            if (stitel.contains("References"))
                continue;
            if (stitel.contains("External links"))
                continue;
            if (stitel.contains("See also"))
                continue;
            if (stitel.contains("Notes"))
                continue;
            if (stitel.contains("Sources"))
                continue;
            if (stitel.contains("Bibliography"))
                continue;
            if (stitel.contains("References and notes"))
                continue;
            if (stitel.contains("Footnotes"))
                continue;
            if (stitel.contains("Citations"))
                continue;

            // Each section costs a separate API request, so long articles make many round trips.
            sAktuellerWikitext = getArticle(sWikiid, wikisectionaktuell.getSectionNumber());
            WikiContent = new WikiContent();

            WikiContent.setWikiText(sAktuellerWikitext);
            WikiContent.setiSektion(i + 1);
            WikiContent.setSectionText(stitel);
            WikiContent.setbBlatt(wikisectionaktuell.isbBlatt());
            WikiContent.setiLevel(wikisectionaktuell.getLevel());
            WikiContent.setAnchor(wikisectionaktuell.getsAnchor());
            listWikicontent.add(WikiContent);
        }

        return listWikicontent;
    }

    /**
     * Fetches the article as HTML through the extracts query and normalizes it for XML processing.
     * correctLink must run before correctHeaders: an unclosed link element would make the XML
     * parse fail, and correctHeaders would then return the text unfixed. A missing page or a
     * network error leaves the text empty, which correctHeaders and removeEmptyH2 return without
     * parsing.
     */
    public String getArticleHTML(String sWikiid) throws Exception {

        String sReturnValue = "";

        String sWikiid1 = getEncodedWikiid(sWikiid);
        String url = "https://" + sWikiurl + "/w/api.php?action=query&format=json&titles=" + sWikiid1
                + "&prop=extracts&redirects";
        try {
            URL obj;
            JSONObject pages;
            obj = new URL(url);

            pages = getPageAsJson(sWikiid, obj);

                    Iterator<?> keys = pages.keys();

                    int index = 0;
                    while (keys.hasNext()) {
                        index++;
                        if (index > 1)
                            System.out.println("Zuviele Pages");

                        JSONObject page = pages.getJSONObject((String) keys.next());
                        // A missing page is only logged; sReturnValue stays empty.
                        if (page.has("missing")) {
                            System.out.println("Missing : " + sWikiid + " (" + obj + ")");
                        } else {
                            sReturnValue = page.getString("extract");
                        }
                    }

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        }
        sReturnValue = correctLink(sReturnValue);

        sReturnValue = makeXmlConform(sReturnValue);

        sReturnValue = correctHeaders(sReturnValue);

        sReturnValue = removeEmptyH2(sReturnValue);

        return sReturnValue;
    }


    /**
     * Collects wiki links from the wikitext through the pattern's first group. Targets containing
     * ':' (namespaced or interlanguage links) are skipped. 'Paris (city)|Paris' maps 'Paris
     * (city)' to 'Paris', and a plain 'Paris' maps to itself. Text after a second pipe is ignored,
     * and a repeated target keeps the last display text found.
     */
    public HashMap<String, String> getLinks(String sWikitext) {
        Pattern pattern = Pattern
                .compile("");


        Matcher matcher1 = pattern.matcher(sWikitext);
        HashMap<String, String> hmLinks = new HashMap<String, String>();
        while (matcher1.find()) {

            final String sOriglink = matcher1.group(1);
            if (sOriglink.contains(":")) continue;


            String[] split = sOriglink.split("\\|");
            if (split.length == 1) {
                hmLinks.put(sOriglink, sOriglink);

            } else {
                String sVerlinkung = split[0];
                String sAngezeigtertext = split[1];

                hmLinks.put(sVerlinkung, sAngezeigtertext);

            }
        }
        return hmLinks;
    }

    /**
     * Returns month texts at indexes 1 to 12; slot 0 stays null. For the language tested below,
     * the text is built from the year summary pieces with wiki link brackets stripped; otherwise
     * it comes from getArticleHTML. Each month is cut with createMonth and then relinked with
     * links from the page's wikitext. An empty article gives empty strings for every month.
     */
    public String[] getMonthesHtml(String sWikiid) throws Exception {

        String[] sArrayofMonthes = new String[13];

        String sWikitext = getArticleWikiTags(sWikiid);

        String sArticlehtml;

        // für italienisch -> wikitext -> wg links
        if (language.equalsIgnoreCase("")) {
            List<WikiContent> lw = getYearSummaryHTML(sWikiid, sWikiid);
            sArticlehtml = "";
            for (WikiContent wc : lw) {
                final String wikiText = wc.getWikiText();
                String sArticlehtml2 = wikiText.replace("[[", "");
                sArticlehtml2 = sArticlehtml2.replace("]]", "");
                sArticlehtml += sArticlehtml2;
            }
        } else
            sArticlehtml = getArticleHTML(sWikiid);










            final String sArticlehtml1 = correctLink(sArticlehtml);

            // Alle Links über den Wikitext ermitteln

            HashMap<String, String> linkmap = getLinks(sWikitext);


            for (int i = 1; i < 13; i++) {

                if (!sArticlehtml1.isEmpty()) {


                    // createMonth throws if the text cannot be parsed as XML, which aborts the
                    // whole array.
                    String sMonatUndSpaeter = createMonth(sArticlehtml1, language, i);

                    // Verweise durch Links ersetzen
                    sMonatUndSpaeter = replaceLinks(sMonatUndSpaeter, linkmap);

                    sArrayofMonthes[i] = sMonatUndSpaeter;

                } else sArrayofMonthes[i] = "";

            }
        return sArrayofMonthes;
    }

            /**
             * Finds where a section's h2 heading starts in the HTML, or returns -1. Candidates are
             * tried in order: the anchor in double quotes, in single quotes, with quotes written
             * as &quot;, and without commas; then the same four forms of the title. In each,
             * spaces become underscores and bracket entities are decoded. For anchor 'Early life'
             * the first candidate is '"Early_life"', found inside '<h2><span id="Early_life">',
             * and the index of that '<h2' is returned.
             */
            public int getSectionPosition(final String xml_html, Wikisection sektion)  {

                List<String> sSearchStrings = new ArrayList<>();

                String sSectionTitle = sektion.getTitle();
                String sAnchor = sektion.getsAnchor();

                sAnchor = sAnchor.replace("", "");
                sAnchor = sAnchor.replace("", "");
                sAnchor = sAnchor.replace("", "");
                sAnchor = sAnchor.replace("", "");
                sAnchor = sAnchor.replace("&#91;", "[");
                sAnchor = sAnchor.replace("&#93;", "]");

                sSectionTitle = sSectionTitle.replace("", "");
                sSectionTitle = sSectionTitle.replace("", "");
                sSectionTitle = sSectionTitle.replace("", "");
                sSectionTitle = sSectionTitle.replace("", "");
                sSectionTitle = sSectionTitle.replace("&#91;", "[");
                sSectionTitle = sSectionTitle.replace("&#93;", "]");

                sAnchor = sAnchor.replace(" ", "_");
                sSectionTitle = sSectionTitle.replace(" ", "_");

                sSearchStrings.add("\"" + sAnchor + "\"");
                sSearchStrings.add("\'" + sAnchor + "\'");

                sSearchStrings.add("\"" + sAnchor.replace("\"", "&quot;") + "\"");
                sSearchStrings.add("\"" + sAnchor.replace(",", "") + "\"");

                sSearchStrings.add("\"" + sSectionTitle + "\"");
                sSearchStrings.add("\'" + sSectionTitle + "\'");
                sSearchStrings.add("\"" + sSectionTitle.replace("\"", "&quot;") + "\"");
                sSearchStrings.add("\"" + sSectionTitle.replace(",", "") + "\"");


                int iresultatIndex = -1;
                int iposInTOC = -1;

                boolean bFound = false;

                for (int istringindex = 0; istringindex < sSearchStrings.size() && !bFound; istringindex++) {
                    iresultatIndex = -1;
                    boolean bSearch = true;
                    while (bSearch) {
                        // A hit that correctSectionFound rejects continues the search one
                        // character later; only running out of hits moves on to the next
                        // candidate.
                        iresultatIndex = xml_html.indexOf(sSearchStrings.get(istringindex), iresultatIndex + 1); //alle bereiche durchsuchen
                        if (iresultatIndex != -1) {
                            iposInTOC = correctSectionFound(iresultatIndex, xml_html, sAnchor);
                            // weitersuchen, bis der Treffer zu einem Abschnittstitel gehört
                            if (iposInTOC == -1)
                                continue;
                            bFound = true;
                        }
                        bSearch = false;
                    }
                }



                // Prints the entire HTML to standard output when the last candidate tried found
                // nothing.
                if (iresultatIndex == -1) {
                    System.out.println("------------------------------------------");
                    System.out.println(xml_html);
                    System.out.println("------------------------------------------");
                    System.out.println("Index for section not found ! -> " + sAnchor);
                }

                return iposInTOC;
            }

            /**
             * Fetches one section's wikitext with the parse action, building the host from
             * language rather than sWikiurl. A response without parse.wikitext, such as an API
             * error object, gives an empty string, while network and JSON parse errors propagate.
             */
            public String getSectionWikiText(String sWikiid, int i) throws IOException, JSONException {

                JSONObject json = getJsonObject("https://" + language + ".wikipedia.org/w/api.php?action=parse&format=json&page="
                        + URLEncoder.encode(sWikiid, "utf-8") + "&prop=wikitext&redirects&disabletoc=1&section="
                        + i);

                String sResult;
                try {
                    sResult = ((JSONObject) (((JSONObject) json
                            .get("parse")).get("wikitext"))).get("*").toString();
                } catch (Exception e) {
                    sResult = "";
                }
                return sResult;
            }

            /**
             * Lists the page's top-level sections (toclevel 1) from the parse action, with number,
             * title, level and anchor. Network or JSON errors are printed, and whatever was
             * collected so far is returned, possibly an empty list.
             */
            public List<Wikisection> getSections(String sWikiid) {
                Log.i(TAG, "getSections: ");
                Log.i(TAG, "performancetest section fetch" + sWikiid);

                List<Wikisection> listReturnValue = new ArrayList<>();

                String url;
                String sWikiid1;

                sWikiid1 = getEncodedWikiid(sWikiid);

                url = "https://" + sWikiurl + "/w/api.php?action=parse"
                        + "&page=" + sWikiid1
                        + "&prop=sections&redirects"
                        + "&format=json";
                try {

                    URLConnection con;
                    BufferedReader in;
                    URL obj = new URL(url);

                            con = obj.openConnection();
                            // Connect and read limits of 1 and 2 seconds keep a slow API from
                            // blocking; a timeout surfaces as an IOException before any parsing
                            // and ends in an empty list.
                            con.setConnectTimeout(1000);
                            con.setReadTimeout(2000);

                            InputStream is = con.getInputStream(); //reads from the URL

                            in = new BufferedReader(new InputStreamReader(
                                    is, "UTF-8"));
                    String inputLine;
                    String apiresult = "";
                    while ((inputLine = in.readLine()) != null)
                        apiresult += inputLine;

                    try {
                        JSONObject jsonObject = new JSONObject(apiresult);
                        JSONObject parse = (JSONObject) jsonObject.get("parse");
                        JSONArray sections = parse.getJSONArray("sections");

                        for (int i = 0; i < sections.length(); i++) {
                            JSONObject section = sections.getJSONObject(i);
                            String sSections = section.getString("line");

                            sSections = replacechars(sSections);

                            // The API sends level as a string; a non-numeric value throws
                            // NumberFormatException, which neither catch handles.
                            int ilevel = Integer.parseInt(section.getString("level"));
                            int itoclevel = section.getInt("toclevel");
                            int iSectionNumber = section.getInt("index");

                            String sAnchor = section.getString("anchor");

                            if (itoclevel == 1) {
                                Wikisection wikiSection = new Wikisection();
                                wikiSection.setSectionNumber(iSectionNumber);
                                wikiSection.setTitle(sSections);
                                wikiSection.setLevel(ilevel);
                                wikiSection.setbBlatt(true);
                                wikiSection.setsAnchor(sAnchor);
                                wikiSection.setTocLevel(itoclevel);
                                listReturnValue.add(wikiSection);
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }


                } catch (IOException e1) {
                    e1.printStackTrace();

                }

                Log.i(TAG, "performancetest sections fetched" + sWikiid);

                return listReturnValue;
            }

            /**
             * Like getSections, but keeps sections of every TOC level, drops those whose index is
             * not a plain number, and opens the stream without explicit timeouts.
             */
            public List<WikiSection> getWikiSections(String sWikiid) {
                List<WikiSection> listReturnValue = new ArrayList<>();

                String url;
                String sWikiid1;
                BufferedReader in;

                sWikiid1 = getEncodedWikiid(sWikiid);

                url = "https://" + sWikiurl + "/w/api.php?action=parse"
                        + "&page=" + sWikiid1
                        + "&prop=sections&format=json&redirects";
                try {
                    URL obj = new URL(url);
                    in = new BufferedReader(new InputStreamReader(
                            obj.openStream(), "UTF-8"));
                    String inputLine;
                    String apiresult = "";
                    while ((inputLine = in.readLine()) != null)
                        apiresult += inputLine;

                    try {
                        JSONObject jsonObject = new JSONObject(apiresult);
                        JSONObject parse = (JSONObject) jsonObject.get("parse");
                        JSONArray sections = parse.getJSONArray("sections");

                        for (int i = 0; i < sections.length(); i++) {
                            JSONObject section = sections.getJSONObject(i);
                            String sSections = section.getString("line");

                            sSections = replacechars(sSections);

                            int ilevel = Integer.parseInt(section.getString("level"));
                            int iindex = parseIndex(section.getString("index"));
                            int itoclevel = section.getInt("toclevel");
                            String sAnchor = section.getString("anchor");

                            if (iindex != -1) {
                                WikiSection wikiSection = createWikiSection(sWikiid, sSections, ilevel, iindex, itoclevel, sAnchor);
                                listReturnValue.add(wikiSection);
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }


                } catch (IOException e1) {
                    e1.printStackTrace();

                }

                return listReturnValue;
            }

            /**
             * Returns the article's pieces minus the excluded year-summary sections. For the
             * language tested below, it also appends births and deaths sections built from their
             * own pages, when those pages have entries.
             */
            public List<WikiContent> getYearSummaryHTML(String sWikiid, String jahrzakl) throws Exception {

                List<WikiContent> listWikiContent = getAllWikitextsHTML(sWikiid);
                List<WikiContent> listToBeRemoved = new ArrayList<WikiContent>();
                for (WikiContent wc : listWikiContent) {
                    if (getExcludeSectionsYearSummary(language).contains(wc.getSectionText())) {
                        listToBeRemoved.add(wc);
                    }
                }

                // Removal is done in a second pass because removing inside the for-each loop would
                // throw ConcurrentModificationException.
                for (WikiContent wc : listToBeRemoved) {
                    listWikiContent.remove(wc);
                }

                if (language.equals("")) {

                    WikiContent natiItaly = getNatiMortiItaly(jahrzakl, "Nati");
                    WikiContent mortiItaly = getNatiMortiItaly(jahrzakl, "Morti");
                    if (natiItaly != null) listWikiContent.add(natiItaly);
                    if (mortiItaly != null) listWikiContent.add(mortiItaly);

                }

                return listWikiContent;
            }

            /**
             * Turns plain occurrences of link display texts back into wiki links. When target and
             * text are the same, ' Paris ' becomes ' [[Paris]] '. When they differ, as in {'Paris
             * (city)': 'Paris'}, ' Paris ' becomes ' [[Paris (city)|Paris]] ', and an existing
             * '[[Paris]]' is rewritten to the piped form. Because the first replacement requires
             * spaces on both sides, a name at the very start or followed by punctuation is left
             * alone there. HashMap order is unspecified, so when one display text contains another
             * the result can depend on iteration order.
             */
            public String replaceLinks(final String neware_afterMonth,
                                       HashMap<String, String> linkmap) {

                String neware = neware_afterMonth;
                for (Map.Entry<String, String> entry : linkmap.entrySet()) {
                    String sverlinkung = entry.getValue();
                    String sverlinkung1 = entry.getKey();

                    if(sverlinkung.contains("Charles VIII") || sverlinkung1.contains("Charles VIII"))
                        System.out.println("stop !");

                    if (sverlinkung.equals(sverlinkung1)) {
                        final String replace = " " + sverlinkung + " ";
                        neware = neware.replace(replace, " [[" + sverlinkung + "]] ");
                    }
                    else {
                        final String replace = " " + sverlinkung + " ";
                        String res = neware.replace(replace, " [[" + sverlinkung1 + "|" + sverlinkung + "]] ")
                                .replace(" " + sverlinkung + "", " [[" + sverlinkung1 + "|" + sverlinkung + "]] ")
                                .replace("[[" + sverlinkung + "]]", " [[" + sverlinkung1 + "|" + sverlinkung + "]] ");
                        neware = res;
                   }

                }

                // The relinked text goes through makeXmlConform again, so callers get the same
                // normalized form as fetched HTML.
                neware = makeXmlConform(neware);
                return neware;
            }

}
