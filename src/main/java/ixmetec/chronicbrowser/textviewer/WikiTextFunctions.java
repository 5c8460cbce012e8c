/*
 * Turns raw wiki markup into HTML for the text viewer through string-rewriting pipelines chosen by
 * language: fixed sequences of removals and replacements for German, Spanish and English, and for
 * other languages a sequence driven by the entries of a WikiTemplates table. modifyWikiText and
 * correctMonthes are the entry points, and each pipeline chains the static helpers in a set order:
 * tables, templates, media and reference markup go first, then headings, list bullets and bold
 * markup are converted, and modifyWikiTextForAllPost runs at the end. The helpers search with
 * indexOf loops and either balance nested openers and closers (removeText2, removeUmklammerung,
 * getEnd) or stop at the first closer (removeText, ersetze, the date converters). getLinksFromText
 * extracts "[[...]]" links into TextLink objects, optionally tagged from an Event index. No state
 * is shared between calls; every method works on the strings passed in and returns new ones.
 */
package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.database.sqlite.SQLiteDatabase;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.DatabaseFunctions;
import ixmetec.chronicbrowser.Event;

/**
 * Holds no fields besides two constants. The static methods take strings and return new ones, and
 * the instance methods only read the WikiText they are given, so calls can be made in any order.
 */
public class WikiTextFunctions {

    /**
     * Tag names equal to the literals replaceHeaders writes: "H3" for headings of three or more
     * "=" and "H2" for two.
     */
    public static final String HEADERSMALLTAG = "H3";
    public static final String HEADERTAG = "H2";


    /**
     * Replaces every block that starts with sBegin and ends at the next "}}" with the text right
     * after sBegin, up to the first "|" inside the block or up to "}}" if there is none. For
     * sBegin "{{nihongo|" the block "{{nihongo|Tokyo|x}}" becomes "Tokyo". Because String.replace
     * is used, identical blocks elsewhere go in the same pass. The loop ends once sBegin, or a
     * closing "}}" after it, is missing. Any exception also ends it, and the text as converted so
     * far is returned.
     */
    private static String EinWort_aus_geschweifter_Klammer(String sText, String sBegin) {
        boolean bGefunden = true;
        try {
            while (bGefunden) {
                int ibeginn = sText.indexOf(sBegin);
                int ienende = sText.indexOf("}}", ibeginn + sBegin.length());
                int ivoncheck = sText.indexOf("|", ibeginn + sBegin.length());
                // das Wort endet am ersten "|" innerhalb der Klammer, sonst an "}}"
                if (ivoncheck <= 0 || ivoncheck >= ienende) ivoncheck = ienende;
                // A missing start gives ibeginn -1. A missing "}}" makes ienende -1, which forces
                // ivoncheck to -1 above, so both cases end the loop here.
                if (ibeginn < 0 || ivoncheck < 0) {
                    bGefunden = false;
                } else {
                    String s = sText.substring(ibeginn + sBegin.length(), ivoncheck);
                    // sorig1 spans the whole block including both closing braces, so the
                    // replacement leaves no brace behind.
                    String sorig1 = sText.substring(ibeginn, ienende + 2);
                    sText = sText.replace(sorig1, s);
                }
            }
        } catch (Exception e) {

        }
        return sText;
    }


    /**
     * Strips every remaining "{{" and "}}" without looking at pairing. The Spanish and English
     * pipelines call it at the end, so unmatched braces left by the nested removals do not reach
     * the output.
     */
    private static String bastelkorrekturenPost(String sInput) {
        return sInput.replace("}}", "").replace("{{", "");
    }

    /**
     * Applies a fixed repair for one German article, section "0": each "{|{|" becomes "{|", so
     * removeText2 later counts one table opener instead of two and a single "|}" closes the table.
     * Every other input is returned unchanged.
     */
    private static String bastelkorrekturenPre(String sStartArtikel, String sInput, String sSectionID, String sAppLanguage) {
        if (sAppLanguage.equalsIgnoreCase("de") &&
                sStartArtikel.equalsIgnoreCase("Völkerbund") &&
                sSectionID.equalsIgnoreCase("0")) {
            sInput = sInput.replace("{|{|", "{|");
        }
        return sInput;
    }

    /**
     * Replaces each "{{" + languagetag ... "}}" block with its third "|"-separated field. With
     * languagetag "lang", "{{lang|de|Haus}}" yields the tokens lang, de and Haus, so the block
     * becomes "Haus". Fields after the third are dropped. The tag is matched as a prefix, so
     * longer template names that start with it are handled the same way.
     */
    private static String behandle_sprachverweise(String input, String languagetag) {
        String sSuchstring = "{{" + languagetag;
        boolean berledigt = false;
        while (!berledigt) {
            try {
                int iStart = input.indexOf(sSuchstring);
                int iEnde = input.indexOf("}}", iStart + sSuchstring.length());
                if (iStart >= 0 && iEnde >= 0) {
                    // sStart is the block without its braces. sRemoveVorne is the whole block, and
                    // it is what gets replaced, here and at any identical copy.
                    String sStart = input.substring(iStart + 2, iEnde);
                    String sRemoveVorne = input.substring(iStart, iEnde + 2);
                    StringTokenizer st = new StringTokenizer(sStart, "|");
                    // A block with fewer than three non-empty fields throws NoSuchElementException
                    // here, and the catch ends the loop, leaving that block and all later ones
                    // untouched. StringTokenizer skips empty fields, so "{{lang||x}}" has only
                    // two.
                    st.nextToken(); // entfernt lang
                    st.nextToken(); // entfernt de
                    String sRemoveHinten = st.nextToken();
                    input = input.replace(sRemoveVorne, sRemoveHinten);
                } else
                    berledigt = true;
            } catch (Exception e) {
                berledigt = true;
            }
        }

        return input;
    }

    /**
     * Works like behandle_sprachverweise, but keeps the second field and puts in front of it
     * whatever remains of the first field once languagetag is removed from it. With languagetag
     * "lang", "{{lang-en|word}}" gives first field "lang-en", remainder "-en" and result "-en
     * word", while "{{lang|word}}" gives just "word". A block with fewer than two fields ends the
     * loop through the catch.
     */
    private static String behandle_sprachverweise_fr(String input, String languagetag) {
        String sSuchstring = "{{" + languagetag;
        boolean berledigt = false;
        while (!berledigt) {
            try {
                int iStart = input.indexOf(sSuchstring);
                int iEnde = input.indexOf("}}", iStart + sSuchstring.length());
                if (iStart >= 0 && iEnde >= 0) {
                    String sStart = input.substring(iStart + 2, iEnde);
                    String sRemoveVorne = input.substring(iStart, iEnde + 2);
                    StringTokenizer st = new StringTokenizer(sStart, "|");
                    String sEnglisch = st.nextToken(); // Vorlagenname samt Sprachkürzel
                    String sDeutsch = st.nextToken();
                    // String.replace removes every occurrence of languagetag inside the first
                    // field, not only the leading one.
                    String sSprachtag = sEnglisch.replace(languagetag, "");
                    if (sSprachtag.length() > 0)
                        sDeutsch = sSprachtag + " " + sDeutsch;
                    input = input.replace(sRemoveVorne, sDeutsch);
                } else
                    berledigt = true;
            } catch (Exception e) {
                berledigt = true;
            }
        }

        return input;
    }

    /**
     * Only the opening tag is removed, both in its literal form and in the "&amp;lt;" form; the
     * closing tag stays.
     */
    private static String clearTagWithValue(String sInput, String sTag) {
        sInput = sInput.replace("&amp;lt;" + sTag + "&amp;gt;", "");
        sInput = sInput.replace("<" + sTag + ">", "");

        return sInput;
    }

    /**
     * Turns each "{{" + pattern ... "}}" date template into plain text built from the first three
     * parameters after the template name. A numeric first field gets a trailing dot, a numeric
     * second field also gets a dot, a non-numeric second field is padded with spaces, and the
     * third is appended as it is. So "{{d|12|3|1999}}" becomes "12.3.1999" and
     * "{{d|12|March|1999}}" becomes "12 March 1999". The loop only goes on while a match starts
     * after position 0, so a template at the very start of the text stops it.
     */
    public static String convert_dates(String input, String pattern) {
        String s = "{{" + pattern;

        boolean berledigt = false;
        while (!berledigt) {
            int ibeginn = input.indexOf(s);
            if (ibeginn > 0) {
                // The "}}" search starts at the match itself, so the first closing pair after it
                // ends the template; nested templates are not counted.
                int iende = input.indexOf("}}", ibeginn);
                if (iende > 0) {
                    String sorig1 = input.substring(ibeginn, iende + 2);
                    String tt = "", jjjj = "", jj = "";
                    String sx = "";
                    sx = sorig1.replace("{{", "").replace("}}", "");
                    // StringTokenizer drops empty fields, so when a parameter is blank the later
                    // ones shift one place to the left.
                    StringTokenizer st = new StringTokenizer(sx, "|");
                    if (st.hasMoreTokens())
                        st.nextToken(); // Vorlagenname
                    if (st.hasMoreTokens())
                        tt = st.nextToken();
                    if (st.hasMoreTokens())
                        jjjj = st.nextToken();
                    if (st.hasMoreTokens())
                        jj = st.nextToken();
                    String sErsatz = "";
                    // The else belongs to the inner if: a non-empty, non-numeric first field is
                    // appended without a dot.
                    if (!tt.equals(""))
                        if (isNumeric(tt))
                            sErsatz = tt + ".";
                        else
                            sErsatz += tt;
                    if (!jjjj.equals("")) {
                        if (isNumeric(jjjj))
                            sErsatz += jjjj + ".";
                        else
                            sErsatz += " " + jjjj + " ";
                    }
                    if (!jj.equals(""))
                        sErsatz += jj;

                    input = input.replace(sorig1, sErsatz);
                } else
                    berledigt = true;

            } else
                berledigt = true;
        }


        return input;
    }

