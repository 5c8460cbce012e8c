package ixmetec.chronicbrowser.textviewer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.DatabaseFunctions;
import ixmetec.chronicbrowser.HistoryData;
import ixmetec.chronicbrowser.SourceType;

/**
 * Turns wiki-style link markup into HTML anchors and image tags, and converts between HTML
 * entities and characters using a fixed table.
 */
public final class HtmlManipulator {

    public static final String IMAGE_ROUNDED_STYLE = "border-radius: 12%;";

    /**
     * Wraps the body in a full HTML page. The font is a file name under the Android asset fonts
     * folder, loaded as the family MyFont.
     */
    public static String addGlobalStyling(String html, String font, String color, String linkColor){
        return "<html>"+
        "<head>" +
        "<style type=\"text/css\">" +
        "@font-face {" +
        "    font-family: MyFont;" +
        "    src: url(\"file:///android_asset/fonts/" + font + "\")" + "}" +
        "body {" +
        "    font-family: MyFont;" +
        "    font-size: medium;" +
        "    color: " + color + ";" +
        "    text-align: justify;}" +
                "a {" +
        "    color:" + linkColor + ";" +
        "    text-decoration:none;}" +
        "</style>" +
        "</head>" +
        "<body>"+html+"</body></html>";
    }

    /**
     * ONLINE sources get "wikipedia:" links; every other source type gets "chronica:" links.
     */
    private static String createLinkHtml(SourceType sType, String clickLabel, String target){
        if (sType == SourceType.ONLINE) {
            return getLinkOnline(clickLabel, target);
        } else {
            return getChronicaLinkTag(clickLabel, target);
        }    }

    public static String escapeHTMLChars(String text) {
        // Collapses "&amp;#" first so double-escaped numeric references decode in one pass. For
        // example, "&amp;#039;" becomes "&#039;" and then "'".
        text = text.replace("&amp;#", "&#");
        return StringEscapeUtils.unescapeHtml4(text);
    }

    /**
     * Links must come in ascending, non-overlapping order. Otherwise substring throws, because
     * start would lie before currentpos. An empty list returns the input unchanged.
     */
    public static String generateLinks(String sInput, SourceType sType) {
        List<TextLink> linksInText = getTextLinks(sInput);
        String linkHtml;
        StringBuffer htmlResult = new StringBuffer();
        int currentpos=0;
        for (int v = 0; v < linksInText.size(); v++) {
            TextLink currentTextLink = linksInText.get(v);
            String clickLabel = currentTextLink.getLinkAnzeige();
            String target = currentTextLink.getLinkValue();
            int start = currentTextLink.getAuschnittanfang();
            int end = currentTextLink.getAusschnittende();
            boolean isLinkValid = currentTextLink.isbChronicaArticelvorhanden();
            linkHtml = "";
            if (isLinkValid) {
                linkHtml = createLinkHtml(sType, clickLabel, target);
            } else {
                // if link is invalid, only the clickLabel is used
                linkHtml = "<b>" + clickLabel + "</b>";
            }
            // we go through the links and replace each link with a real HTML link and remove the trailing [[ and ]]
            htmlResult.append(sInput.substring(currentpos, start));
            htmlResult.append(linkHtml);
            // Jumps two characters past end, skipping the closing ]] of the link.
            currentpos=end+2;

         }
        htmlResult.append(sInput.substring(currentpos));
        return htmlResult.toString();
    }

    public static String generatePicturesAndLinks(String pageText, AppProperties appProps, int picSizeinText) {
        // Uses the app setting to decide whether unknown articles may link online.
        return generatePicturesAndLinks(pageText, appProps, picSizeinText, appProps.isAllowWikipediaLinks());
    }

