/*
 * Shows a full-screen settings screen for text size, timeline text size, phase size, watermark
 * visibility and, when a "nightreading" marker file exists under the history browser path, a text
 * colour scheme. onCreate resolves the layout, views and labels by name at run time and fills the
 * labels for the app language. It then loads saved choices from ChronicaPreferences into the
 * spinners and sets listeners that copy each new selection into fields. The save button writes
 * those fields back as preferences and returns RESULT_OK with a "function" extra of "readoptions".
 * The delete button asks for confirmation, then empties the storage folder and ends the process.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixmetec.library.ChronicaPreferences;

/**
 * Started for a result; choices live only in the fields below between onCreate and the button
 * clicks, and nothing is written until the save button is pressed.
 */
public class OptionsActivity extends Activity {

	Button bok;
	Button bdelete;
	Spinner sptextsize;
	Spinner sptextcolors;
	Spinner sptextsizetimeline;
	Spinner spphasesize;
	Spinner spwatermark;
	TextView tvcolor;
	/**
	 * Spinner positions of the current choices, seeded from preferences in onCreate, updated by
	 * the listeners and written out as decimal strings by the save button.
	 */
	int iTextSizeSelection;
	int iTextSizeTimelineSelection;
	int iPhaseSizeSelection;
	int iWatermark;
	/**
	 * Colour scheme key, either "blackwhite" or "grayblack", as stored under the "textcolor"
	 * preference.
	 */
	String sTextviewercolors;
	int iScreenHeight = 0;
	int iScreenWidth = 0;
	int iOrientation;
	/**
	 * True only when the nightreading marker file exists; gates both the colour spinner's
	 * visibility and whether "textcolor" is saved.
	 */
	boolean bnightreadingoption;
	/**
	 * Static, so it is shared by all instances of this activity; each onCreate reassigns it from
	 * AppProperties.getInstance().
	 */
	static AppProperties appprop;
	ChronicaPreferences chronicapreferences;