    /**
     * Replaces every "{{" + sSuche ... "}}" block, from the opening braces to the first "}}" after
     * the name, with the fixed text sErsatz. The first "}}" closes the block even if an inner
     * template opened before it. The loop repeats until no block with a closing "}}" is left.
     * Exceptions are swallowed and the text converted so far is returned.
     */
    private static String ersetze(String input, String sSuche, String sErsatz) {

        boolean berledigt = false;
        String sSuchstring = "{{" + sSuche;
        try {
            while (!berledigt) {
                int iStart = input.indexOf(sSuchstring);
                int iEnde = input.indexOf("}}", iStart + sSuchstring.length());
                if (iStart >= 0 && iEnde >= 0) {
                    // Putting the braces back around the inner text gives the same string as the
                    // span from iStart through the closing pair, and String.replace then removes
                    // every identical copy.
                    String sStart = "{{" + input.substring(iStart + 2, iEnde) + "}}";
                    input = input.replace(sStart, sErsatz);
                } else
                    berledigt = true;
            }
        } catch (Exception e) {
        }
        return input;
    }

    /**
     * Wraps the first letter or digit, or one of the listed special characters, found within the
     * first 40 characters in "<big><big><b>...</b></big></big>". It changes no letter case.
     * Summaries, text starting with "<h", text of two characters or fewer and text starting with
     * "<" come back unchanged. For "  Berlin" the two spaces are skipped and the result is "
     * <big><big><b>B</b></big></big>erlin".
     */
    private static String firstCharacterUpperCase(boolean isSummary, String sinput) {
        String ret = sinput;
        if (isSummary == true || sinput.startsWith("<h"))
            return ret;
        int ibeginn = 0;
        if (ret.indexOf("<h2>") == 0)
            ibeginn = ret.indexOf("</h2>") + 5;// Länge von "</h2>"
        if (ibeginn == -1)
            ibeginn = 0;
        int anzahlmaxzeichen = 40;
        if (ibeginn + 1 < ret.length() - 1 && !ret.substring(ibeginn, ibeginn + 1).equals("<")) {
            boolean bneu = true;
            int iversatz = 0;

            // iversatz counts the characters skipped before the match, so ibeginn + iversatz
            // equals i and the prefix is copied unchanged. After the first match bneu stays false
            // and the remaining iterations do nothing. The last character of the text is never
            // tested.
            for (int i = ibeginn; i < ibeginn + anzahlmaxzeichen; i++) {
                if (bneu)
                    if (i < ret.length() - 1)
                        if (ret.substring(i, i + 1).matches("[a-zA-Z]") || ret.substring(i, i + 1).matches("[0-9]")
                                || ret.substring(i, i + 1).equals("?") || ret.substring(i, i + 1).equals("?")
                                || ret.substring(i, i + 1).equals("?")) {
                            bneu = false;
                            String s1 = ret.substring(0, ibeginn + iversatz) +
                                    "<big><big><b>" + ret.substring(i, i + 1) + "</b></big></big>" +
                                    ret.substring(i + 1, ret.length());
                            ret = s1;
                        } else
                            iversatz++;
            }
        }
        return ret;
    }

    /**
     * Finds where a block whose opener lies just before ivon ends, counting nested sBegin/sEnd
     * pairs. It returns the index of the last character of the matching sEnd, or -1 if the text
     * runs out first. For "{{a{{b}}c}}" with ivon 2, the inner "{{" at 3 raises the open count to
     * 2, the "}}" at 6 and at 9 raise the close count to 1 and then 2, and the result is 10, the
     * final brace. Callers pass the position right after the opener they found.
     */
    public static int getEnd(String sBegin, String sEnd, String sSuchin, int ivon) {
        boolean bgefunden = true;
        // die öffnende Klammer vor ivon ist bereits mitgezählt
        int ianzahlbegin = 1, ianzahlend = 0, ibeginn1 = 0;
        int iendergebnis = -1; // impliziert Fehler
        while (bgefunden) {
            ibeginn1 = sSuchin.indexOf(sBegin, ivon);
            int i2 = sSuchin.indexOf(sEnd, ivon);
            // At each step the nearer of the next opener and the next closer is consumed, and the
            // search continues right after it.
            if (ibeginn1 != -1 || i2 != -1) {
                if (ibeginn1 != -1 && i2 != -1) {
                    if (ibeginn1 < i2) {
                        ianzahlbegin++;
                        ivon = ibeginn1 + sBegin.length();
                    } else if (i2 < ibeginn1) {
                        ianzahlend++;
                        ivon = i2 + sEnd.length();
                        if (ianzahlend == ianzahlbegin) {
                            bgefunden = false;
                            iendergebnis = ivon - 1;
                        }
                    }
                } else if (ibeginn1 != -1) { // nur beginn
                    ianzahlbegin++;
                    ivon = ibeginn1 + sBegin.length();
                } else { // nur ende
                    ianzahlend++;
                    ivon = i2 + sEnd.length();
                    if (ianzahlend == ianzahlbegin) {
                        bgefunden = false;
                        iendergebnis = ivon - 1;
                    }
                }
            } else
                bgefunden = false;

        }
        return iendergebnis;
    }


    /**
     * Returns the index of the ">" that closes a tag whose name ended before ivon. That is either
     * a self-closing "/>" or the matching "</sTag>", whichever comes first, or -1 if neither is
     * found. For "<ref name=x/>" with ivon 4 the result is 12. For "<ref>a</ref>" with ivon 4 it
     * is 11, the ">" of "</ref>". Nested tags of the same name are not counted.
     */
    private static int getEndTag(String sTag, String sSuchin, int ivon) {
        int iendergebnis = -1; // impliziert Fehler

        String sEnd = "</" + sTag + ">";
        int iendeBeendendeTag = sSuchin.indexOf(sEnd, ivon);
        String sStandaloneTag = "";
        int iendeStandalone = sSuchin.indexOf("/>", ivon);
        int iendeSchliessenderTag = sSuchin.indexOf("<", ivon);
        // "/>" gehört nur zu diesem Tag, wenn kein anderes Tag davor beginnt
        if (iendeSchliessenderTag != -1 && iendeSchliessenderTag < iendeStandalone)
            iendeStandalone = -1;
        // If only "/>" counts, the tag is self-closing. If both are found, the earlier one wins.
        // If neither is found, the result stays -1.
        if (iendeStandalone != -1 && iendeBeendendeTag == -1) {
            sStandaloneTag = "/>";
            iendergebnis = iendeStandalone;
        } else if (iendeStandalone != -1 && iendeBeendendeTag != -1) {
            if (iendeStandalone < iendeBeendendeTag) {
                sStandaloneTag = "/>";
                iendergebnis = iendeStandalone;
            } else {
                sStandaloneTag = sEnd;
                iendergebnis = iendeBeendendeTag;
            }
        } else if (iendeStandalone == -1 && iendeBeendendeTag != -1) {
            sStandaloneTag = sEnd;
            iendergebnis = iendeBeendendeTag;
        }

        // Moves the result from the start of the chosen terminator to its last character, as
        // getEnd does, so callers can resume at result + 1.
        if (!sStandaloneTag.equals(""))
            iendergebnis = iendergebnis + sStandaloneTag.length() - 1;

        return iendergebnis;
    }

    /**
     * Asks the WikiText for its selected section and returns that section's formatted text; both
     * public getHtml methods return this.
     */
    private String getHtml(WikiText wikitext) {
        WikiSection section = wikitext.getSection(wikitext.getSelectedSectionIndex());
        return section.getFormattedText();
    }

    /**
     * Collects every "[[...]]" pair as a TextLink, scanning left to right and resuming at each
     * closing "]]". The inner text is split at the first "|" into target (before) and shown text
     * (after). When there is no "|" past position 0 the first "/" is used instead, and without
     * either both parts are the whole inner text. "[[Berlin|the city]]" gives target "Berlin" and
     * shown text "the city", and "[[Rome]]" gives "Rome" for both. The stored start and end are
     * the indexes of "[[" and of "]]" in sText.
     */
    public static List<TextLink> getLinksFromText(String sText) {
        List<TextLink> alLinks = new ArrayList<TextLink>();
        boolean ikeinproblem = true;

        int itemp = 0, ianfang;
        while (ikeinproblem) {
            ianfang = sText.indexOf("[[", itemp);
            int iende = sText.indexOf("]]", ianfang);
            // When no "[[" is left, ianfang is -1 and this check ends the loop even if a stray
            // "]]" was found from position 0.
            if (ianfang < iende && ianfang != -1 && iende != -1) {
                String s = sText.substring(ianfang + 2, iende);

                String ss = s.replace("</", "");
                String shinterwert = "";
                String svorderwert = "";
                // ss drops "</" before the test, so a "/" that only belongs to a closing HTML tag
                // does not by itself trigger the split.
                if (ss.contains("|") || ss.contains("/")) {
                    int ivorher = s.indexOf("|");
                    if (ivorher <= 0)
                        ivorher = s.indexOf("/");

                    svorderwert = s.substring(0, ivorher);
                    shinterwert = s.substring(ivorher + 1, s.length());

                } else {
                    svorderwert = s;
                    shinterwert = svorderwert;
                }
                TextLink tl = new TextLink();

                tl.setLinkAnzeige(shinterwert);
                tl.setLinkValue(svorderwert);

                tl.setAusschnitt(s);
                tl.setAuschnittanfang(ianfang);
                tl.setAusschnittende(iende);
                alLinks.add(tl);

                itemp = iende;
            } else
                ikeinproblem = false;
        }

        return alLinks;
    }

