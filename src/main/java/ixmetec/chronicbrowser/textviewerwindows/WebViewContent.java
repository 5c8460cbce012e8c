/*
 * Supplies fixed HTML snippets and German sample text, most likely for loading into a web view.
 * Every method is static, takes at most one argument and returns a new string each call. No state
 * is shared between the methods, and they can be called in any order.
 */
package ixmetec.chronicbrowser.textviewerwindows;

public class WebViewContent {
	/**
	 * The one size value goes into both width and height, so the image is always square. For
	 * example, 64 gives width="64" height="64". The src is a relative file name, so it resolves
	 * against the base the page is loaded with.
	 */
	public static String getImageTag(int size) {
		return "<img width=\"" + size + "\" height=\"" + size + "\"  " +
				"src=\"bridge.jpg\">";
	}

	/**
	 * The same passage is appended twice with nothing in between. The result is exactly double one
	 * passage, and the second copy starts right after the first copy's last word.
	 */
	public static String getText() {
		return new StringBuilder()
				.append("Hier kommen die situationsbezogenen Textualit\u00c3\u00a4tskriterien" +
						" ins Spiel: Texte sind auch dadurch bestimmt, dass ein " +
						"Sender sie mit einer bestimmten Absicht (Intention) pro" +
						"duziert und/oder ein Empf\u00c3\u00a4nger sie als solche akzeptiert. " +
						"Ob ein Text f\u00c3\u00bcr einen bestimmten Empf\u00c3\u00a4nger akzeptabel ist, " +
						"h\u00c3\u00a4ngt wiederum stark davon ab, ob dieser einen Zusamme" +
						"nhang der empfangenen \u00c3\u0084u\u00c3\u009ferung mit seiner Situation herstellen, " +
						"den Text also in seine Vorstellungswelt \u00e2\u0080\u009eeinbauen\u00e2\u0080\u009c kann (Situationalit\u00c3\u00a4t), und" +
						" ob der Text f\u00c3\u00bcr ihn informativ ist, also in einem bestimmten Verh\u00c3\u00a4ltnis erwartete und unerwartete")
				.append("Hier kommen die situationsbezogenen Textualit\u00c3\u00a4tskriterien" +
						" ins Spiel: Texte sind auch dadurch bestimmt, dass ein " +
						"Sender sie mit einer bestimmten Absicht (Intention) pro" +
						"duziert und/oder ein Empf\u00c3\u00a4nger sie als solche akzeptiert. " +
						"Ob ein Text f\u00c3\u00bcr einen bestimmten Empf\u00c3\u00a4nger akzeptabel ist, " +
						"h\u00c3\u00a4ngt wiederum stark davon ab, ob dieser einen Zusamme" +
						"nhang der empfangenen \u00c3\u0084u\u00c3\u009ferung mit seiner Situation herstellen, " +
						"den Text also in seine Vorstellungswelt \u00e2\u0080\u009eeinbauen\u00e2\u0080\u009c kann (Situationalit\u00c3\u00a4t), und" +
						" ob der Text f\u00c3\u00bcr ihn informativ ist, also in einem bestimmten Verh\u00c3\u00a4ltnis erwartete und unerwartete")
				.toString();
	}

	/**
	 * Works like getText with a shorter sentence, and the two copies are likewise joined with no
	 * space after the period.
	 */
	public static String getSmallText() {
		return new StringBuilder()
				.append("Hier kommen die situationsbezogenen Textualit\u00c3\u00a4tskriterien" +
						" ins Spiel.")
				.append("Hier kommen die situationsbezogenen Textualit\u00c3\u00a4tskriterien" +
						" ins Spiel.")
				.toString();
	}

	/**
	 * Returns one constant string and takes no input.
	 */
	public static String getMeatTag() {
		return "<meta name=\\\"viewport\\\" content=\\\"target-densitydpi=device-" +
				"dpi\\\" />";
	}
}
