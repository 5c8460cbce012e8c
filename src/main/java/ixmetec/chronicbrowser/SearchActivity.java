package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import ixmetec.chronicbrowser.helpers.VersionCheckerService;

/**
 * Sucht in den geladenen Ereignissen und Phasen: ab 3 Zeichen im Titel, eine Zahl als Jahr der
 * Ereignisse (vor und nach Christus). Ein Treffer springt in der Zeitleiste dorthin
 * ("jumptimeline"); in der Demo sind Treffer ausserhalb des Demo-Zeitraums unkenntlich und fuehren
 * zum Kaufangebot. Back gibt RESULT_CANCELED.
 */
public class SearchActivity extends ListActivity {
	static final int MAX_TREFFER = 200;
	static AppProperties appprop;
	ArrayList<IEventPhase> alTreffer = new ArrayList<IEventPhase>();
	ArrayList<String> alNames = new ArrayList<String>();
	ArrayList<String> alWikiids = new ArrayList<String>();
	ArrayList<String> alDates = new ArrayList<String>();
	EventsAdapter eventsadapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appprop = AppProperties.getInstance();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		EditText etSuche = (EditText) findViewById(R.id.searchtext);
		etSuche.setHint(MainActivityHelperClass.getStringResourceByName("searchhint_" + appprop.getsAppLanguage()));

		// the rows are the bookmark rows: date, title and the picture of the event or phase
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		eventsadapter = new EventsAdapter(this, alNames, alWikiids, alDates, appprop.getsImagesPath(), appprop.getsDatabasePath(),
				appprop.getsDatabasename(), bm, R.layout.bookmarkrow, R.id.eventyear, R.id.eventtext, R.id.icon);
		setListAdapter(eventsadapter);

		etSuche.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				suche(s.toString().trim());
			}
		});
	}

	/**
	 * Fills the list with at most MAX_TREFFER hits, sorted by date. A number (a year) finds the
	 * real events (not the overviews) whose year has that absolute value; other text of at least
	 * 3 characters is looked for inside the titles of events and phases, ignoring case.
	 */
	void suche(String sSuche) {
		alTreffer.clear();
		boolean bJahr = sSuche.matches("\\d{1,5}");
		if (bJahr || sSuche.length() >= 3) {
			String sKlein = sSuche.toLowerCase();
			for (Event event : HistoryData.getEvents()) {
				if (bJahr ? event.isRealEvent() && Math.abs(event.getEventDate().getYear()) == Integer.parseInt(sSuche)
						: event.getsEventTitle().toLowerCase().contains(sKlein))
					alTreffer.add(event);
			}
			if (!bJahr) {
				for (Phase phase : HistoryData.getPhases()) {
					if (phase.getsPhaseTitle().toLowerCase().contains(sKlein))
						alTreffer.add(phase);
				}
			}
			Collections.sort(alTreffer, (a, b) -> getDate(a).compareTo(getDate(b)));
			if (alTreffer.size() > MAX_TREFFER)
				alTreffer.subList(MAX_TREFFER, alTreffer.size()).clear();
		}

		alNames.clear();
		alWikiids.clear();
		alDates.clear();
		for (IEventPhase treffer : alTreffer) {
			String sTitel = treffer.getTitle();
			// in the demo every letter and digit of a title outside the demo range becomes "?"
			if (isMaskiert(treffer))
				sTitel = sTitel.replaceAll("[a-zA-Z0-9]", "?");
			alNames.add(sTitel);
			alWikiids.add(treffer.getWikiId());
			if (treffer instanceof Phase)
				alDates.add(((Phase) treffer).getDateFrom().getDateLabelShort() + " - "
						+ ((Phase) treffer).getDateTo().getDateLabelShort());
			else
				alDates.add(getDate(treffer).getDateLabelShort());
		}
		eventsadapter.notifyDataSetChanged();
	}

	static HistoryDate getDate(IEventPhase treffer) {
		if (treffer instanceof Phase)
			return ((Phase) treffer).getDateFrom();
		return ((Event) treffer).getEventDate();
	}

	/**
	 * A phase counts by the year the timeline jumps to for it, the middle of the phase.
	 */
	static boolean isMaskiert(IEventPhase treffer) {
		if (!MainActivityHelperClass.isDemoVersion())
			return false;
		int iJahr = getDate(treffer).getYear();
		if (treffer instanceof Phase) {
			Phase phase = (Phase) treffer;
			iJahr = phase.getYearfrom() + (phase.getYearto() - phase.getYearfrom()) / 2;
		}
		return !VersionCheckerService.isYearInDemoRange(iJahr);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		IEventPhase treffer = alTreffer.get(position);
		Intent myintent = new Intent();
		if (isMaskiert(treffer)) {
			myintent.putExtra("function", "showPurchaseAlertBox");
		} else {
			myintent.putExtra("function", "jumptimeline");
			myintent.putExtra("wikiid", treffer.getWikiId());
		}
		setResult(Activity.RESULT_OK, myintent);
		finish();
	}
}
