package ixmetec.chronicbrowser.textviewerwindows;

import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * The text the quick text viewer shows and whether it is still being loaded.
 */
public class QuickTextViewerState {

	private boolean bQuickTextViewerLoading = false;
	private WikiText wikiText;

	public boolean isQuickTextViewerLoading() {
		return bQuickTextViewerLoading;
	}

	public void setQuickTextViewerLoading(boolean bQuickTextViewerLoading) {
		this.bQuickTextViewerLoading = bQuickTextViewerLoading;
	}

	public WikiText getWikiText() {
		return wikiText;
	}

	public void setWikiText(WikiText wikiText) {
		this.wikiText = wikiText;
	}
}