    /**
     * Extracts links the same way as the one-argument overload, then checks each link against
     * locationIndex. A target containing the fixed marker string tested first gets image id
     * "unknown". Otherwise the shown text is looked up before the target, and a hit on the shown
     * text also replaces the target with it. Any hit copies the Event's wiki id as image id and
     * sets the article flag. Links without a hit are added without either value being set.
     */
    static List<TextLink> getLinksFromText(String sText, Map<String, Event> locationIndex) {
        List<TextLink> alLinks = new ArrayList<TextLink>();
        boolean ikeinproblem = true;

        int itemp = 0, ianfang;
        while (ikeinproblem) {
            ianfang = sText.indexOf("[[", itemp);
            int iende = sText.indexOf("]]", ianfang);
            if (ianfang < iende && ianfang != -1 && iende != -1) {
                String s = sText.substring(ianfang + 2, iende);

                String ss = s.replace("</", "");
                String shinterwert = "";
                String svorderwert = "";
                if (ss.contains("|") || ss.contains("/")) {
                    int ivorher = s.indexOf("|");
                    if (ivorher <= 0)
                        ivorher = s.indexOf("/");

                    svorderwert = s.substring(0, ivorher);
                    shinterwert = s.substring(ivorher + 1);

                } else {
                    svorderwert = s;
                    shinterwert = svorderwert;
                }
                TextLink tl = new TextLink();

                tl.setLinkAnzeige(shinterwert);
                tl.setLinkValue(svorderwert);

                tl.setAusschnitt(s);
                tl.setAuschnittanfang(ianfang);
                tl.setAusschnittende(iende);


                {
                    // Tested first, so a marked link never reaches the index lookups below.
                    if (tl.getLinkValue().contains("?????")) {
                        tl.setImageWikiId("unknown");
                        tl.setbChronicaArticelvorhanden(true);
                    } else if (locationIndex.containsKey(tl.getLinkAnzeige())) {
                        tl.setImageWikiId(locationIndex.get(tl.getLinkAnzeige()).getWikiId());
                        tl.setLinkValue(tl.getLinkAnzeige());
                        tl.setbChronicaArticelvorhanden(true);
                    } else if (locationIndex.containsKey(tl.getLinkValue())) {
                        tl.setImageWikiId(locationIndex.get(tl.getLinkValue()).getWikiId());
                        tl.setbChronicaArticelvorhanden(true);
                    }
                }

                alLinks.add(tl);

                itemp = iende;
            } else
                ikeinproblem = false;
        }

        return alLinks;
    }

    /**
     * Returns the index of the next sBegin at or after ivon that should be handled, or -1. An
     * occurrence followed by an entry of alForceDelete is returned at once, and this test comes
     * before the exception test, so a name in both lists counts as delete. An occurrence followed
     * by an entry of alException is skipped and the search resumes after it, and any other
     * occurrence is returned. With sBegin "{{" and alException ["Zitat"], "{{Zitat|x}} {{Box}}"
     * returns 12.
     */
    private static int getStart(String sBegin, String sSuchin, ArrayList<String> alException, ArrayList<String> alForceDelete,
                         int ivon) {
        boolean bgefunden = true;

        int ibeginn1 = 0;
        int iStartergebnis = -1; // impliziert Fehler
        boolean baberuebergehen = false;
        while (bgefunden) {
            ibeginn1 = sSuchin.indexOf(sBegin, ivon);
            if (ibeginn1 != -1) {
                baberuebergehen = false;
                boolean bDelete = false;
                // checke zuerst forcedelete
                for (int ia = 0; ia < alForceDelete.size(); ia++)
                    if (sSuchin.startsWith(alForceDelete.get(ia), ibeginn1 + sBegin.length())) {
                        bDelete = true;
                    }


                if (!bDelete) {

                    iStartergebnis = ibeginn1;
                    for (int ia = 0; ia < alException.size() && !baberuebergehen; ia++) {
                        if (sSuchin.startsWith(alException.get(ia), ibeginn1 + sBegin.length())) {
                            baberuebergehen = true;
                            iStartergebnis = -1;
                        }
                    }

                    if (!baberuebergehen)
                        bgefunden = false;
                } else // Delete
                {
                    iStartergebnis = ibeginn1;
                    break;
                }
                if (baberuebergehen) // wär sonst falsch positiv
                {
                    // Moving ivon past the skipped opener is what lets the loop advance; without
                    // it the same occurrence would be found again forever.
                    ivon = ibeginn1 + sBegin.length();
                }
            } else
                bgefunden = false;
        }

        return iStartergebnis;
    }

    /**
     * Replaces each HTML anchor "<a href="...">text</a>" with its text. All anchors are collected
     * first and replaced afterwards, so the indexes used while scanning stay valid. For "<a
     * href="x">Rome</a>" the shown text runs from just after the first quote-and-">" pair to four
     * characters before the end, giving "Rome". An "<a href=" with no later "</a>" is left as it
     * is.
     */
    public static String hreflinks2textonly(String sinput) {
        List<String> gecheckt1 = new ArrayList<String>();
        List<String> richtig = new ArrayList<String>();

        boolean bfertig = false;
        int iindexhref = 0;
        String shrefoffen2 = "<a href=\"";
        String shrefzu2 = "</a>";
        String shrefoffen = "\">";

        while (!bfertig) {
            int itempindexhref1 = sinput.indexOf(shrefoffen2, iindexhref);
            if (itempindexhref1 > -1) {
                iindexhref = itempindexhref1 + shrefoffen2.length();
                int iende = sinput.indexOf(shrefzu2, iindexhref);
                if (iende > -1) {
                    // Adds the length of "</a>" so the collected span includes the closing tag.
                    iende += 4;
                    String supsertext1 = sinput.substring(itempindexhref1, iende);

                    int iinteralindexhref = supsertext1.indexOf(shrefoffen);
                    String sdummy = supsertext1.substring(iinteralindexhref + 2, supsertext1.length() - 4);
                    gecheckt1.add(supsertext1); // das ist <a href="...">link</a>
                    richtig.add(sdummy); // nur der angezeigte Text
                }

            } else {
                bfertig = true;
            }
        }
        for (int i = 0; i < gecheckt1.size(); i++) {
            sinput = sinput.replace(gecheckt1.get(i), richtig.get(i));
        }
        return sinput;
    }

    /**
     * Returns true when Double.parseDouble accepts the string, which also covers forms like "1e3",
     * "-2.5", "NaN" and numbers with surrounding whitespace. Empty text returns false. A null
     * argument throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Removes every empty "[]" pair. It runs at the end of all four pipelines; in the English one
     * bastelkorrekturenPost follows it.
     */
    private static String modifyWikiTextForAllPost(String sInput) {


        sInput = sInput.replace("[]", "");

        return sInput;
    }