    public static String generatePicturesAndLinks(String pageText, AppProperties appProps,
                                            int picSizeinText, boolean wikipediaLinksAllowed) {

        // The same link rules as generateLinks apply: the list must be ordered and must not
        // overlap.
        List<TextLink> linksInText = WikiTextFunctions.getLinksFromText(pageText, HistoryData.getIndexEvents());
        String sInput = pageText;
        StringBuffer htmlResult = new StringBuffer();
        int currentpos=0;
        SourceType sType = appProps.getSourceType();

        // Starts true, so the first image floats right. Images without a resolved path do not flip
        // the side.
        boolean bFloatRight=true;
        for (int v = 0; v < linksInText.size(); v++) {
            TextLink currentTextLink = linksInText.get(v);
           String clickLabel = currentTextLink.getLinkAnzeige();
           String uri = currentTextLink.getLinkValue();
            String imagePath = currentTextLink.getImageWikiId();
            int start = currentTextLink.getAuschnittanfang();
            int end = currentTextLink.getAusschnittende();
            boolean isLinkValid = currentTextLink.isbChronicaArticelvorhanden();
            String linkHtml = "";
            boolean bLinkHandled=false;
            // Normalised so the isEmpty checks below cannot fail on null.
            if (imagePath == null) {
                imagePath = "";
            }
            if (isLinkValid) {
                if (imagePath.isEmpty()){  // we have a link without image
                    linkHtml = createLinkHtml(sType, clickLabel, uri);
                    bLinkHandled=true;
                }
            } else {
                // if link is invalid, an online link or only the clickLabel is used
                if (wikipediaLinksAllowed) {
                    // Invalid links use the "wikipedia:" scheme whatever the source type is.
                    linkHtml = getLinkOnline(clickLabel, uri);
                } else {
                    linkHtml = "<b>" + clickLabel + "</b>";
                }
                bLinkHandled=true;
            }
            // we go through the links and replace each link with a real HTML link and remove the trailing [[ and ]]
            if (!bLinkHandled){ // the link proposes that there is a picture.
                String absImagePath = getImagePath(appProps, uri);
                String imageTag="";
                // publish with or without picture
                String mypad = picSizeinText /10 +"px";
                linkHtml=createLinkHtml(sType, clickLabel, uri);
                // If no image path resolves, only the anchor is emitted.
                if (!absImagePath.isEmpty()){
                  // images alternate between floating right and left
                  if (bFloatRight) {
                      // The margin is top 15, right 0, bottom 15, left 15 (for size 150), so the
                      // gap faces the text on the left.
                      imageTag = " style=\"float:right;clear:right;margin:" + mypad + " 0 " + mypad + " " + mypad + ";"+IMAGE_ROUNDED_STYLE+"\"";
                      bFloatRight=false;
                  } else {
                       imageTag = " style=\"float:left;clear:left;margin:" + mypad + " " + mypad + " " + mypad + " 0"+";"+IMAGE_ROUNDED_STYLE+"\"";
                       bFloatRight = true;
                  }
                    String imgtag = "<img width=\""+picSizeinText +"\" height=\"" +
                              picSizeinText + "\"  src=\"" + absImagePath + "\" "+imageTag+">";
                    // The image follows the anchor; it is not inside it.
                    linkHtml += imgtag;
                }
            }
            htmlResult.append(sInput.substring(currentpos, start));
            htmlResult.append(linkHtml);
            currentpos=end+2;
        }
        htmlResult.append(sInput.substring(currentpos));
        return htmlResult.toString();
    }

    /**
     * Links and pictures for the text viewers. Invalid links become bold text, since no handler
     * takes "wikipedia:" links. The picture paths come relative to the images path, which the
     * callers pass as imagesPath and use as the page's base URL.
     */
    public static String generatePictures(String pageText, String imagesPath, int picSizeinText) {
        return generatePicturesAndLinks(pageText, AppProperties.getInstance(), picSizeinText, false);
    }

    /****
     * create the intern HTML link using the "chronica:" scheme
     *
     * @param linkDisplayed     the text displayed for the link
     * @param pageLinkInChronic the link target of the article
     * @return the html anchor tag pointing to "chronica:" plus the link target.
     */
    private static String getChronicaLinkTag(String linkDisplayed,
                                             String pageLinkInChronic) {
        String startOfLink="chronica:";
        return "<a href=\"" + startOfLink + pageLinkInChronic + "\">" + linkDisplayed + "</a>";
    }

