/*
 * Builds the timeline options view in the constructor. Every label and spinner entry is looked up
 * by name plus the app language, and each spinner starts at the position matching its stored
 * preference or its default. The text colour row is hidden unless a nightreading file exists in
 * the history browser path, and the delete content row is always hidden here. showDialog shows the
 * view and wires the OK button. OK writes each spinner position back as a preference, dismisses
 * the dialog and calls optionDialogPostProcess on the context, so the context must implement
 * OptionDialogPostProcess.
 */
package ixmetec.chronicbrowser.options;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.library.ChronicaPreferences;

/**
 * The timeline options as a dialog: text size and colour of the text viewer, text and phase size
 * of the timeline, the year watermark and the quick text. OK saves them under the preference keys
 * OptionsActivity uses and lets the context (an OptionDialogPostProcess) redraw.
 */
public class TimelineOptionDialog {
	Context context;
	OptionHandler optionHandler;
	View mView;
	Spinner sptextsize;
	Spinner sptextcolors;
	Spinner sptextsizetimeline;
	Spinner spphasesize;
	Spinner spwatermark;
	Spinner spquicktext;
	boolean bnightreadingoption;
	/**
	 * Read once in the constructor; every text of this dialog uses it.
	 */
	String sAppLanguage;

	public TimelineOptionDialog(Context context, OptionHandler optionHandler) {
		this.context = context;
		this.optionHandler = optionHandler;
		sAppLanguage = AppProperties.getInstance().getsAppLanguage();

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = li.inflate(R.layout.options, null);

		setText(R.id.optionstitle, "optionstitle_");
		setText(R.id.textviewoptions, "textviewoptions_");
		setText(R.id.textsizeintextview, "textsizeintextview_");
		setText(R.id.labeltextcolor, "optiontextcolor_");
		setText(R.id.timelineoptions, "timelineoptions_");
		setText(R.id.textsizeintimeline, "textsizeintimeline_");
		setText(R.id.phasesizeintimeline, "phasesizeintimeline_");
		setText(R.id.watermark, "optionwatermark_");
		setText(R.id.labelquicktext, "optionquicktext_");
		setText(R.id.optionsokbutton, "optionssavebutton_");

		// Same steps and defaults as OptionsActivity; the spinner position is the stored value.
		String[] sSizes = { "optionverysmall_", "optionsmall_", "optionnormal_", "optionlarge_", "optionverylarge_" };
		String[] sShow = { "optionhidden_", "optionvisible_" };
		// Text size has five steps; position 2, normal, applies when nothing is stored, as
		// OptionHandler returns.
		sptextsize = setSpinner(R.id.spinnertextsize, sSizes, OptionHandler.getTextSizeTextViewer());
		// Only two colours are offered: a stored grayblack selects position 1, and anything else,
		// including no value, selects black on white.
		sptextcolors = setSpinner(R.id.spinnertextcolors, new String[] { "optionblackwhite_", "optiongrayblack_" },
				ChronicaPreferences.getPreferenceValue("textcolor").equals("grayblack") ? 1 : 0);
		// The timeline text size has only three steps, so its default 1 is normal.
		sptextsizetimeline = setSpinner(R.id.spinnertextsizetimeline, new String[] { "optionsmall_", "optionnormal_", "optionlarge_" },
				getPreference("textsizetimeline", 1));
		// Phase size uses the five-step list, where default 2 is also normal.
		spphasesize = setSpinner(R.id.spinnerphasesize, sSizes, getPreference("phasesize", 2));
		// Watermark and quick text start at visible, position 1, unless a value other than 1 is
		// stored.
		spwatermark = setSpinner(R.id.spinnerwatermark, sShow, OptionHandler.isShowWaterMark() ? 1 : 0);
		spquicktext = setSpinner(R.id.spinnerquicktext, sShow, OptionHandler.isShowQuicktext() ? 1 : 0);

		// the text colour is offered only in the special version with night reading
		bnightreadingoption = new File(AppProperties.getInstance().getsHistoryBrowserPath() + "nightreading").exists();
		if (!bnightreadingoption) {
			mView.findViewById(R.id.labeltextcolor).setVisibility(View.GONE);
			sptextcolors.setVisibility(View.GONE);
		}
		// The quick text row is made visible here, whatever the layout sets.
		mView.findViewById(R.id.labelquicktext).setVisibility(View.VISIBLE);
		spquicktext.setVisibility(View.VISIBLE);
		// deleting the content belongs to OptionsActivity only
		mView.findViewById(R.id.labeldeletecontent).setVisibility(View.GONE);
		mView.findViewById(R.id.optionsdeletebutton).setVisibility(View.GONE);
	}

	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialogStyle);

		builder.setView(mView);
		final AlertDialog mDialog = builder.create();
		mDialog.show();

		// OK is a button inside mView, not an AlertDialog button, so the dialog closes only
		// through the dismiss in this listener or a cancel.
		Button bok = mView.findViewById(R.id.optionsokbutton);
		bok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions are stored as numbers that the reading code turns straight back into
				// spinner positions; choosing large stores 3.
				ChronicaPreferences.setPreferenceValue("textsize", String.valueOf(sptextsize.getSelectedItemPosition()));
				// only stored where the colour can be chosen
				if (bnightreadingoption)
					ChronicaPreferences.setPreferenceValue("textcolor",
							sptextcolors.getSelectedItemPosition() == 1 ? "grayblack" : "blackwhite");
				ChronicaPreferences.setPreferenceValue("textsizetimeline", String.valueOf(sptextsizetimeline.getSelectedItemPosition()));
				ChronicaPreferences.setPreferenceValue("phasesize", String.valueOf(spphasesize.getSelectedItemPosition()));
				// Position 0 stores 0 and position 1 stores 1, matching isOn, which treats 1 or no
				// value as on.
				ChronicaPreferences.setPreferenceValue("watermark", String.valueOf(spwatermark.getSelectedItemPosition()));
				ChronicaPreferences.setPreferenceValue("quicktext", String.valueOf(spquicktext.getSelectedItemPosition()));
				// Every value is saved before the cast, so a context that is not an
				// OptionDialogPostProcess throws ClassCastException only after saving.
				mDialog.dismiss();
				((OptionDialogPostProcess) context).optionDialogPostProcess();
			}
		});
	}

	private String getStringResourceByName(String sName) {
		return MainActivityHelperClass.getStringResourceByName(sName + sAppLanguage);
	}

	private void setText(int iId, String sName) {
		((TextView) mView.findViewById(iId)).setText(getStringResourceByName(sName));
	}

	/**
	 * Adds the translated names in array order and selects iSelection, so the array order must
	 * match the stored numbers.
	 */
	private Spinner setSpinner(int iId, String[] sNames, int iSelection) {
		List<String> alValues = new ArrayList<String>();
		for (String sName : sNames)
			alValues.add(getStringResourceByName(sName));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, alValues);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = mView.findViewById(iId);
		spinner.setAdapter(adapter);
		spinner.setSelection(iSelection);
		return spinner;
	}

	/**
	 * Returns iDefault when nothing is stored; a stored value that is not a number throws
	 * NumberFormatException.
	 */
	private int getPreference(String sPreference, int iDefault) {
		String sValue = ChronicaPreferences.getPreferenceValue(sPreference);
		return sValue.equals("") ? iDefault : Integer.valueOf(sValue);
	}
}