    /**
     * German pipeline. After the entity pass it removes tables, parenthesized templates,
     * galleries, known German templates, file, category and user links, interlanguage links and
     * ref tags. It then turns Zitat templates into quote blocks and drops all remaining templates
     * and comments. Last, it converts headings, list bullets and bold markup to HTML. The removals
     * come before heading conversion, so "=" runs inside templates are gone before headings are
     * matched. Empty input skips the pipeline but still goes through the entity pass and
     * modifyWikiTextForAllPost.
     */
    private static String modifyWikiText_DE(String sInput, boolean isSummary) {
        HtmlManipulator htmlManipulator = new HtmlManipulator();
        // s1 is computed before the empty check, and it is what an empty input returns after
        // modifyWikiTextForAllPost.
        String s1 = HtmlManipulator.replaceHtmlEntities(htmlManipulator.replaceHtmlEntities(htmlManipulator.replaceHtmlEntities(sInput)));
        if (!sInput.equals("")) {
            String sRe1 = s1.replace("{CR}", "<br>");

            sRe1 = removeText2(sRe1, "{|", "", "|}"); // Tabellen
            // Templates wrapped directly in parentheses, "({{...}})", are removed together with
            // the parentheses.
            sRe1 = removeText2(sRe1, "({{", "", "}})");
            sRe1 = removeText2(sRe1, "<gallery", "", "</gallery>");

            String sCatjuligregorianischetage = "JULGREGDATUM";
            // Dates are converted before the template removals below; otherwise they would be
            // deleted with the other "{{...}}" blocks.
            sRe1 = convertGregDates(sRe1, sCatjuligregorianischetage);
            sRe1 = hreflinks2textonly(sRe1);

            sRe1 = removeText2(sRe1, "{{", "Dablink", "}}");
            sRe1 = removeText2(sRe1, "{{", "Dieser Artikel", "}}");
            sRe1 = removeText2(sRe1, "{{", "Begriffserkl", "}}");
            sRe1 = removeText2(sRe1, "{{", "Linkbox", "}}");
            // This plain removeText pass takes an Infobox from its opener to the first "}}"
            // standing on its own CRLF-separated line, without counting nesting.
            sRe1 = removeText(sRe1, "{{Infobox", "\r\n}}\r\n");
            sRe1 = removeText(sRe1, "<span>Vorlage:Infobox", "</span>");
            sRe1 = removeText2(sRe1, "{{", "Infobox", "}}");
            // Links with these prefixes are removed whole, including nested "[[...]]" inside them,
            // such as links in an image caption, because removeText2 counts every inner "[[".
            sRe1 = removeText2(sRe1, "[[", "Datei:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Bild:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Image:", "]]");
            sRe1 = removeText2(sRe1, "[[", "File:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Kategorie:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Benutzer:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Latein", "]]");
            sRe1 = removeText2(sRe1, "{{", "lang", "}}");

            if (sRe1.contains("Die Welt wird niemals")) {
                System.out.println("noch da");
            }

            // Drops interlanguage links of the form "[[xx:...]]" before ref tags and quotes are
            // handled.
            sRe1 = removeSprachverweise(sRe1);

            sRe1 = removeText2(sRe1, "[[", "als:", "]]");

            // Ref tags go with their content, so footnote text and any templates inside it are
            // gone before the template passes below.
            sRe1 = removeTag(sRe1, "ref");

            // Zitat templates become an italic quoted block framed by line breaks. This has to run
            // before the next step, which would otherwise delete them.
            sRe1 = removeUmklammerung(sRe1, "{{Zitat|", "}}", "<br><br>\"<i>", "\"</i><br><br>");

            // alle übrigen doppelten Klammern entfernen
            sRe1 = removeText2(sRe1, "{{", "", "}}");

            sRe1 = removeText2(sRe1, "<!--", "", "-->"); // Kommentare

            sRe1 = sRe1.replace("<nowiki>", "");
            sRe1 = sRe1.replace("</nowiki>", "");

            // Headings are converted only now that templates, tables and comments are gone.
            sRe1 = replaceHeaders(sRe1);

            sRe1 = sRe1.replace("&amp;amp;nbsp;", " ");
            sRe1 = sRe1.replace("''''", "");

            // In a summary every "*" becomes a line break, while in full text only "* " does. "(*"
            // is parked behind a placeholder first so it survives both rules; a literal
            // placeholder already in the text also comes back as "(*".
            if (isSummary) {
                sRe1 = sRe1.replace(":Kategorie:", "");
                sRe1 = sRe1.replace("(*", "(_)(_)");
                sRe1 = sRe1.replace("*", "<br>");
                sRe1 = sRe1.replace("(_)(_)", "(*");
            } else {
                sRe1 = sRe1.replace("(*", "_-_-_-_");
                sRe1 = sRe1.replace("* ", "<br> ");
                sRe1 = sRe1.replace("_-_-_-_", "(*");
            }

            // Removing the onlyinclude opening tag first means a text that starts with it still
            // gets its first character emphasized instead of being skipped for starting with "<".
            sRe1 = firstCharacterUpperCase(isSummary, clearTagWithValue(sRe1, "onlyinclude"));

            // Longer markers go first: searching "''" before "'''" would pair the wrong
            // apostrophes, turning "'''x'''" into "<b>'x</b>'". Runs of four apostrophes were
            // removed above, so no empty pair reaches these steps.
            sRe1 = replaceAussenText(sRe1, "\"\"\"", "\"\"\"", "<b>", "</b>");
            sRe1 = replaceAussenText(sRe1, "\"\"", "\"\"", "\"", "\"");
            sRe1 = replaceAussenText(sRe1, "'''", "'''", "<b>", "</b>");
            sRe1 = replaceAussenText(sRe1, "''", "''", "<b>", "</b>");

            // Any remaining escaped angle brackets are deleted, not decoded.
            sRe1 = sRe1.replace("&lt;", "");
            sRe1 = sRe1.replace("&gt;", "");

            sRe1 = sRe1.replace("&amp;quot;", "\"");
            sRe1 = sRe1.replace("&quot;", "\"");

            sRe1 = sRe1.replace("(;", "");
            sRe1 = sRe1.replace("&amp;amp;ndash;", "-");
            sRe1 = sRe1.replace("__NOTOC__", "");

            s1 = sRe1;
        } // Ende if(!sInput.equals(""))

        return modifyWikiTextForAllPost(s1);
    }

    /**
     * Spanish pipeline. It follows the German order of steps, with these differences: lang
     * templates are handled right after table removal, Spanish template and namespace names are
     * used, quote and blockquote templates become blocks, and bastelkorrekturenPost strips any
     * leftover braces before modifyWikiTextForAllPost. It has no interlanguage-link pass.
     */
    private static String modifyWikiText_ES(String sInput, boolean isSummary) {
        HtmlManipulator htmlManipulator = new HtmlManipulator();
        String s1 = HtmlManipulator.replaceHtmlEntities(htmlManipulator.replaceHtmlEntities(htmlManipulator.replaceHtmlEntities(sInput)));
        if (!sInput.equals("")) {
            String sRe1 = s1.replace("{CR}", "<br>");

            sRe1 = removeText2(sRe1, "{|", "", "|}"); // Tabellen
            sRe1 = removeText2(sRe1, "({{", "", "}})");
            // lang templates are reduced to their text before the template removals, which would
            // otherwise drop the foreign-language words.
            sRe1 = behandle_sprachverweise(sRe1, "lang");

            sRe1 = removeText2(sRe1, "<gallery", "", "</gallery>");


            String sCatjuligregorianischetage = "JULGREGDATUM";

            sRe1 = convertGregDates(sRe1, sCatjuligregorianischetage);
            sRe1 = hreflinks2textonly(sRe1);

            sRe1 = removeText2(sRe1, "{{", "Dablink", "}}");
            sRe1 = removeText2(sRe1, "{{", "Sucesión", "}}");
            sRe1 = removeText2(sRe1, "{{", "commons", "}}");
            sRe1 = removeText2(sRe1, "{{", "wikiquote", "}}");
            sRe1 = removeText2(sRe1, "{{", "Linkbox", "}}");
            sRe1 = removeText2(sRe1, "{{", "Infobox", "}}");
            sRe1 = removeText2(sRe1, "{{", "otrosusos", "}}");
            sRe1 = removeText2(sRe1, "{{", "Ficha de", "}}");

            sRe1 = removeText(sRe1, "{{Infobox", "\r\n}}\r\n");

            sRe1 = removeText2(sRe1, "[[", "Archivo:", "]]");
            sRe1 = removeText2(sRe1, "[[", "File:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Categoría:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Image:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Imagen", "]]");
            sRe1 = removeText2(sRe1, "[[", "Archivo", "]]");

            sRe1 = removeTag(sRe1, "ref");

            // quote becomes an italic quoted block and blockquote a block between line breaks;
            // both must come before the generic template pass below.
            sRe1 = removeUmklammerung(sRe1, "{{quote|", "}}", "<br><br>\"<i>", "\"</i><br><br>");
            sRe1 = removeUmklammerung(sRe1, "{{blockquote|", "}}", "<br><br>", "<br><br>");

            // alle übrigen doppelten Klammern entfernen
            sRe1 = removeText2(sRe1, "{{", "", "}}");

            sRe1 = removeText2(sRe1, "<!--", "", "-->"); // Kommentare

            sRe1 = sRe1.replace("<nowiki>", "");
            sRe1 = sRe1.replace("</nowiki>", "");

            sRe1 = replaceHeaders(sRe1);

            // Removes the "::" indentation in front of apostrophe markup so the apostrophes can
            // still pair in the bold steps below.
            sRe1 = sRe1.replace("::''", "''");
            sRe1 = sRe1.replace("&amp;amp;nbsp;", " ");

            sRe1 = sRe1.replace("''''", "");

            if (isSummary) {
                sRe1 = sRe1.replace(":Kategorie:", "");
                sRe1 = sRe1.replace("(*", "(_)(_)");
                sRe1 = sRe1.replace("*", "<br>");
                sRe1 = sRe1.replace("(_)(_)", "(*");
            } else {
                sRe1 = sRe1.replace("(*", "_-_-_-_");
                sRe1 = sRe1.replace("* ", "<br> ");
                sRe1 = sRe1.replace("_-_-_-_", "(*");
            }

            sRe1 = firstCharacterUpperCase(isSummary, clearTagWithValue(sRe1, "onlyinclude"));

            sRe1 = replaceAussenText(sRe1, "\"\"\"", "\"\"\"", "<b>", "</b>");
            sRe1 = replaceAussenText(sRe1, "\"\"", "\"\"", "\"", "\"");
            sRe1 = replaceAussenText(sRe1, "'''", "'''", "<b>", "</b>");
            sRe1 = replaceAussenText(sRe1, "''", "''", "<b>", "</b>");

            sRe1 = sRe1.replace("&lt;", "");
            sRe1 = sRe1.replace("&gt;", "");

            sRe1 = sRe1.replace("&amp;quot;", "\"");
            sRe1 = sRe1.replace("&quot;", "\"");

            sRe1 = sRe1.replace("(;", "");
            sRe1 = sRe1.replace("&amp;amp;ndash;", "-");
            sRe1 = sRe1.replace("__NOTOC__", "");

            s1 = sRe1;
        } // Ende if(!sInput.equals(""))

        String sReturn = bastelkorrekturenPost(s1);

        sReturn = modifyWikiTextForAllPost(sReturn);

        return sReturn;
    }