    /****
     * builds the img tag for the first picture in the quick text viewer.
     *
     * @param pageText      the image path, empty if there is no picture
     * @param picsizeInText     -Width and - Height of the image
     * @return the code for inserting the html-Tag, or an empty String
     */
    public static String getFirstPictureInQuickTextViewerasHtml(String pageText, int picsizeInText) {
        // pageText must not be null, because equals is called on it.
        if (pageText.equals("")) {
            return "";
        }
        // For size 150 this gives 15px on all four sides.
        String mypad = picsizeInText /10 +"px";
        String imageTag = " style=\"float:left;margin:" + mypad + " " + mypad + " " + mypad + " " + mypad + ";\"";
        return "<img width=\""+picsizeInText +"\" height=\"" +
                        picsizeInText + "\"  src=\"" + pageText + "\" "+imageTag+">";
    }


    /**
     * The first picture of the event or phase wikiid, "" when it has none.
     */
    public static String getFirstPictureInQuickTextViewerasHtml(String wikiid, TextType textType, int picsizeInText) {
        return getFirstPictureInQuickTextViewerasHtml(DatabaseFunctions.getPicturePath(wikiid, textType), picsizeInText);
    }

    public static String getFirstPictureasHtml(String wikiid, TextType textType, int picsizeInText) {
        return getFirstPictureasHtml(DatabaseFunctions.getPicturePath(wikiid, textType), picsizeInText);
    }


    /****
     * builds the img tag for the first picture, scaled by 1.2 and limited to 200.
     *
     * @param pageText      the image path, empty if there is no picture
     * @param picsizeInText     -Width and - Height of the image
     * @return the code for inserting the html-Tag, or an empty String
     */
    public static String getFirstPictureasHtml(String pageText, int picsizeInText) {


        if (!pageText.equals("")) {
            // The cast truncates: 150 gives 180, while 170 gives 204 and is capped to 200.
            int pixValueInPT = (int)(picsizeInText * 1.2);
            if (pixValueInPT>200){
                pixValueInPT = 200;
            }
             return "<img width=\""+ pixValueInPT +"\" height=\"" +
                     pixValueInPT + "\"  src=\"" + pageText + "\" "+ "style=\"float:left;margin:" +
                     "0 5px 0 0;"+IMAGE_ROUNDED_STYLE+"\"" +">";
        } else {
            return "";
        }
    }

    /****
     * resolves the picture path for a link value.
     * @param pageTextWithImageIds the link value
     * @return the proper image path.
     */
    private static String getImagePath(AppProperties appProps, String pageTextWithImageIds) {
        String absImagePath = DatabaseFunctions.getPicturePath(pageTextWithImageIds, TextType.EVENTTEXT);

        // Only ONLINE sources rewrite the path; other source types return it exactly as fetched.
        if ((appProps.getSourceType() == SourceType.ONLINE)){
            // online: strip the images path prefix
            if (!absImagePath.isEmpty()) {
                // Removes every occurrence of the images path, not only a leading one.
                absImagePath = absImagePath.replace(appProps.getImagesPath(),"");
                // a # sign would be read as fragment marker, so it is URL-encoded
                if (absImagePath.contains("#")){
                    // "#" is encoded as "%23" so it stays part of the file name.
                    absImagePath = absImagePath.replace("#", URLEncoder.encode("#"));
                }

            }
        }
        return absImagePath;
    }

    /****
     * create the html link using the "wikipedia:" scheme
     *
     * @param clickLabel     the text displayed for the link
     * @param pageLinkInWiki the name of the article in Wikipedia
     * @return the html anchor tag pointing to "wikipedia:" plus the article name.
     */
    private static String getLinkOnline(String clickLabel, String pageLinkInWiki){
        String Prefix = "wikipedia:";
        return "<a href=\"" + Prefix + pageLinkInWiki + "\">" + clickLabel + "</a>";
    }

    public static String getMetaTag() {
        return "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />";
    }

    public static List<TextLink> getTextLinks(String htmlText) {
        return WikiTextFunctions.getLinksFromText(htmlText, HistoryData.getIndexEvents());
    }

    public static void modifyWikiSections(WikiText myText) {
        modifyWikiSectionNames(myText);
    }

