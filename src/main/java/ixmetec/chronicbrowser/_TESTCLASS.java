package ixmetec.chronicbrowser;

/**
 * A sample text with umlauts for the developer's unittest() in ChronicBrowser, which prints it to
 * check the encoding of the sources.
 */
public class _TESTCLASS {
	private static final String myString = "Grüße aus Köln, Zürich und Malmö";

	public static String getmyString() {
		return myString;
	}
}