    /**
     * Cuts out every block the configured templates do not keep and returns the trimmed rest.
     * Template names for apptag are split into a delete list and a keep list, each holding both
     * first-letter case variants unless the template is case-sensitive. The scan then finds the
     * earliest of: a "{{" template not on the keep list, a "{|" table, a "[[" link, or a ref,
     * gallery or center tag. It records that block's span and resumes after it. Templates on the
     * keep list stay for the caller's later steps.
     */
    private static String removeMetaStrings(String input, boolean bnur_inhalte_ohne_nichtleere_folgt, WikiTemplates wikitemplates, String apptag) {
        ArrayList<String> removearr = new ArrayList<String>();
        ArrayList<String> removearrdel = new ArrayList<String>();

        for (int j = 0; j < wikitemplates.alTemplates.size(); j++) {
            Wikitemplate wiki = wikitemplates.alTemplates.get(j);
            String sFunktion = wiki.sFunktion;
            String sWertOnlyTag = wiki.getSprachName(apptag);

            if (!sWertOnlyTag.equals("")) {

                // maj and min both hold the first character; the two variants differ only in its
                // case, e.g. "Quote" and "quote".
                Character maj = sWertOnlyTag.charAt(0);
                Character min = sWertOnlyTag.charAt(0);

                String sUpper =
                        Character.toUpperCase(maj) + sWertOnlyTag.substring(1, sWertOnlyTag.length());
                String sLower =
                        Character.toLowerCase(min) + sWertOnlyTag.substring(1, sWertOnlyTag.length());
                // Only templates whose function is "delete" go to removearrdel, which getStart
                // returns at once; removearr holds the names getStart skips.
                if (sFunktion.equals("delete")) {
                    if (!sWertOnlyTag.equals(""))
                        if (wiki.isBcasesensitive())
                            removearrdel.add(sWertOnlyTag);
                        else {
                            removearrdel.add(sUpper);
                            removearrdel.add(sLower);

                        }

                } else // alle übrigen Vorlagen bleiben erhalten
                {
                    if (!sWertOnlyTag.equals(""))
                        if (wiki.isBcasesensitive()) {
                            removearr.add(sWertOnlyTag);
                        } else {
                            removearr.add(sUpper);
                            removearr.add(sLower);
                        }
                }
            }
        }

        // Tags removed whole: ref, gallery and center, matched by "<" plus the name as a prefix.
        ArrayList<String> removearr2 = new ArrayList<String>();
        removearr2.add("ref");
        removearr2.add("gallery");
        removearr2.add("center");
        ArrayList<Integer> inizio = new ArrayList<Integer>();
        ArrayList<Integer> fine = new ArrayList<Integer>();

        boolean pozcont = true;
        int ibeg = 0;

        String tmp;
        int indext, indexe, index;
        String sTagSelf;
        while (pozcont) {
            // aufhören, sobald zwischen den letzten beiden Blöcken Text steht
            if (bnur_inhalte_ohne_nichtleere_folgt && fine.size() > 1) {
                String sTextPart = "";
                int istart = fine.get(fine.size() - 2);
                int iende = inizio.get(inizio.size() - 1);
                if (istart != -1 && iende != -1 && ++istart < iende)
                    sTextPart = input.substring(istart, iende);

                sTextPart = sTextPart.trim();
                if (!sTextPart.equals(""))
                    pozcont = false;
            }
            tmp = "{{";
            // getStart skips kept templates and returns -1 when none is left; the table, link and
            // tag searches below replace this candidate only if they start earlier.
            index = getStart("{{", input, removearr, removearrdel, ibeg);
            if (index == -1) {
                tmp = "";
                index = -1;
            }

            indexe = input.indexOf("{|", ibeg);
            if (indexe != -1) {
                if (index == -1 || indexe < index) {
                    tmp = "{|";
                    index = indexe;
                }
            }
            indexe = input.indexOf("[[", ibeg);
            if (indexe != -1) {
                if (index == -1 || indexe < index) {
                    tmp = "[[";
                    index = indexe;
                }
            }

            sTagSelf = "";

            // The tag candidates are checked in list order, and a later tag wins only when it
            // starts strictly earlier.
            for (int i = 0; i < removearr2.size(); i++) {
                String sTag = removearr2.get(i);
                String sSuche = "<" + sTag;
                indext = input.indexOf(sSuche, ibeg);
                if (indext != -1) {
                    if (index == -1 || indext < index) {
                        sTagSelf = sTag;
                        tmp = sSuche;
                        index = indext;
                    }
                }
            }

            if (tmp.equals("")) {
                pozcont = false;
            } else if (tmp.equals("{{")) {
                // getEnd gets the position just after the opener and returns the index of the last
                // closing brace, so the recorded span is inclusive at both ends.
                indext = index + 2;
                indexe = getEnd("{{", "}}", input, indext);
                if (index != -1 && indexe != -1) {
                    inizio.add(index);
                    fine.add(indexe);
                }

                // An unmatched opener records nothing, and the scan resumes one character later so
                // the same opener is not found again.
                if (indexe == -1) {
                    System.out.println("ibis==-1");
                    ibeg = index + 1;
                } else
                    ibeg = indexe + 1;

            } else if (tmp.startsWith("{|")) {
                indext = index + 2;
                indexe = getEnd("{|", "|}", input, indext);
                if (index != -1 && indexe != -1) {
                    inizio.add(index);
                    fine.add(indexe);
                }

                if (indexe == -1) {
                    System.out.println("ibis==-1");
                    ibeg = index + 1;
                } else
                    ibeg = indexe + 1;

            } else if (tmp.startsWith("<")) {

                indext = index + ("<" + sTagSelf).length();
                indexe = getEndTag(sTagSelf, input, indext);
                if (index != -1 && indexe != -1) {
                    inizio.add(index);
                    fine.add(indexe);
                }

                if (indexe == -1) {
                    System.out.println("ibis==-1");
                    ibeg = index + 1;
                } else
                    ibeg = indexe + 1;

            } else if (tmp.startsWith("[[")) {

                // Only links whose text before the first ":" is a prefix without spaces are cut,
                // such as "[[File:x.jpg|...]]" or "[[en:Foo]]". A ":" right after "[[" (iTest 2),
                // a space before the colon, or no colon at all keeps the link.
                indext = index + 2;
                indexe = getEnd("[[", "]]", input, indext);
                int iTest = -1;
                if (indexe != -1) {
                    String sCheck = input.substring(index, indexe + 1);

                    // nur Links mit Namensraum-Präfix werden entfernt
                    iTest = sCheck.indexOf(":");
                    if (iTest != -1) {
                        if (iTest == 2 || sCheck.substring(0, iTest).contains(" "))
                            iTest = -1;
                    }
                }
                if (iTest != -1 && indexe != -1) {
                    inizio.add(index);
                    fine.add(indexe);
                }

                // ibeg moves past the link even when it is kept, so templates nested inside kept
                // links are not scanned.
                if (indexe == -1) {
                    System.out.println("ibis==-1");
                    ibeg = index + 1;
                } else
                    ibeg = indexe + 1;
            }
        }

        // The recorded spans start in ascending order and do not overlap, because each search
        // begins after the previous span. The kept ranges are the gaps: from 0 to the first start,
        // from each end + 1 to the next start, and from the last end + 1 to the end of input. For
        // "ab{{x}}cd" the span is 2 to 6, the kept ranges are 0–2 and 7–9, and the result is
        // "abcd".
        if (inizio.size() > 0) {


            ArrayList<Integer> inizionobene = new ArrayList<Integer>();
            ArrayList<Integer> finenobene = new ArrayList<Integer>();

            inizionobene.add(0);
            for (int i = 0; i < fine.size(); i++) {
                int istart = inizio.get(i);
                int iende = fine.get(i);
                if (istart != iende) {
                    if (istart == 0)
                        finenobene.add(0);
                    else
                        finenobene.add(istart);
                    // Caps the next kept range's start at input.length() so the substring bounds
                    // below stay valid.
                    if (iende + 1 > input.length()) {
                        inizionobene.add(input.length());
                    } else {
                        inizionobene.add(iende + 1);
                    }
                }
            }
            finenobene.add(input.length());

            StringBuilder sbTemp = new StringBuilder();
            for (int i = 0; i < inizionobene.size(); i++) {
                int istart = inizionobene.get(i);
                int iende = finenobene.get(i);
                // Empty ranges between adjacent spans are skipped.
                if (istart != iende)
                    sbTemp.append(input.substring(istart, iende));
            }
            return sbTemp.toString().trim();
        } else
            return input.trim();
    }

    /**
     * Deletes links whose target begins with two characters and a colon, such as "[[en:Foo]]",
     * brackets included; other links stay. After a removal the search restarts at the same place,
     * so consecutive such links are all caught. A "[[" at position 0, one too close to the end, or
     * one with no closing "]]" ends the loop.
     */
    private static String removeSprachverweise(String sText) {
        boolean bfertig = false;
        int ivon = 0;
        while (!bfertig) {
            int ibeginn = sText.indexOf("[[", ivon);
            if (ibeginn > 0) {
                ivon = ibeginn + 2;
                // Sprachlinks wie [[en:...]] erkennen
                if (ivon + 3 <= sText.length()) {
                    // ivon + 2 is the third character after "[[", which must be ":" for a
                    // two-character prefix; otherwise the search moves on from ivon.
                    if (!sText.substring(ivon + 2, ivon + 3).equals(":"))
                        continue;
                    int iende = sText.indexOf("]]", ivon);
                    if (iende > 0) {
                        sText = sText.substring(0, ibeginn) + sText.substring(iende + 2, sText.length());
                        ivon = ibeginn;
                        continue;
                    }
                }
            }
            bfertig = true;
        }
        return sText;
    }

    /**
     * Removes each tag whose opening starts with "<" + sTagname, together with its content. The
     * span runs up to "/>" when that comes before the closing tag or there is no closing tag, and
     * otherwise through "</sTagname>". Spans are collected first and then removed with replace,
     * which also removes identical copies. "a<ref>x</ref>b<ref name=y/>c" becomes "abc". The name
     * is matched as a prefix, so "<references/>" is removed by the "ref" call as well. An opening
     * tag with neither ending is left in place.
     */
    private static String removeTag(String sText, String sTagname) {
        String sTagAnfang = "<" + sTagname;
        String sTagEnde = "</" + sTagname + ">";
        List<String> alGefunden = new ArrayList<String>();
        boolean bfertig = false;
        int ivon = 0;
        while (!bfertig) {
            int ibeginn = sText.indexOf(sTagAnfang, ivon);
            if (ibeginn > -1) {
                ivon = ibeginn + sTagAnfang.length();
                int iendeTag = sText.indexOf(sTagEnde, ivon);
                String sEnde = "/>";
                int iende = sText.indexOf("/>", ivon);
                // "/>" zählt nur, wenn es vor dem schließenden Tag liegt
                if (iende == -1 || (iendeTag != -1 && iende >= iendeTag)) {
                    sEnde = iendeTag != -1 ? sTagEnde : "";
                    iende = iendeTag;
                }
                if (iende > -1) {
                    alGefunden.add(sText.substring(ibeginn, iende + sEnde.length()));
                }
            } else
                bfertig = true;
        }
        for (int i = 0; i < alGefunden.size(); i++) {
            sText = sText.replace(alGefunden.get(i), "");
        }
        return sText;
    }

