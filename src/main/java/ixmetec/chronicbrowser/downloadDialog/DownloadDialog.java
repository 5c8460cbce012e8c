/*
 * Shows the download, update or resume question as an AlertDialog with an HTML message and an
 * optional content-language spinner. The constructor inflates the layout with assignResources,
 * builds the message from the DownloadInfo sizes via getQuestion and getUpdateContinueMessage,
 * then fills texts and the spinner with assignTexts. show must run afterwards: it creates the
 * dialog, adds the buttons, colours them, hides the download button when space is short, and hides
 * the language choice when it does not apply. Button presses and language changes are passed to
 * the IDownloadDialogPostProcess callback.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.IndependentVersionTransitionHelper;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.download.DownloadInfo;
import ixmetec.chronicbrowser.download.DownloadType;
import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Anzeige des Aktualisierungsdialoges
 *
 */
public class DownloadDialog {
    
    /**
     * Created in show; the spinner listener dismisses it after a language change.
     */
    AlertDialog dialog;
    View downloadDialogView;
    WebView webView;
	Context context;
    Spinner languageSpinner;
    TextView languageLabel;
    /**
     * Filled in assignTexts and read by setButtons, so assignTexts must run before show.
     */
    private String cancelButtonText="", resumeButtonText="", downloadButtonText="";
    String dialogTitle = "";
    private String[] mLanguageArray = new String[]{};
    private final List<String> operations;
    private IDownloadDialogPostProcess idownloadDialogPostProcess;
    private AppProperties appProperties;
    /**
     * Display names by spinner position; stays null unless both the language resource array and
     * supportedLanguages are non-empty.
     */
    String[] spinnerArray;
    /**
     * Maps a display name to its ISO language code for the spinner listener.
     */
    HashMap<String, String> spinnerMap;
    //Auswahlspinner wird über ungewollte Vorauswahl beim Ändern nach der Initialisierung erzeugt
    boolean initializing = true;
    /**
     * Appended after the question text; the WebView renders it as whitespace inside the HTML.
     */
    public final static  String EOL = "\n\r";
    /**
     * Evaluated before the constructor body runs; for devices whose language is not en or de it
     * consults AppProperties.getInstance().
     */
    private List<String> supportedLanguages = supportedLanguages(LanguageHelper.getDeviceLanguage());

    
    public DownloadDialog(final Context c,
			final String language, 
			final List<String> operations,
			final IDownloadDialogPostProcess idownloadDialogPostProcess,
    		final DownloadInfo di,
			AppProperties appProperties) {
    	this.appProperties = appProperties;
    	// Auswahlspinner wird über ungewollte Vorauswahl beim Ändern nach der Initialisierung erzeugt
		initializing = true;
		this.context = c;
		this.operations = operations;
		this.idownloadDialogPostProcess = idownloadDialogPostProcess;
		this.assignResources();
		final String message = getUpdateDialogMessage(
				di.getDownloadType(),
				di.getFreeSpace(),
				di.getSpaceNeededDuringInstallation(),
				di.getSpaceNeededAfterInstallation(),
				di.getDownloadSize());
		
		assignTexts(
				message,
				language,
				getTitle(di.getDownloadType()));
		
	}
    
    /**
     * Wraps the text in a span coloured by string2. The text is not escaped, so markup inside
     * resource strings is rendered as HTML.
     */
    private String addWords(String string, String string2) {
    	    	return "<span style=\"color: " + string2 + ";\">" + string + "</span>";
    }
    