	public OptionsActivity() {
		sTextviewercolors = "";
		bnightreadingoption = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once with this activity as context and reused by the delete button, which sets
		// its message and both buttons again on every click before showing it.
		AlertDialog.Builder alertboxdelete = new AlertDialog.Builder(this);
		appprop = AppProperties.getInstance();
		chronicapreferences = ChronicaPreferences.getInstance();
		Window window = getWindow();
		// Both window features are requested before setContentView, which Android requires;
		// requesting a feature after content is set throws.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// The layout and all view ids are resolved by name at run time, so renaming a resource
		// means changing the matching string here as well.
		int iLayout = getResources().getIdentifier("options", "layout",
				getPackageName());
		setContentView(iLayout);
		int ispinnertextsize = getResources().getIdentifier(
				"spinnertextsize", "id", getPackageName());
		int ispinnertextcolors = getResources().getIdentifier(
				"spinnertextcolors", "id", getPackageName());
		int ispinnertextsizetimeline = getResources().getIdentifier(
				"spinnertextsizetimeline", "id", getPackageName());
		int ispinnerphasesize = getResources().getIdentifier("spinnerphasesize",
				"id", getPackageName());
		int ispinnerwatermark = getResources().getIdentifier("spinnerwatermark",
				"id", getPackageName());

		sptextsize = (Spinner) findViewById(ispinnertextsize);
		sptextcolors = (Spinner) findViewById(ispinnertextcolors);
		sptextsizetimeline = (Spinner) findViewById(ispinnertextsizetimeline);
		spphasesize = (Spinner) findViewById(ispinnerphasesize);
		spwatermark = (Spinner) findViewById(ispinnerwatermark);
		tvcolor = (TextView) findViewById(getResources().getIdentifier(
				"labeltextcolor", "id", getPackageName()));

		// check if this is special version with night reading
		bnightreadingoption = (new File(appprop.getsHistoryBrowserPath() + "nightreading")).exists();
		// if not, remove selection box
		if (bnightreadingoption == false) {
			// The label is hidden together with the spinner so no heading is left without its
			// control.
			sptextcolors.setVisibility(View.GONE);
			tvcolor.setVisibility(View.GONE);
			sptextcolors.setVisibility(View.GONE);
		}

		// define English language labels as defaults
		String sOptionsTitle = getStringResourceByName("optionstitle_en");
		String sTextOptions = getStringResourceByName("textviewoptions_en");
		String sTextSize = getStringResourceByName("textsizeintextview_en");
		String sTimelineOptions = getStringResourceByName("timelineoptions_en");
		String sTimelineTextSize = getStringResourceByName("textsizeintimeline_en");
		String sPhaseSize = getStringResourceByName("phasesizeintimeline_en");
		String sOptionSave = getStringResourceByName("optionssavebutton_en");
		String sVerySmall = getStringResourceByName("optionverysmall_en");
		String sSmall = getStringResourceByName("optionsmall_en");
		String sNormal = getStringResourceByName("optionnormal_en");
		String sLarge = getStringResourceByName("optionlarge_en");
		String sVeryLarge = getStringResourceByName("optionverylarge_en");
		String sWatermark = getStringResourceByName("optionwatermark_en");
		String sHidden = getStringResourceByName("optionhidden_en");
		String sVisible = getStringResourceByName("optionvisible_en");
		String sDeleteContent = getStringResourceByName("optiondeletecontent_en");
		String sDelete = getStringResourceByName("optiondelete_en");
		String sDeleteQuestion = getStringResourceByName("deletequestion_en");
		// Each key is a base name plus the app language code, for example "optionstitle_" with
		// "de" gives "optionstitle_de", so every label needs a string resource per supported
		// language.
		try {
			sOptionsTitle = getStringResourceByName("optionstitle_"
					+ appprop.getsAppLanguage());
			sTextOptions = getStringResourceByName("textviewoptions_"
					+ appprop.getsAppLanguage());
			sTextSize = getStringResourceByName("textsizeintextview_"
					+ appprop.getsAppLanguage());
			sTimelineOptions = getStringResourceByName("timelineoptions_"
					+ appprop.getsAppLanguage());
			sTimelineTextSize = getStringResourceByName("textsizeintimeline_"
					+ appprop.getsAppLanguage());
			sPhaseSize = getStringResourceByName("phasesizeintimeline_"
					+ appprop.getsAppLanguage());
			sOptionSave = getStringResourceByName("optionssavebutton_"
					+ appprop.getsAppLanguage());
			sVerySmall = getStringResourceByName("optionverysmall_"
					+ appprop.getsAppLanguage ());
			sSmall = getStringResourceByName("optionsmall_"
					+ appprop.getsAppLanguage ());
			sNormal = getStringResourceByName("optionnormal_"
					+ appprop.getsAppLanguage ());
			sLarge = getStringResourceByName("optionlarge_"
					+ appprop.getsAppLanguage ());
			sVeryLarge = getStringResourceByName("optionverylarge_"
					+ appprop.getsAppLanguage ());
			sWatermark = getStringResourceByName("optionwatermark_"
					+ appprop.getsAppLanguage ());
			sHidden = getStringResourceByName("optionhidden_"
					+ appprop.getsAppLanguage ());
			sVisible = getStringResourceByName("optionvisible_"
					+ appprop.getsAppLanguage ());
			sDeleteContent = getStringResourceByName("optiondeletecontent_"
					+ appprop.getsAppLanguage ());
			sDelete = getStringResourceByName("optiondelete_"
					+ appprop.getsAppLanguage ());
			sDeleteQuestion = getStringResourceByName("deletequestion_"
					+ appprop.getsAppLanguage ());
		} catch (Exception e) {

		}

		TextView tvOptions = (TextView) findViewById(getResources()
				.getIdentifier("optionstitle", "id", getPackageName()));
		tvOptions.setText(sOptionsTitle);

		TextView optionsT = (TextView) findViewById(getResources()
				.getIdentifier("textviewoptions", "id", getPackageName()));
		optionsT.setText(sTextOptions);

		TextView sizeT = (TextView) findViewById(getResources().getIdentifier(
				"textsizeintextview", "id", getPackageName()));
		sizeT.setText(sTextSize);

		TextView tlO = (TextView) findViewById(getResources().getIdentifier(
				"timelineoptions", "id", getPackageName()));
		tlO.setText(sTimelineOptions);

		TextView tlT = (TextView) findViewById(getResources().getIdentifier(
				"textsizeintimeline", "id", getPackageName()));
		tlT.setText(sTimelineTextSize);

		TextView tlP = (TextView) findViewById(getResources().getIdentifier(
				"phasesizeintimeline", "id", getPackageName()));
		tlP.setText(sPhaseSize);

		TextView wm = (TextView) findViewById(getResources().getIdentifier(
				"watermark", "id", getPackageName()));
		wm.setText(sWatermark);

		bok = (Button) findViewById(getResources().getIdentifier(
				"optionsokbutton", "id", getPackageName()));
		bok.setText(sOptionSave);

		bdelete = (Button) findViewById(getResources().getIdentifier(
				"optionsdeletebutton", "id", getPackageName()));
		bdelete.setText(sDelete);
		TextView tvdeletecontent = (TextView) findViewById(getResources()
				.getIdentifier("labeldeletecontent", "id",
						getPackageName()));
		tvdeletecontent.setText(sDeleteContent);

		// hide delete content functions, if storage location is internal
		if (appprop.sHistoryBrowserPath.contains("files")) {
			tvdeletecontent.setVisibility(View.GONE);
			bdelete.setVisibility(View.GONE);
		}

		// Textview values
		List list = new ArrayList();
		list.add(sVerySmall);
		list.add(sSmall);
		list.add(sNormal);
		list.add(sLarge);
		list.add(sVeryLarge);

		// Textviewcolor values
		List colorlist = new ArrayList(); 
		// The color listener maps a selection back by comparing these exact German, Spanish and
		// English labels. Any label changed here must also be changed there.
		if (appprop.getsAppLanguage().equals("de")) {
			colorlist.add("Schwarz auf Weiss");
			colorlist.add("Grau auf Schwarz");
		} else if(appprop.getsAppLanguage().equals("es")) {
			colorlist.add("En blanco y negro");
			colorlist.add("Gris sobre Negro");

		} else { // default to English
			colorlist.add("Black on White");
			colorlist.add("Gray on Black");
		}

		// Timeline Size values
		List timelinelist = new ArrayList();
		timelinelist.add(sSmall);
		timelinelist.add(sNormal);
		timelinelist.add(sLarge);
		
		// Phase Size values
		List phaselist = new ArrayList();
		phaselist.add(sVerySmall);
		phaselist.add(sSmall);
		phaselist.add(sNormal);
		phaselist.add(sLarge);
		phaselist.add(sVeryLarge);
		
		// Watermark values
		List watermarklist = new ArrayList();
		watermarklist.add(sHidden);
		watermarklist.add(sVisible);		

		// Now define array adapters so that Spinner can see the list
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, list);
		ArrayAdapter coloradapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, colorlist);
		ArrayAdapter timelineadapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, timelinelist);
		ArrayAdapter phaseadapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, phaselist);
		ArrayAdapter watermarkadapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, watermarklist);

		sptextsize.setAdapter(adapter);
		sptextcolors.setAdapter(coloradapter);
		sptextsizetimeline.setAdapter(timelineadapter);
		spphasesize.setAdapter(phaseadapter);
		spwatermark.setAdapter(watermarkadapter);

		// Get stored settings for the selectors
		String sTextSizeLoad = "";
		String sTextColorLoad = "";
		String sTextSizeTimelineLoad = "";
		String sPhaseSizeLoad = "";
		String sWatermarkLoad = "";

		// An empty result means the key has never been saved, and the defaults set below stay in
		// place.
		sTextSizeLoad = chronicapreferences
				.getPreferenceValue("textsize");
		sTextColorLoad = chronicapreferences
				.getPreferenceValue("textcolor");
		sTextSizeTimelineLoad = chronicapreferences
				.getPreferenceValue("textsizetimeline");
		sPhaseSizeLoad = chronicapreferences
				.getPreferenceValue("phasesize");
		sWatermarkLoad = chronicapreferences
				.getPreferenceValue("watermark");

		
		// Set default values
		iTextSizeSelection = 2; sTextviewercolors = "blackwhite";
		iPhaseSizeSelection = 2; iTextSizeTimelineSelection = 1; iWatermark = 1;
		
		if (!sTextSizeLoad.equals(""))
			iTextSizeSelection = Integer.valueOf(sTextSizeLoad).intValue();
		if (!sTextColorLoad.equals(""))
			sTextviewercolors = sTextColorLoad;
		if (!sTextSizeTimelineLoad.equals(""))
			iTextSizeTimelineSelection = Integer.valueOf(sTextSizeTimelineLoad).intValue();
		if (!sPhaseSizeLoad.equals(""))
			iPhaseSizeSelection = Integer.valueOf(sPhaseSizeLoad).intValue();
		if (!sWatermarkLoad.equals(""))
			iWatermark = Integer.valueOf(sWatermarkLoad).intValue();
			
		// now lets set values as appropriate for this selection
		sptextsize.setSelection(iTextSizeSelection);
		// Any stored colour other than "blackwhite" selects the second entry, the gray on black
		// scheme.
		if (sTextviewercolors.equals("blackwhite")) sptextcolors.setSelection(0); // Black on White
		else sptextcolors.setSelection(1);
		sptextsizetimeline.setSelection(iTextSizeTimelineSelection);
		spphasesize.setSelection(iPhaseSizeSelection);
		spwatermark.setSelection(iWatermark);
		
		// Now setup event handlers for the spinner boxes
		sptextcolors
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View v,
							int position, long id) {
						String sSelected = (String) parent
								.getItemAtPosition(position);
						if (sSelected.equals("Schwarz auf Weiss")
								|| sSelected.equals("Black on White")
								|| sSelected.equals("En blanco y negro"))
							sTextviewercolors = "blackwhite";
						else if (sSelected.equals("Grau auf Schwarz")
								|| sSelected.equals("Gray on Black")
								|| sSelected.equals("Gris sobre Negro"))
							sTextviewercolors = "grayblack";
					}

					public void onNothingSelected(AdapterView parent) {
						// Do nothing.
					}
				});
		;

		// Spinners also report the selection set above once they are laid out, so the first call
		// just writes back the loaded value.
		sptextsize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) {
				String sSelected = (String) parent.getItemAtPosition(position);
				// The raw position is kept, and it is the same index passed to setSelection the
				// next time this screen opens.
				iTextSizeSelection = position;
			}

			public void onNothingSelected(AdapterView parent) {
				// Do nothing.
			}
		});

		sptextsizetimeline.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) {
				String sSelected = (String) parent.getItemAtPosition(position);
				// Position-as-value again, on the three-entry timeline list, so the range is 0 to
				// 2.
				iTextSizeTimelineSelection = position;
			}

			public void onNothingSelected(AdapterView parent) {
				// Do nothing.
			}
		});

		spphasesize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) {
				String sSelected = (String) parent.getItemAtPosition(position);
				// Position-as-value on the five-entry phase list, so the range is 0 to 4.
				iPhaseSizeSelection = position;
			}

			public void onNothingSelected(AdapterView parent) {
				// Do nothing.
			}
		});

		spwatermark.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) {
				String sSelected = (String) parent.getItemAtPosition(position);
				// 0 means hidden and 1 visible, matching the order of watermarklist.
				iWatermark = position;
			}

			public void onNothingSelected(AdapterView parent) {
				// Do nothing.
			}
		});
		// Only this click writes preferences; leaving the screen any other way discards the
		// changes made here.
		bok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				chronicapreferences.setPreferenceValue("textsize",
						String.valueOf(iTextSizeSelection));
				if (bnightreadingoption == true) // only store, if night reading
													// option is available
					chronicapreferences.setPreferenceValue("textcolor",
							sTextviewercolors);
				chronicapreferences.setPreferenceValue("textsizetimeline",
						String.valueOf(iTextSizeTimelineSelection));
				chronicapreferences.setPreferenceValue("phasesize",
						String.valueOf(iPhaseSizeSelection));
				chronicapreferences.setPreferenceValue("watermark",
						String.valueOf(iWatermark));
				// need to signal the caller that new options were selected
				Intent callerIntent = new Intent();
				// setResult must come before finish for the result to reach the activity that
				// started this one.
				callerIntent.putExtra("function", "readoptions");
				setResult(Activity.RESULT_OK, callerIntent);
				OptionsActivity.this.finish();
			}
		});
		
		bdelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog labels are looked up again on each click, in the app language current
				// at that moment.
				alertboxdelete.setMessage(getStringResourceByName("deletequestion_"
						+ appprop.getsAppLanguage ()));

				alertboxdelete.setPositiveButton(getStringResourceByName("optiondelete_"
						+ appprop.getsAppLanguage ()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// remove directory content
								String sBaseFolder = appprop.sHistoryBrowserPath;
								File BaseFolder = new File(sBaseFolder);
								purgeDirectory(BaseFolder);
								// exit
								OptionsActivity.this.finish();
								// Ends the process right after the purge, with exit status 1.
								System.exit(1);
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});

				// Cancel has an empty handler, so the dialog just closes and nothing is deleted.
				alertboxdelete
						.setNegativeButton(
								getStringResourceByName("cancel_" + appprop.getsAppLanguage ()),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});

				alertboxdelete.show();
			}
		});
	}

	/**
	 * getIdentifier returns 0 for an unknown name and getString(0) then throws
	 * Resources.NotFoundException, which is caught, so the method returns the placeholder text
	 * "String not found for'name'" instead of failing.
	 */
	String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		String result = "String not found for'" + aString + "'";
		try {
			int resId = getResources().getIdentifier(aString, "string",
					packageName);
			result = getString(resId);
		} catch (Exception e) {
		}
		return result;
	}



	/**
	 * The if has no body, so every key, back included, goes to the default Activity handling; back
	 * closes this screen without saving.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == android.view.KeyEvent.ACTION_DOWN
				&& keyCode != KeyEvent.KEYCODE_MENU) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Works depth-first: each subdirectory is emptied before its own delete, since File.delete
	 * fails on a non-empty directory. dir must be a readable directory, because listFiles returns
	 * null otherwise and the loop would throw NullPointerException.
	 */
	void purgeDirectory(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				purgeDirectory(file);
			file.delete();
		}
	}
}