    /**
     * Rewrites the span from the first sBegin to the sEnd that balances it, replacing each sBegin
     * in the span with sReplaceBegin and each sEnd with sReplaceEnd. It then starts again from the
     * top until no sBegin is left. Only occurrences of sBegin itself count as nesting, so any
     * sEnd, including one closing an inner template of another name, counts as a closer. With the
     * German quote arguments, "x{{Zitat|Hi}}y" becomes x<br><br>"<i>Hi"</i><br><br>y. An sBegin
     * with no later sEnd ends the whole call.
     */
    public static String removeUmklammerung(String sText, String sBegin, String sEnd, String sReplaceBegin,
                                            String sReplaceEnd) {
        boolean bweiter = true;
        while (bweiter) {
            int ibeginn = sText.indexOf(sBegin);
            int ipos = ibeginn + sBegin.length();
            if (ibeginn > -1) {
                boolean binnen = true;
                int ianzahlbegin = 1;
                int ianzahlend = 0;
                while (binnen) {
                    int inaechsterBegin = sText.indexOf(sBegin, ipos);
                    int inaechstesEnde = sText.indexOf(sEnd, ipos);
                    if (inaechstesEnde == -1) {
                        bweiter = false;
                        binnen = false;
                    } else if (inaechsterBegin < inaechstesEnde && inaechsterBegin != -1) {
                        ianzahlbegin++;
                        ipos = inaechsterBegin + sBegin.length();
                    } else if (inaechsterBegin > inaechstesEnde && inaechstesEnde != -1
                            || inaechsterBegin == -1 && inaechstesEnde != -1) {
                        ianzahlend++;
                        ipos = inaechstesEnde + sEnd.length();
                    } else if (inaechsterBegin < 0) {
                        binnen = false;
                    }
                    if (ianzahlend == ianzahlbegin) {
                        String sInhalt = sText.substring(ibeginn, ipos).replace(sBegin, sReplaceBegin)
                                .replace(sEnd, sReplaceEnd);
                        sText = sText.substring(0, ibeginn) + sInhalt + sText.substring(ipos, sText.length());
                        binnen = false;
                    }
                }
            } else
                bweiter = false;
        }
        return sText;
    }

    /**
     * Pairs the first sBegin with the next sEnd after it and replaces that exact run, plus any
     * identical run elsewhere, with its content wrapped in sReplaceBegin and sReplaceEnd. It then
     * searches again from the start, with no nesting. "'''Rom''' und '''Paris'''" with bold tags
     * gives "<b>Rom</b> und <b>Paris</b>". An unpaired marker ends the loop and stays in the text.
     */
    private static String replaceAussenText(String sText, String sBegin, String sEnd, String sReplaceBegin, String sReplaceEnd) {
        boolean bweiter = true;
        while (bweiter) {
            int ibeginn = sText.indexOf(sBegin);
            int iende = sText.indexOf(sEnd, ibeginn + sBegin.length());
            if (ibeginn < iende && ibeginn != -1 && iende != -1) {
                String sInhalt = sText.substring(ibeginn + sBegin.length(), iende);
                sText = sText.replace(sBegin + sInhalt + sEnd, sReplaceBegin + sInhalt + sReplaceEnd);
            } else
                bweiter = false;
        }
        return sText;
    }

    /**
     * Converts "=" headings from the longest run down: runs of three to eight become H3 and two
     * become H2. The order matters, since "==" searched first would match inside "===X===" and
     * leave "=<H2>X</H2>=".
     */
    private static String replaceHeaders(String text) {
        String sRe1 = replaceTitel(text, "========", "H3");
        sRe1 = replaceTitel(sRe1, "=======", "H3");
        sRe1 = replaceTitel(sRe1, "======", "H3");
        sRe1 = replaceTitel(sRe1, "=====", "H3");
        sRe1 = replaceTitel(sRe1, "====", "H3");
        sRe1 = replaceTitel(sRe1, "===", "H3");
        return replaceTitel(sRe1, "==", "H2");
    }

    /**
     * Replaces each "[[...]]" link found by getLinksFromText with its shown text in bold;
     * "[[Berlin|the city]]" becomes "<b>the city</b>".
     */
    public static String replaceWikiTagsToBoldText(String text) {
        for (TextLink tl : getLinksFromText(text)) {
            text = text.replace("[[" + tl.getAusschnitt() + "]]", "<b>" + tl.getLinkAnzeige() + "</b>");
        }
        return text;
    }

    /**
     * Renders each "{{" + sTemplate ... "}}" block through sFormat. Fields are split at "|" with
     * the template name as field 0, and a field containing "=" is split at its first "=" into name
     * and value. In sFormat, "$n" becomes the value of field n, "%n" the name of field n, and
     * "%name" the value of the named field; the last two apply only to named fields. With format
     * "$1 ($2)", "{{born|1900|Rome}}" becomes "1900 (Rome)", and with "%year", "{{x|year=1900}}"
     * becomes "1900". A block at position 0 ends the loop, and the first "}}" closes a block.
     */
    public static String replacetemplate_with_values(String sText, String sTemplate, String sFormat) {
        String sSuche = "{{" + sTemplate;
        ArrayList<String> alWerte = new ArrayList<String>();
        ArrayList<String> alNamen = new ArrayList<String>();
        boolean bweiter = true;
        while (bweiter) {
            int ibeginn = sText.indexOf(sSuche);
            if (ibeginn > 0) {
                int iende = sText.indexOf("}}", ibeginn);
                if (iende > 0) {
                    iende += 2;
                    String sorig = sText.substring(ibeginn, iende);
                    // Removing every "{{" and "}}" inside the block also flattens nested braces
                    // into the fields.
                    String sInhalt = sorig.replace("{{", "").replace("}}", "");
                    StringTokenizer st = new StringTokenizer(sInhalt, "|");
                    alWerte.clear();
                    alNamen.clear();
                    while (st.hasMoreElements()) {
                        String sWert = st.nextToken();
                        String sName;
                        if (sWert.contains("=")) {
                            int igleich = sWert.indexOf("=");
                            sName = sWert.substring(0, igleich);
                            sWert = sWert.substring(igleich + 1, sWert.length());
                        } else {
                            sName = "";
                        }
                        alWerte.add(sWert);
                        alNamen.add(sName);
                    }
                    // $n = Wert, %n = Parametername, %Name = Wert des benannten Parameters
                    String sErsatz = sFormat;
                    for (int i = 0; i < alWerte.size(); i++) {
                        sErsatz = sErsatz.replace("$" + i, alWerte.get(i));
                        if (!alNamen.get(i).equals("")) {
                            sErsatz = sErsatz.replace("%" + i, alNamen.get(i))
                                    .replace("%" + alNamen.get(i), alWerte.get(i));
                        }
                    }
                    sText = sText.replace(sorig, sErsatz);
                    continue;
                }
            }
            bweiter = false;
        }
        return sText;
    }

    /**
     * Rewrites each "{{" + sdatestring + "|d|m|y}}" as "d.m.y", so "{{JULGREGDATUM|4|10|1582}}"
     * becomes "4.10.1582". Fields past the third are dropped, and missing ones leave empty parts,
     * so "{{JULGREGDATUM|4}}" becomes "4..". The first "}}" after the start closes the block, and
     * a block at position 0 ends the loop.
     */
    public static String convertGregDates(String sinput, String sdatestring) {
        String sSuche = "{{" + sdatestring + "|";
        boolean bweiter = true;
        while (bweiter) {
            int ibeginn = sinput.indexOf(sSuche);
            if (ibeginn > 0) {
                int iende = sinput.indexOf("}}", ibeginn);
                if (iende > 0) {
                    iende += 2;
                    String sorig = sinput.substring(ibeginn, iende);
                    String sJahr = "";
                    String sInhalt = sorig.replace(sSuche, "").replace("}}", "");
                    StringTokenizer st = new StringTokenizer(sInhalt, "|");
                    String sTag = st.hasMoreTokens() ? st.nextToken() : "";
                    String sMonat = st.hasMoreTokens() ? st.nextToken() : "";
                    if (st.hasMoreTokens()) {
                        sJahr = st.nextToken();
                    }
                    sinput = sinput.replace(sorig, sTag + "." + sMonat + "." + sJahr);
                    continue;
                }
            }
            bweiter = false;
        }
        return sinput;
    }

    /**
     * Replaces each "{{" + sTemplateName + "|...}}" block with its parameters joined by ", ", so
     * "{{T|a|b}}" becomes "a, b". Empty parameters are kept, so "{{T|a||b}}" gives "a, , b". The
     * position-0 and first-"}}" rules are the same as in convertGregDates.
     */
    public static String convertKlammermitParameter(String sinput, String sTemplateName) {
        String sSuche = "{{" + sTemplateName + "|";
        boolean bweiter = true;
        while (bweiter) {
            int ibeginn = sinput.indexOf(sSuche);
            if (ibeginn > 0) {
                int iende = sinput.indexOf("}}", ibeginn);
                if (iende > 0) {
                    iende += 2;
                    String sorig = sinput.substring(ibeginn, iende);
                    sinput = sinput.replace(sorig, sorig.replace(sSuche, "").replace("}}", "").replace("|", ", "));
                    continue;
                }
            }
            bweiter = false;
        }
        return sinput;
    }