    /**
     * The highlight colours apply only to a first download on a build that allows online use;
     * every other case gets white buttons. Must run after dialog.show(), because the dialog's
     * buttons exist only once it is shown.
     */
    private void colorButtons(DownloadType downloadType, AlertDialog dialog) {
    	if (downloadType == DownloadType.FIRST_DOWNLOAD 
    			&& VersionService.isOnlinePossibleType() ) {
	    	dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(Color.YELLOW);
	    	dialog.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
	    	dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.GREEN);
    	} else {
	    	dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
	    	dialog.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
	    	dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    	}
    	
    }  
    
    /**
     * Resource names are a prefix plus the app language, e.g. "frageupdate_de".
     */
    private String getQuestion(DownloadType downloadType) {
		// Fragetext analog des Downloadtyps bestimmen
		String sMessage = "";
		if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
			sMessage = getStringResourceByName("frageresume_"
					+ appProperties.getAppLanguage()) + EOL;
		} else if (downloadType == DownloadType.UPDATE) {
			sMessage = getStringResourceByName("frageupdate_"
					+ appProperties.getAppLanguage()) + EOL;
		} else {
			sMessage = getStringResourceByName("fragetransfer_"
					+ appProperties.getAppLanguage()) + EOL;
			// Side effect: for a first download the image extension property is reset to a fixed
			// placeholder text.
			appProperties.setsImageExtension("noch keine");
		}
		return sMessage;
	}
    
    /**
	 * Ermitteln des Textfensters des AlertDialoges
	 * @param downloadType
	 * @return Titel des Dialoges
	 */
	private String getTitle(DownloadType downloadType) {
		String dialogTitle;
		// The title resource is t3 for resume, t1 for update and t2 for any other type.
		if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
			dialogTitle = getStringResourceByName("t3_"
					+ appProperties.getAppLanguage());
		} else if (downloadType == DownloadType.UPDATE) {
				dialogTitle = getStringResourceByName("t1_"
					+ appProperties.getAppLanguage());
		} else {
			dialogTitle = getStringResourceByName("t2_"
					+ appProperties.getAppLanguage());
		}
		return dialogTitle;
	}
    
    private String getUpdateContinueMessage(
			float localfreeSpace, 
			float spaceNeededDuringInstallation,
			float spaceNeededAfterInstallation, 
			float downloadSize,
			String sMessage) {
    	
    	
		String updateSizeTitle = "updatesizetitle";
		String spaceNeededAfterTitle = "spaceneededafter";

		// The alpha FF keeps toHexString at eight digits, so substring(2) drops exactly the alpha:
		// 0xFF00FF00 gives "#00ff00", 0xFFFF0000 gives "#ff0000" and 0xFF000000 gives "#000000". A
		// colour with alpha 0 would lose colour digits here.
		final String sColorSmallSpace = "#"+Integer.toHexString(0xFF00FF00).substring(2);
		final String sColorLargeSpace = "#"+Integer.toHexString(0xFFFF0000).substring(2);
		final String sColorNormal    = "#"+Integer.toHexString(0xFF000000).substring(2);

		final StringBuilder b = new StringBuilder();
		b.append(sMessage);

		final String str1 = translateText(updateSizeTitle);
		final String str2 = translateText(spaceNeededAfterTitle);	
		
		// Example with free 500, during 800, after 600, download 300: the during line is red,
		// after is red because 500 < 600, and the download size is black. With free 1000, only the
		// download size and after lines appear, both green. The free space line that follows is
		// always green.
		if (localfreeSpace < spaceNeededDuringInstallation) {
			b.append(line(addWords(translateText("spaceneededinstallation"), sColorNormal)
					+ " " +addWords(spaceNeededDuringInstallation + " MB", sColorLargeSpace)));
	
			if (localfreeSpace < spaceNeededAfterInstallation) {
				b.append(line(addWords(str2, sColorNormal) + " " +
						addWords(spaceNeededAfterInstallation + " MB", sColorLargeSpace)));
			} else {
				b.append(line(addWords(str2, sColorNormal) + " " +
						addWords(spaceNeededAfterInstallation + " MB", sColorSmallSpace)));
			}
			b.append(line(addWords(str1, sColorNormal) + " " +
					addWords(downloadSize + " MB", sColorNormal)));
			
		} else {
			b.append(line(addWords(str1, sColorNormal) + " " + addWords(downloadSize + " MB", sColorSmallSpace)));
			b.append(line(addWords(str2, sColorNormal) + " " +
					addWords(spaceNeededAfterInstallation + " MB", sColorSmallSpace)));
		}
		b.append(line(addWords(translateText("freespace"), sColorNormal)
				+ " " + addWords(localfreeSpace + " MB", sColorSmallSpace)));
		
		// The stable-connection notice closes every message.
		b.append(line(addWords(translateText("stableinternet"), sColorNormal)));
		
		
		return b.toString();
	}
    
    
    private String getUpdateDialogMessage(DownloadType downloadType,
			float localfreeSpace, float spaceNeededDuringInstallation,
			float spaceNeededAfterInstallation, float downloadSize) {
		
		String sMessage = getQuestion(downloadType);
		
		String message = getUpdateContinueMessage(
				localfreeSpace,
				spaceNeededDuringInstallation,
				spaceNeededAfterInstallation, 
				downloadSize,
				sMessage);
		return message;
    }

    
    private String line(String text) {
    	return "<p>"+text+"</p>";
    }

    /**
     * Aktionen der Buttons bei Eintreten bestimmter Bedingungen
     * @param downloadType
     * @param builder
     */
    private int setButtons(DownloadType downloadType, AlertDialog.Builder builder) {
    	// The positive button always starts the download with the operations list. For a resume
    	// the neutral resume button replaces cancel, so that dialog has no cancel button.
    	builder.setPositiveButton(downloadButtonText, (dialog, which) -> idownloadDialogPostProcess.downloadDialogPostProcessStartOffline(operations));
    	if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
		    	
				builder.setNeutralButton(resumeButtonText, (dialog, which) -> idownloadDialogPostProcess.downloadDialogPostProcessResume(operations));

		} else {
			builder.setNegativeButton(cancelButtonText, (dialog, which) -> idownloadDialogPostProcess.downloadDialogPostProcessCancel());
		}
        return DialogInterface.BUTTON_NEUTRAL;
	}
    
    
    
    
    private String substituteVariables(String onlinedesc,
			float deltaUpdateSize, float updateSize) {
		// Replaces every ${S} with the float text of updateSize, e.g. 12.5f becomes "12.5".
		return onlinedesc.replace("${S}" , ""+updateSize);
	}

    
    
    
    private String translateText(String str) {
		// Example: "freespace" with language "en" looks up "freespace_en" and strips carriage
		// returns.
		return getStringResourceByName(str
				+ "_" + appProperties.getAppLanguage()).replace("\r", "");
	
	}

    public void assignResources() {
        
        // Inflated without a parent; show later attaches the view to the builder.
        downloadDialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.downloaddialog, null);

        webView = downloadDialogView.findViewById(R.id.downloaddialogmessage);
        languageLabel = downloadDialogView.findViewById(R.id.chooselanguagelabel);
        languageSpinner = downloadDialogView.findViewById(R.id.languageSpinner);
        
        webView.setBackgroundColor(context.getResources().getColor(R.color.dialogbackground));
       
	    // The first selection callback, caused by setAdapter and setSelection in assignTexts, is
	    // swallowed by the initializing flag. Later picks map the display name to its ISO code,
	    // notify the callback and close the dialog.
	    languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
	        	if (!initializing) {
		        	String selectedLanguagesText = spinnerArray[position];
		        	String sAppLanguage = spinnerMap.get(selectedLanguagesText);
		        	idownloadDialogPostProcess.downloadDialogPostChooseLanguage(sAppLanguage);
		        	dialog.dismiss();
	        	}
	        	// Cleared after the first callback whichever branch ran.
	        	initializing = false;
	        }
	        
	        @Override
	        public void onNothingSelected( final AdapterView<?> arg0) {
	        	
	        }
	    });
        
        
    } 
    
    public void assignTexts(final String message, final String language, String dialogTitle ) {
        
        String chooselanguagelabel = MainActivityHelperClass
                .getStringResourceByName("contentlanguage_" + language);
        // The message is HTML and is loaded without a base URL.
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", "");
        languageLabel.setText(chooselanguagelabel);
        languageLabel.setTextAppearance(context, R.style.largeText);
        cancelButtonText = MainActivityHelperClass.getStringResourceByName("cancel_" + language);
        resumeButtonText = MainActivityHelperClass.getStringResourceByName("antwortresume_" + language);
        downloadButtonText = MainActivityHelperClass.getStringResourceByName("buttondownload_" + language);
        this.dialogTitle = dialogTitle;
        // Each entry is split at ';' into a display name and an ISO code; an entry without ';'
        // throws at lang_country[1].
        this.mLanguageArray = MainActivityHelperClass.getResourceStringArray(MainActivityHelperClass.getResourceIdArray("languages"));
        if (mLanguageArray.length > 0) {
        	if (supportedLanguages.size() > 0	) {
        		List<String> languages = Arrays.asList(mLanguageArray);
    	        spinnerMap = new HashMap<>();
    	        // Sized to supportedLanguages. Example: device "fr" that is supported gives [fr,
    	        // en] and two slots, filled in the order of the resource array. Unmatched slots
    	        // stay null, and more matches than slots throw.
    	        spinnerArray = new String[supportedLanguages.size()];
    	        int iSelected = 0;
    	        int iPosition = 0;
    	        for (String lang : languages) {
    	        	String[] lang_country = lang.split(";");
    	        	String language_Descr = lang_country[0];
    	        	String lang_iso = lang_country[1];
    	        	if (supportedLanguages.contains(lang_iso)) {
    	        		spinnerMap.put(language_Descr, lang_iso);
    	        		spinnerArray[iPosition] = language_Descr;
    	        		// If the app language is not among the matches, the first entry stays
    	        		// selected.
    	        		if (lang_iso.equals(language)) {
    	        			iSelected = iPosition;
    	        		}
    	        		iPosition++;
    	        	}
    	        }
    	        
	        	ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
						android.R.layout.simple_spinner_item, spinnerArray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				languageSpinner.setAdapter(adapter);
				languageSpinner.setSelection(iSelected);  
        	}
        }

        
    }
    
    public String getStringResourceByName(final String aString) {
		return IndependentVersionTransitionHelper.getStringResourceByName(context, aString);
	}

    /**
     * 
     * Anzeige des DownloadDialogs
     * @param downloadType
     *
     */
    public void show(DownloadInfo downloadInfo, DownloadType downloadType) {
        // The language choice is offered only for a first download in a non-demo build.
        boolean showLanguage = true;
        if (VersionService.isDemoVersion()) {
            showLanguage = false;
        } else if (downloadType == DownloadType.UPDATE || downloadType == DownloadType.CONTINUI_DOWNLOAD) {
            showLanguage = false;
        }

        final AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);

        // The comparison is strict, so equal values count as too little: needing 600 with 600 free
        // disables and hides the download button.
        final boolean sufficientSpaceAfterInstallation = downloadInfo.getSpaceNeededAfterInstallation() < downloadInfo.getFreeSpace();

        // KITKAT_WATCH is API level 20; older devices get a different dialog icon.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            b.setIcon(R.drawable.dialogicon);
        } else {
            b.setIcon(R.drawable.icon);
        }
        b.setTitle(dialogTitle);
        b.setView(downloadDialogView);

        setButtons(downloadType, b);

        dialog = b.create();
        dialog.show();

        colorButtons(downloadType, dialog);
        
        if (!sufficientSpaceAfterInstallation) {
         	dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
          	dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
        }
        
        // supportedLanguages holds at most two codes: en and de devices get an empty list and
        // unsupported languages get [en], so only a supported other language shows the spinner.
        boolean showFlagThatThereIsMoreThanOneLanguage = supportedLanguages.size() > 1;

        if (!showLanguage || !showFlagThatThereIsMoreThanOneLanguage) {
        	languageLabel.setVisibility(View.INVISIBLE);
        	languageSpinner.setVisibility(View.INVISIBLE);
        }
        // Back and outside touches do not close the dialog; only a button or a language change
        // does.
        dialog.setCancelable(false);
    }
    
    
    
    
    /**
  	 * Ermittelt die im Dialog wählbaren Sprachen abhängig von der Gerätesprache.
	 * @param chosenLanguage Gerätesprache
  	 * @return Liste der wählbaren Sprachen
  	 */
  	public List<String> supportedLanguages(String chosenLanguage) {
  		
  		final List<String> sLAnguages = new ArrayList<>(Arrays.asList("en", "de", "fr", "it", "es", "ru"));
  		List<String> result;
  		// Returns an empty list for en and de, [chosenLanguage, "en"] when AppProperties supports
  		// the language, and ["en"] otherwise. A null language throws here.
  		if (chosenLanguage.equals("en") || chosenLanguage.equals("de")) {
  			result = (new ArrayList<>());
  		} else {
  			if (AppProperties.getInstance().getSupportedLanguages().contains(chosenLanguage)) {
				result= new ArrayList<>(Arrays.asList(chosenLanguage, "en"));  				
  			} else {
  				result= new ArrayList<>(Arrays.asList("en"));
  			}
  		}
  		return result;
  		
  	}

}
