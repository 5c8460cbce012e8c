package ixmetec.chronicbrowser.textviewer;

import java.util.HashMap;

/**
 * One wiki template: its name in each language, the function that handles it in
 * WikiTextFunctions.modifyWikiTextOthers, and that function's replacement texts.
 */
public class Wikitemplate {

	public String sFunktion = "";
	public String sErsatzvorne = "";
	public String sErsatzhinten = "";
	public boolean bcasesensitive = false;
	private String sErsatz = "";
	private String sFormat = "";
	private HashMap<String, String> hmSprachNamen = new HashMap<String, String>();

	/**
	 * asSprachNamen holds pairs of language and template name, e.g. "fr", "citation".
	 */
	public Wikitemplate(String sFunktion, String sErsatzvorne, String sErsatzhinten, String... asSprachNamen) {
		this.sFunktion = sFunktion;
		this.sErsatzvorne = sErsatzvorne;
		this.sErsatzhinten = sErsatzhinten;
		for (int i = 0; i + 1 < asSprachNamen.length; i += 2) {
			hmSprachNamen.put(asSprachNamen[i], asSprachNamen[i + 1]);
		}
	}

	/**
	 * "" when the template has no name in this language.
	 */
	public String getSprachName(String sSprache) {
		String sName = hmSprachNamen.get(sSprache);
		if (sName == null) {
			return "";
		}
		return sName;
	}

	public boolean isBcasesensitive() {
		return bcasesensitive;
	}

	public String getsErsatz() {
		return sErsatz;
	}

	public String getsFormat() {
		return sFormat;
	}
}