    /**
     * Turns a stored year or month summary into HTML with the summary pipeline for the language;
     * null gives an empty string. In English, a text that starts with a "==Month===" heading gets
     * every copy of that heading changed to "===Month===", which replaceHeaders then makes H3.
     * Left as it was, the "==" rule would match first and leave a stray "=". Languages other than
     * en, de and es go through the German pipeline.
     */
    public static String correctMonthes(String data, String language) {
        if (data == null) {
            return "";
        }
        String sReturn;
        if (language.equals("en")) {
            if (data.startsWith("==January===")) {
                data = data.replace("==January===", "===January===");
            }
            if (data.startsWith("==February===")) {
                data = data.replace("==February===", "===February===");
            }
            if (data.startsWith("==March===")) {
                data = data.replace("==March===", "===March===");
            }
            if (data.startsWith("==April===")) {
                data = data.replace("==April===", "===April===");
            }
            if (data.startsWith("==May===")) {
                data = data.replace("==May===", "===May===");
            }
            if (data.startsWith("==June===")) {
                data = data.replace("==June===", "===June===");
            }
            if (data.startsWith("==July===")) {
                data = data.replace("==July===", "===July===");
            }
            if (data.startsWith("==August===")) {
                data = data.replace("==August===", "===August===");
            }
            if (data.startsWith("==September===")) {
                data = data.replace("==September===", "===September===");
            }
            if (data.startsWith("==October===")) {
                data = data.replace("==October===", "===October===");
            }
            if (data.startsWith("==November===")) {
                data = data.replace("==November===", "===November===");
            }
            if (data.startsWith("==December===")) {
                data = data.replace("==December===", "===December===");
            }
            sReturn = modifyWikiText_EN(data, true);
        } else if (language.equals("de")) {
            sReturn = modifyWikiText_DE(data, true);
        } else if (language.equals("es")) {
            sReturn = modifyWikiText_ES(data, true);
        } else if (language.equals("es")) {
            sReturn = modifyWikiTextOthers(data, language);
        } else {
            sReturn = modifyWikiText_DE(data, true);
        }
        return sReturn;
    }

    public String getHtmlForChronology(WikiText wikitext) {
        return getHtml(wikitext);
    }

    public String getHtmlForTextviewer(WikiText wikitext) {
        return getHtml(wikitext);
    }

    /**
     * The summary text of the year or month (table historydata) run through correctMonthes, with
     * a UTF-8 content-type meta tag in front.
     */
    public static String getSummaryHtml(String year, String month, AppProperties appProperties,
                                        SQLiteDatabase connection, int imageSizeintext) {
        // The converted summary goes through HtmlManipulator.generatePictures with the app's image
        // path and imageSizeintext, and the meta tag is put in front of the result.
        return "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />"
                + HtmlManipulator.generatePictures(correctMonthes(DatabaseFunctions.getSummary(year, month, connection),
                appProperties.getAppLanguage()), appProperties.getsImagesPath(), imageSizeintext);
    }

    /**
     * Entry point for article text. It applies bastelkorrekturenPre with wikiId as the article
     * name, then picks the pipeline. German, Spanish and English get the summary flag from
     * textType. French and every other language go to modifyWikiTextOthers, which has no summary
     * mode. textType and language must not be null, since equals is called on them.
     */
    public static String modifyWikiText(String wikiId, final String textOrig, TextType textType, String section,
                                 String language) {
        String sInput = bastelkorrekturenPre(wikiId, textOrig, section, language);
        if (textType.equals(TextType.SUMMARY)) {
            if (language.equals("de"))
                return modifyWikiText_DE(sInput, true);
            if (language.equals("es"))
                return modifyWikiText_ES(sInput, true);
            if (language.equals("fr"))
                return modifyWikiTextOthers(sInput, language);
            if (language.equals("en"))
                return modifyWikiText_EN(sInput, true);
            return modifyWikiTextOthers(sInput, language);
        }
        if (language.equals("de"))
            return modifyWikiText_DE(sInput, false);
        if (language.equals("es"))
            return modifyWikiText_ES(sInput, false);
        if (language.equals("fr"))
            return modifyWikiTextOthers(sInput, language);
        if (language.equals("en"))
            return modifyWikiText_EN(sInput, false);
        return modifyWikiTextOthers(sInput, language);
    }

    public String modifyWikiTextNewWikiTags(final String textOrig, String language) {
        // Only German text is changed: each "<span>Vorlage:Infobox ... </span>" run is removed
        // with removeText. Other languages get the text back unchanged.
        return language.equals("de") ? removeText(textOrig, "<span>Vorlage:Infobox", "</span>") : textOrig;
    }

    /**
     * Template-driven pipeline for languages without their own method. A fresh WikiTemplates table
     * is loaded, and removeMetaStrings cuts tables, prefixed links, ref/gallery/center tags and
     * every template the table does not keep. Each table entry with a name in sLanguage is then
     * applied according to its function, through removeUmklammerung, convert_dates, ersetze,
     * convertKlammermitParameter, replacetemplate_with_values, convertGregDates or the
     * behandle_sprachverweise pair. Entries marked "delete" act only through removeMetaStrings.
     * Finally newlines become "<br>", quotes are normalized and every heading level becomes H3.
     */
    public static String modifyWikiTextOthers(String sInput, String sLanguage) {
        String sReturn = sInput;
        WikiTemplates templates = new WikiTemplates();
        templates.init();
        if (!sInput.equals("")) {
            String sRe1 = removeMetaStrings(sInput, false, templates, sLanguage);
            for (int i = 0; i < templates.alTemplates.size(); i++) {
                Wikitemplate wikitemplate = templates.alTemplates.get(i);
                String sprachName = wikitemplate.getSprachName(sLanguage);
                String sUpper;
                String sLower;
                // Both case variants of the name are built once; the functions that check
                // bcasesensitive use only the exact name when it is set.
                if (!sprachName.equals("")) {
                    char first = sprachName.charAt(0);
                    sUpper = Character.toUpperCase(first) + sprachName.substring(1, sprachName.length());
                    sLower = Character.toLowerCase(first) + sprachName.substring(1, sprachName.length());
                } else {
                    sLower = "";
                    sUpper = "";
                }
                if (sprachName != null && !sprachName.equals("")) {
                    String sFunktion = wikitemplate.sFunktion;
                    if (sFunktion.equals("formatierung")) {
                        String sErsatzvorne = wikitemplate.sErsatzvorne;
                        String sErsatzhinten = wikitemplate.sErsatzhinten;
                        if (wikitemplate.bcasesensitive) {
                            sRe1 = removeUmklammerung(sRe1, "{{" + sprachName + "|", "}}", sErsatzvorne, sErsatzhinten);
                        } else {
                            sRe1 = removeUmklammerung(sRe1, "{{" + sUpper + "|", "}}", sErsatzvorne, sErsatzhinten);
                            sRe1 = removeUmklammerung(sRe1, "{{" + sLower + "|", "}}", sErsatzvorne, sErsatzhinten);
                        }
                    } else if (sFunktion.equals("datum")) {
                        // convert_dates always runs for both case variants, whatever
                        // bcasesensitive says.
                        sRe1 = convert_dates(convert_dates(sRe1, sUpper), sLower);
                    } else if (sFunktion.equals("ersatz")) {
                        String sErsatz = wikitemplate.getsErsatz();
                        if (wikitemplate.bcasesensitive) {
                            sRe1 = ersetze(sRe1, sprachName, sErsatz);
                        } else {
                            sRe1 = ersetze(ersetze(sRe1, sUpper, sErsatz), sLower, sErsatz);
                        }
                    } else if (sFunktion.equals("ersatzklammermitparameter")) {
                        // Uses the exact name only; bcasesensitive is not consulted here or for
                        // JULGREGDATUM.
                        sRe1 = convertKlammermitParameter(sRe1, sprachName);
                    } else if (sFunktion.equals("replacewithvalues")) {
                        if (wikitemplate.bcasesensitive) {
                            sRe1 = replacetemplate_with_values(sRe1, sprachName, wikitemplate.getsFormat());
                        } else {
                            sRe1 = replacetemplate_with_values(sRe1, sUpper, wikitemplate.getsFormat());
                            sRe1 = replacetemplate_with_values(sRe1, sLower, wikitemplate.getsFormat());
                        }
                    } else if (sFunktion.equals("JULGREGDATUM")) {
                        sRe1 = convertGregDates(sRe1, sprachName);
                    } else if (sFunktion.equals("sprachverweis")) {
                        // Both case variants are processed regardless of bcasesensitive, here and
                        // for sprachverweis_fr.
                        sRe1 = behandle_sprachverweise(behandle_sprachverweise(sRe1, sUpper), sLower);
                    } else if (sFunktion.equals("sprachverweis_fr")) {
                        sRe1 = behandle_sprachverweise_fr(behandle_sprachverweise_fr(sRe1, sUpper), sLower);
                    }
                }
            }
            sRe1 = hreflinks2textonly(sRe1);
            sRe1 = sRe1.replace("{CR}", "<br>");
            // Line breaks right after "==" are dropped before the general newline conversion, so
            // headings are not followed by extra "<br>" tags.
            sRe1 = sRe1.replace("==\n\n", "==");
            sRe1 = sRe1.replace("==\n", "==");
            sRe1 = sRe1.replace("\n", "<br>");
            // Quotes are normalized in order: four double quotes become an apostrophe and three
            // quotes, then three quotes become one, two apostrophes become one, and finally every
            // double quote becomes an apostrophe.
            sRe1 = sRe1.replace("\"\"\"\"", "'\"\"\"");
            sRe1 = sRe1.replace("\"\"\"", "\"");
            sRe1 = sRe1.replace("''", "'");
            sRe1 = sRe1.replace("\"", "'");

            // Unlike replaceHeaders, two "=" also become H3 here; longest runs still go first, so
            // shorter runs cannot match inside longer ones.
            sRe1 = replaceTitel(sRe1, "========", "H3");
            sRe1 = replaceTitel(sRe1, "=======", "H3");
            sRe1 = replaceTitel(sRe1, "======", "H3");
            sRe1 = replaceTitel(sRe1, "=====", "H3");
            sRe1 = replaceTitel(sRe1, "====", "H3");
            sRe1 = replaceTitel(sRe1, "===", "H3");
            sRe1 = replaceTitel(sRe1, "==", "H3");

            sRe1 = replaceAussenText(sRe1, "\"\"\"", "\"\"\"", "<b>", "</b>");
            sRe1 = replaceAussenText(sRe1, "\"\"", "\"\"", "\"", "\"");

            sReturn = sRe1;
        }
        return modifyWikiTextForAllPost(sReturn);
    }