    public static void modifyWikiSectionNames(WikiText myText) {
        for (int i = 0; i < myText.sectionSize(); i++) {
            String sectionName = myText.getWikisections().get(i).getSectionName();
            // The longer "&amp;amp;..." patterns must run before the generic ones below. Otherwise
            // "&amp;amp;ndash;" would become "&ndash;" and never turn into "-".
            String neuName = sectionName.replace("&amp;amp;ndash;", "-")
                    .replace("&amp;amp;mdash;", "-").replace("&amp;#039;", "'")
                    .replace("&amp;quot;", "&quot;").replace("&amp;amp;nbsp;",
                            " ");
            // "&amp;amp;" must be replaced before "&amp;". Doing it the other way round turns
            // "&amp;amp;" into "&amp;" and leaves one level of escaping. Underscores become
            // spaces.
            neuName = neuName.replace("&amp;amp;", "&").replace("&amp;", "&")
                    .replace("_", " ");
            myText.getWikisections().get(i).setSectionName(neuName);
        }
    }

    /**
     * Whitespace-separated triples: entity name, "#" plus the decimal code, and the hex code
     * point. The token count must stay a multiple of three, or the static block throws and the
     * class fails to load.
     */
    private static final String RAW_HTML_ENTITY_TABLE =
            "nbsp   #160 00A0   iexcl  #161 00A1   cent   #162 00A2   pound  #163 00A3" +
                    "   curren #164 00A4   yen    #165 00A5   brvbar #166 00A6   sect   #167 00A7" +
                    "   uml    #168 00A8   copy   #169 00A9   ordf   #170 00AA   laquo  #171 00AB" +
                    "   not    #172 00AC   shy    #173 00AD   reg    #174 00AE   macr   #175 00AF" +
                    "   deg    #176 00B0   plusmn #177 00B1   sup2   #178 00B2   sup3   #179 00B3" +
                    "   acute  #180 00B4   micro  #181 00B5   para   #182 00B6   middot #183 00B7" +
                    "   cedil  #184 00B8   sup1   #185 00B9   ordm   #186 00BA   raquo  #187 00BB" +
                    "   frac14 #188 00BC   frac12 #189 00BD   frac34 #190 00BE   iquest #191 00BF" +
                    "   Agrave #192 00C0   Aacute #193 00C1   Acirc  #194 00C2   Atilde #195 00C3" +
                    "   Auml   #196 00C4   Aring  #197 00C5   AElig  #198 00C6   Ccedil #199 00C7" +
                    "   Egrave #200 00C8   Eacute #201 00C9   Ecirc  #202 00CA   Euml   #203 00CB" +
                    "   Igrave #204 00CC   Iacute #205 00CD   Icirc  #206 00CE   Iuml   #207 00CF" +
                    "   ETH    #208 00D0   Ntilde #209 00D1   Ograve #210 00D2   Oacute #211 00D3" +
                    "   Ocirc  #212 00D4   Otilde #213 00D5   Ouml   #214 00D6   times  #215 00D7" +
                    "   Oslash #216 00D8   Ugrave #217 00D9   Uacute #218 00DA   Ucirc  #219 00DB" +
                    "   Uuml   #220 00DC   Yacute #221 00DD   THORN  #222 00DE   szlig  #223 00DF" +
                    "   agrave #224 00E0   aacute #225 00E1   acirc  #226 00E2   atilde #227 00E3" +
                    "   auml   #228 00E4   aring  #229 00E5   aelig  #230 00E6   ccedil #231 00E7" +
                    "   egrave #232 00E8   eacute #233 00E9   ecirc  #234 00EA   euml   #235 00EB" +
                    "   igrave #236 00EC   iacute #237 00ED   icirc  #238 00EE   iuml   #239 00EF" +
                    "   eth    #240 00F0   ntilde #241 00F1   ograve #242 00F2   oacute #243 00F3" +
                    "   ocirc  #244 00F4   otilde #245 00F5   ouml   #246 00F6   divide #247 00F7" +
                    "   oslash #248 00F8   ugrave #249 00F9   uacute #250 00FA   ucirc  #251 00FB" +
                    "   uuml   #252 00FC   yacute #253 00FD   thorn  #254 00FE   yuml   #255 00FF" +
                    "   fnof     #402 0192   Alpha    #913 0391   Beta     #914 0392   Gamma    #915 0393" +
                    "   Delta    #916 0394   Epsilon  #917 0395   Zeta     #918 0396   Eta      #919 0397" +
                    "   Theta    #920 0398   Iota     #921 0399   Kappa    #922 039A   Lambda   #923 039B" +
                    "   Mu       #924 039C   Nu       #925 039D   Xi       #926 039E   Omicron  #927 039F" +
                    "   Pi       #928 03A0   Rho      #929 03A1   Sigma    #931 03A3   Tau      #932 03A4" +
                    "   Upsilon  #933 03A5   Phi      #934 03A6   Chi      #935 03A7   Psi      #936 03A8" +
                    "   Omega    #937 03A9   alpha    #945 03B1   beta     #946 03B2   gamma    #947 03B3" +
                    "   delta    #948 03B4   epsilon  #949 03B5   zeta     #950 03B6   eta      #951 03B7" +
                    "   theta    #952 03B8   iota     #953 03B9   kappa    #954 03BA   lambda   #955 03BB" +
                    "   mu       #956 03BC   nu       #957 03BD   xi       #958 03BE   omicron  #959 03BF" +
                    "   pi       #960 03C0   rho      #961 03C1   sigmaf   #962 03C2   sigma    #963 03C3" +
                    "   tau      #964 03C4   upsilon  #965 03C5   phi      #966 03C6   chi      #967 03C7" +
                    "   psi      #968 03C8   omega    #969 03C9   thetasym #977 03D1   upsih    #978 03D2" +
                    "   piv      #982 03D6   bull     #8226 2022  hellip   #8230 2026  prime    #8242 2032" +
                    "   Prime    #8243 2033  oline    #8254 203E  frasl    #8260 2044  weierp   #8472 2118" +
                    "   image    #8465 2111  real     #8476 211C  trade    #8482 2122  alefsym  #8501 2135" +
                    "   larr     #8592 2190  uarr     #8593 2191  rarr     #8594 2192  darr     #8595 2193" +
                    "   harr     #8596 2194  crarr    #8629 21B5  lArr     #8656 21D0  uArr     #8657 21D1" +
                    "   rArr     #8658 21D2  dArr     #8659 21D3  hArr     #8660 21D4  forall   #8704 2200" +
                    "   part     #8706 2202  exist    #8707 2203  empty    #8709 2205  nabla    #8711 2207" +
                    "   isin     #8712 2208  notin    #8713 2209  ni       #8715 220B  prod     #8719 220F" +
                    "   sum      #8721 2211  minus    #8722 2212  lowast   #8727 2217  radic    #8730 221A" +
                    "   prop     #8733 221D  infin    #8734 221E  ang      #8736 2220  and      #8743 2227" +
                    "   or       #8744 2228  cap      #8745 2229  cup      #8746 222A  int      #8747 222B" +
                    "   there4   #8756 2234  sim      #8764 223C  cong     #8773 2245  asymp    #8776 2248" +
                    "   ne       #8800 2260  equiv    #8801 2261  le       #8804 2264  ge       #8805 2265" +
                    "   sub      #8834 2282  sup      #8835 2283  nsub     #8836 2284  sube     #8838 2286" +
                    "   supe     #8839 2287  oplus    #8853 2295  otimes   #8855 2297  perp     #8869 22A5" +
                    "   sdot     #8901 22C5  lceil    #8968 2308  rceil    #8969 2309  lfloor   #8970 230A" +
                    "   rfloor   #8971 230B  lang     #9001 2329  rang     #9002 232A  loz      #9674 25CA" +
                    "   spades   #9824 2660  clubs    #9827 2663  hearts   #9829 2665  diams    #9830 2666" +
                    "   quot    #34   0022  amp     #38   0026  lt      #60   003C  gt      #62   003E" +
                    "   OElig   #338  0152  oelig   #339  0153  Scaron  #352  0160  Yuml    #376  0178" +
                    "   circ    #710  02C6  tilde   #732  02DC  ensp    #8194 2002  emsp    #8195 2003" +
                    "   thinsp  #8201 2009  zwnj    #8204 200C  zwj     #8205 200D  lrm     #8206 200E" +
                    "   rlm     #8207 200F  ndash   #8211 2013  mdash   #8212 2014  lsquo   #8216 2018" +
                    "   rsquo   #8217 2019  sbquo   #8218 201A  ldquo   #8220 201C  rdquo   #8221 201D" +
                    "   bdquo   #8222 201E  dagger  #8224 2020  Dagger  #8225 2021  permil  #8240 2030" +
                    "   lsaquo  #8249 2039  rsaquo  #8250 203A  euro    #8364 20AC";

