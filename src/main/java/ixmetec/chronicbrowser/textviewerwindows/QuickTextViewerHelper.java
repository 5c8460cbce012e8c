package ixmetec.chronicbrowser.textviewerwindows;

import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * The sections before and after the selected one, for the quick text viewer's buttons.
 */
public class QuickTextViewerHelper {

	/**
	 * null when the first section is selected.
	 */
	public static WikiSection getPreviousSection(WikiText wikiText) {
		int iSelected = wikiText.getSelectedSection();
		if (iSelected > 0) {
			return wikiText.getSection(iSelected - 1);
		}
		return null;
	}

	/**
	 * null when the last section is selected.
	 */
	public static WikiSection getNextSection(WikiText wikiText) {
		int iSelected = wikiText.getSelectedSection();
		if (iSelected < wikiText.sectionSize() - 1) {
			return wikiText.getSection(iSelected + 1);
		}
		return null;
	}
}