    /**
     * English pipeline. It follows the Spanish sequence with English template and namespace names,
     * and adds one step: nihongo templates, with either case of the first letter, are reduced to
     * their first field before the generic template removal. bastelkorrekturenPost runs after
     * modifyWikiTextForAllPost, the reverse of the Spanish order.
     */
    public static String modifyWikiText_EN(String sInput, boolean isSummary) {
        HtmlManipulator htmlManipulator = new HtmlManipulator();
        String s1 = HtmlManipulator.replaceHtmlEntities(htmlManipulator.replaceHtmlEntities(htmlManipulator.replaceHtmlEntities(sInput)));
        if (!sInput.equals("")) {
            String sRe1 = s1.replace("{CR}", "<br>");

            sRe1 = removeText2(sRe1, "{|", "", "|}"); // Tabellen
            sRe1 = removeText2(sRe1, "({{", "", "}})");
            sRe1 = behandle_sprachverweise(sRe1, "lang");
            // Must run before the generic "{{" removal below, which would delete the whole
            // template including the word kept here.
            sRe1 = EinWort_aus_geschweifter_Klammer(sRe1, "{{nihongo|");
            sRe1 = EinWort_aus_geschweifter_Klammer(sRe1, "{{Nihongo|");
            sRe1 = removeText2(sRe1, "<gallery", "", "</gallery>");

            String sCatjuligregorianischetage = "JULGREGDATUM";
            sRe1 = convertGregDates(sRe1, sCatjuligregorianischetage);
            sRe1 = hreflinks2textonly(sRe1);

            sRe1 = removeText2(sRe1, "{{", "Dablink", "}}");
            sRe1 = removeText2(sRe1, "{{", "Linkbox", "}}");
            sRe1 = removeText2(sRe1, "{{", "Infobox", "}}");
            sRe1 = removeText(sRe1, "{{Infobox", "\r\n}}\r\n");
            sRe1 = removeText2(sRe1, "[[", "Image:", "]]");
            sRe1 = removeText2(sRe1, "[[", "File:", "]]");
            sRe1 = removeText2(sRe1, "[[", "Category:", "]]");

            sRe1 = removeTag(sRe1, "ref");

            sRe1 = removeUmklammerung(sRe1, "{{quote|", "}}", "<br><br>\"<i>", "\"</i><br><br>");
            sRe1 = removeUmklammerung(sRe1, "{{blockquote|", "}}", "<br><br>", "<br><br>");

            // alle übrigen doppelten Klammern entfernen
            sRe1 = removeText2(sRe1, "{{", "", "}}");

            sRe1 = removeText2(sRe1, "<!--", "", "-->"); // Kommentare

            sRe1 = sRe1.replace("<nowiki>", "");
            sRe1 = sRe1.replace("</nowiki>", "");

            sRe1 = replaceHeaders(sRe1);

            sRe1 = sRe1.replace("::''", "''");
            sRe1 = sRe1.replace("&amp;amp;nbsp;", " ");
            sRe1 = sRe1.replace("''''", "");

            if (isSummary) {
                sRe1 = sRe1.replace(":Kategorie:", "");
                sRe1 = sRe1.replace("(*", "(_)(_)");
                sRe1 = sRe1.replace("*", "<br>");
                sRe1 = sRe1.replace("(_)(_)", "(*");
            } else {
                sRe1 = sRe1.replace("(*", "_-_-_-_");
                sRe1 = sRe1.replace("* ", "<br> ");
                sRe1 = sRe1.replace("_-_-_-_", "(*");
            }

            sRe1 = firstCharacterUpperCase(isSummary, clearTagWithValue(sRe1, "onlyinclude"));

            sRe1 = replaceAussenText(sRe1, "\"\"\"", "\"\"\"", "<b>", "</b>");
            sRe1 = replaceAussenText(sRe1, "\"\"", "\"\"", "\"", "\"");
            sRe1 = replaceAussenText(sRe1, "'''", "'''", "<b>", "</b>");
            sRe1 = replaceAussenText(sRe1, "''", "''", "<b>", "</b>");

            sRe1 = sRe1.replace("&lt;", "");
            sRe1 = sRe1.replace("&gt;", "");

            sRe1 = sRe1.replace("&amp;quot;", "\"");
            sRe1 = sRe1.replace("&quot;", "\"");

            sRe1 = sRe1.replace("(;", "");
            sRe1 = sRe1.replace("&amp;amp;ndash;", "-");
            sRe1 = sRe1.replace("__NOTOC__", "");

            s1 = sRe1;
        }
        return bastelkorrekturenPost(modifyWikiTextForAllPost(s1));
    }

    /**
     * Removes every span from sBegin through the first sEnd after it, without counting nesting.
     * With sBegin "{{Infobox" and sEnd "\r\n}}\r\n", "a{{Infobox\r\n|x\r\n}}\r\nb" becomes "ab".
     * Spans are collected first and removed afterwards with replace, which also removes identical
     * copies. An sBegin with no later sEnd is left in place.
     */
    public static String removeText(String sText, String sBegin, String sEnd) {
        ArrayList<String> alGefunden = new ArrayList<String>();
        boolean bfertig = false;
        int ivon = 0;
        while (!bfertig) {
            int ibeginn = sText.indexOf(sBegin, ivon);
            if (ibeginn > -1) {
                // The scan resumes right after sBegin, not after sEnd, so an sBegin inside a
                // collected span starts a span of its own.
                ivon = ibeginn + sBegin.length();
                int iende = sText.indexOf(sEnd, ivon);
                if (iende > -1) {
                    alGefunden.add(sText.substring(ibeginn, iende + sEnd.length()));
                }
            } else
                bfertig = true;
        }
        for (int i = 0; i < alGefunden.size(); i++) {
            sText = sText.replace(alGefunden.get(i), "");
        }
        return sText;
    }

    /**
     * Deletes the first span opened by sBegin + sTextinhaltbeginntmit and closed by the sEnd that
     * balances it, counting every sBegin inside as nested. It then starts again from the top until
     * none is left. For "a{{Infobox|x={{b}}}}c" with "{{", "Infobox", "}}", the inner "{{" raises
     * the count to 2, the two "}}" bring the close count up to match, and the result is "ac". With
     * an empty middle string every sBegin matches, which the pipelines use to drop all remaining
     * blocks. If a span has no balancing sEnd, the whole call stops and later spans stay.
     */
    public static String removeText2(String sText, String sBegin, String sTextinhaltbeginntmit, String sEnd) {
        String sSuche = sBegin + sTextinhaltbeginntmit;
        boolean bweiter = true;
        while (bweiter) {
            int ibeginn = sText.indexOf(sSuche);
            int ipos = ibeginn + sSuche.length();
            if (ibeginn > -1) {
                boolean binnen = true;
                int ianzahlbegin = 1;
                int ianzahlend = 0;
                // verschachtelte Klammern mitzählen, bis die passende Endklammer erreicht ist
                while (binnen) {
                    int inaechsterBegin = sText.indexOf(sBegin, ipos);
                    int inaechstesEnde = sText.indexOf(sEnd, ipos);
                    if (inaechstesEnde == -1) {
                        bweiter = false;
                        binnen = false;
                    } else if (inaechsterBegin < inaechstesEnde && inaechsterBegin != -1) {
                        ianzahlbegin++;
                        ipos = inaechsterBegin + sBegin.length();
                    } else if (inaechsterBegin > inaechstesEnde && inaechstesEnde != -1
                            || inaechsterBegin == -1 && inaechstesEnde != -1) {
                        ianzahlend++;
                        ipos = inaechstesEnde + sEnd.length();
                    } else if (inaechsterBegin < 0) {
                        binnen = false;
                    }
                    // ipos is just past the balancing sEnd, so the cut removes opener, content and
                    // closer together.
                    if (ianzahlend == ianzahlbegin) {
                        sText = sText.substring(0, ibeginn) + sText.substring(ipos, sText.length());
                        binnen = false;
                    }
                }
            } else
                bweiter = false;
        }
        return sText;
    }

    /**
     * Wraps text between two copies of sTitlerahmen in sTagName tags, so
     * replaceTitel("==History==", "==", "H2") gives "<H2>History</H2>". The title may not contain
     * "=", so a run of "=" only matches when it is exactly the one passed. sTitlerahmen goes into
     * the pattern unquoted, which works for "=" runs because "=" has no special meaning in a
     * regex.
     */
    public static String replaceTitel(String sText, String sTitlerahmen, String sTagName) {
        Matcher matcher = Pattern.compile(sTitlerahmen + "([^=]+)" + sTitlerahmen).matcher(sText);
        // The matcher walks the original text while sText is rebuilt; each found title is replaced
        // wherever its exact framed form still occurs in the rebuilt text.
        while (matcher.find()) {
            String sTitel = matcher.group(1);
            sText = sText.replace(sTitlerahmen + sTitel + sTitlerahmen, "<" + sTagName + ">" + sTitel + "</" + sTagName + ">");
        }
        return sText;
    }
}
