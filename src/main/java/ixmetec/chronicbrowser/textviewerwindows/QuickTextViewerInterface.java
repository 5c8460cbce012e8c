package ixmetec.chronicbrowser.textviewerwindows;

import android.view.MotionEvent;

import java.util.List;

import ixmetec.chronicbrowser.IEventPhase;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ViewType;
import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * What the timeline, the gallery, the world map and the quick text viewer ask of the main
 * activity about the quick text popup.
 */
public interface QuickTextViewerInterface {
	void showWikiQuickText(IEventPhase event, MotionEvent mEvent, ViewType viewType);

	void showWikiQuickText(IEventPhase event, BoxPosition boxPosition);

	void showWikiQuickText(String wikiid);

	void showSummeryQuickText(String sYear, String sMonth, BoxPosition boxPosition);

	void hideQuickTextViewer();

	void openBookFromQuickTextViewerState();

	void quickTextViewerNextSection();

	void quickTextViewerPreviousSection();

	void showWikiQuickTextForCountry(List<MapDef> mapDefs, String label, MotionEvent me);

	void countryDoubleClicked(List<MapDef> soArrayOfMapDefs, MotionEvent oMotionEvent);

	void receiveWikitextForQuickTextViewer(WikiText wikiText);
}
