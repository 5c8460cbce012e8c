/*
 * Builds the map options dialog once. The constructor inflates the layout and looks up the seven
 * layer check boxes and the event amount seek bar. It then fills them with labels in the app
 * language and with the current MapOptions values. After that, showDialog can be called. Only Ok
 * copies every box and the bar position back into that same MapOptions object and then asks the
 * caller to redraw. Closing the dialog any other way leaves the options as they were.
 */
package ixmetec.chronicbrowser.options;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;

/**
 * Dialog for the map options: the layers the map shows and the amount of events. Ok stores them in
 * the MapOptions of the option handler and tells the caller to redraw.
 */
public class MapOptionDialog {
	View mView;
	Context context;
	OptionDialogPostProcess optionDialogPostProcess;
	/**
	 * This is the handler's own MapOptions instance, returned by getMapOptions, so the writes on
	 * Ok change what the handler holds.
	 */
	MapOptions mapOptions;
	CheckBox checkWorld, checkBorders, checkCountries, checkGeo, checkCities, checkTexts, checkEvents;
	TextView labelAmountEvents;
	SeekBar seekAmountEvents;

	public MapOptionDialog(Context context, OptionDialogPostProcess optionDialogPostProcess, OptionHandler optionHandler) {
		this.context = context;
		this.optionDialogPostProcess = optionDialogPostProcess;
		this.mapOptions = optionHandler.getMapOptions();

		// assignResources must run first, because assignTexts fills the views it looks up.
		assignResources();
		assignTexts();
	}

	/**
	 * Replaces mView and every view field, so calling it again after assignTexts would drop the
	 * filled texts and checks.
	 */
	public void assignResources() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = li.inflate(R.layout.mapoptiondialog, null);
		checkWorld = mView.findViewById(R.id.mapoptworld);
		checkBorders = mView.findViewById(R.id.mapoptborders);
		checkCountries = mView.findViewById(R.id.mapoptcountries);
		checkGeo = mView.findViewById(R.id.mapoptgeo);
		checkCities = mView.findViewById(R.id.mapoptcities);
		checkTexts = mView.findViewById(R.id.mapopttexts);
		checkEvents = mView.findViewById(R.id.mapoptevents);
		labelAmountEvents = mView.findViewById(R.id.mapoptamounteventslabel);
		seekAmountEvents = mView.findViewById(R.id.mapoptamountevents);
	}

	public void assignTexts() {
		checkWorld.setText(getText("mapoptworld_"));
		checkBorders.setText(getText("mapoptborders_"));
		checkCountries.setText(getText("mapoptcountries_"));
		checkGeo.setText(getText("mapoptgeo_"));
		checkCities.setText(getText("mapoptcities_"));
		checkTexts.setText(getText("mapopttexts_"));
		checkEvents.setText(getText("mapoptevents_"));
		labelAmountEvents.setText(getText("mapoptamountevents_"));

		checkWorld.setChecked(mapOptions.isShowWorld());
		checkBorders.setChecked(mapOptions.isShowBorders());
		checkCountries.setChecked(mapOptions.isShowCountries());
		checkGeo.setChecked(mapOptions.isShowGeo());
		checkCities.setChecked(mapOptions.isShowCities());
		checkTexts.setChecked(mapOptions.isShowTexts());
		checkEvents.setChecked(mapOptions.isShowEvents());
		// The seek bar position is the stored level itself, 2 unless changed.
		seekAmountEvents.setProgress(mapOptions.getAmoutEvents());
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
		builder.setTitle(getText("mapoptions_"));
		builder.setView(mView);
		// The button text is fixed and is not taken from the language strings.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mapOptions.setShowWorld(checkWorld.isChecked());
				mapOptions.setShowBorders(checkBorders.isChecked());
				mapOptions.setShowCountries(checkCountries.isChecked());
				mapOptions.setShowGeo(checkGeo.isChecked());
				mapOptions.setShowCities(checkCities.isChecked());
				mapOptions.setShowTexts(checkTexts.isChecked());
				mapOptions.setShowEvents(checkEvents.isChecked());
				mapOptions.setAmoutEvents(seekAmountEvents.getProgress());
				// Runs only after all eight values are written, so the redraw sees the whole new
				// set.
				optionDialogPostProcess.optionDialogPostProcess();
			}
		});
		builder.show();
	}

	/**
	 * Looks up the string named sName plus the current app language, read from AppProperties on
	 * each call.
	 */
	private String getText(String sName) {
		return MainActivityHelperClass.getStringResourceByName(sName + AppProperties.getInstance().getsAppLanguage());
	}
}