    private static final int RAW_HTML_ENTITY_TABLE_HASHCODE = -301953893;

    /**
     * These maps must be declared before the static block, which fills them in textual order.
     */
    private static final Map<String, Character> HTML_ENTITY_TO_UNICODE_MAP =
            new HashMap<String, Character>();

    private static final Map<Character, String> UNICODE_TO_HTML_ENTITY_MAP =
            new HashMap<Character, String>();

    // each entry of the table is: entity name, numeric reference, hex code point
    static {
        // Possessive whitespace split; any amount of padding between tokens is allowed.
        final String[] entityArray = RAW_HTML_ENTITY_TABLE.split("[\\s]++");
        for (int idx = 0; idx < entityArray.length; idx += 3) {
            // Every code point in the table fits in one char, so the cast loses nothing.
            final char entityChar = (char) Integer.parseInt(entityArray[idx + 2], 16);

            HTML_ENTITY_TO_UNICODE_MAP.put(entityArray[idx + 0], entityChar);
            // The numeric form is stored with its "#", so "&#160;" resolves the same way as
            // "&nbsp;". Hex references such as "&#xA0;" are not keys.
            HTML_ENTITY_TO_UNICODE_MAP.put(entityArray[idx + 1], entityChar);

            // Only the name is kept for reverse lookup, so quoteHtml always emits named entities.
            UNICODE_TO_HTML_ENTITY_MAP.put(entityChar, entityArray[idx]);
        }
    }

