package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates that modifyWikiTextOthers keeps and converts for fr, it and ru; every other
 * "{{...}}" is cut out there.
 */
public class WikiTemplates {

	public List<Wikitemplate> alTemplates = new ArrayList<Wikitemplate>();

	/**
	 * The same templates the de, en and es paths handle themselves: language references and
	 * quotes.
	 */
	public void init() {
		alTemplates.clear();
		// {{lang|la|Roma}} -> Roma
		alTemplates.add(new Wikitemplate("sprachverweis", "", "", "fr", "lang", "it", "lang"));
		// {{lang-en|Hello}} -> en Hello
		alTemplates.add(new Wikitemplate("sprachverweis_fr", "", "", "ru", "lang-"));
		// Zitate wie {{Zitat|...}} im Deutschen
		alTemplates.add(new Wikitemplate("formatierung", "<br><br>\"<i>", "\"</i><br><br>",
				"fr", "citation", "it", "citazione", "ru", "\u0446\u0438\u0442\u0430\u0442\u0430"));
	}
}