    /**
     * Replaces every character found in the table with its named entity, including '&', '<', '>'
     * and '"'. For example, "a<b" becomes "a&lt;b". All other characters pass through unchanged.
     */
    public static String quoteHtml(final String plainText) {
        final StringBuilder htmlBuffer = new StringBuilder();

        for (final char chr : plainText.toCharArray()) {
            final String entityCode = UNICODE_TO_HTML_ENTITY_MAP.get(chr);

            if (entityCode == null) {
                htmlBuffer.append(chr);
            }
            else {
                htmlBuffer.append('&').append(entityCode).append(';');
            }
        }

        return htmlBuffer.toString();
    }

    /**
     * A single pass with no re-scanning: "&amp;lt;" becomes "&lt;", not "<". Unknown entities and
     * an '&' without a later ';' are kept verbatim.
     */
    public static String replaceHtmlEntities(final String htmlText) {
        final StringBuilder plainTextBuffer = new StringBuilder();

        final int textLength = htmlText.length();
        for (int idx = 0; idx < textLength; idx++) {
            final char chr = htmlText.charAt(idx);

            if (chr == '&') {
                // Takes the next ';' anywhere after the '&', however far away it is. If the text
                // between them is not a known entity, only the '&' is copied and scanning resumes
                // at the next character.
                final int semiColonIdx = htmlText.indexOf(';', idx);
                if (semiColonIdx >= 0) {
                    final String entityCode = htmlText.substring(idx + 1, semiColonIdx);

                    final Character entityChar = HTML_ENTITY_TO_UNICODE_MAP.get(entityCode);
                    if (entityChar != null) {
                        plainTextBuffer.append(entityChar);
                        // The loop increment then moves past the ';'.
                        idx = semiColonIdx;
                        continue;
                    }
                }
            }

            plainTextBuffer.append(chr);
        }

        return plainTextBuffer.toString();
    }
}
