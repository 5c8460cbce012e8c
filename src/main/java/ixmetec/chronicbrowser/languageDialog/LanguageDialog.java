/*
 * Builds a dialog for picking the app language and a version, from the
 * languagedialogandchooseversion layout. The constructor inflates the layout and fills the
 * language spinner at once, so the view is ready before showDialog. Only languages that
 * AppProperties reports as supported are offered. Their display names map back to language ids.
 * When OK is pressed, the chosen id and the version spinner's value go to the
 * iLanguageDialogPostProcess callback before the dialog closes.
 */
package ixmetec.chronicbrowser.languageDialog;

import android.content.Context;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;

public class LanguageDialog {
    TextView label;
    Spinner spinner;
    Button ok;
    View mView;
    Context context;
    AppProperties appProperties;
    iLanguageDialogPostProcess iLanguageDialogPostprocess;
    HashMap<String, String> spinnerMap;
    String spinnerArray[];

    public LanguageDialog(iLanguageDialogPostProcess iLanguageDialogPostprocessnew, Context context, AppProperties appProperties) {
        this.context = context;
        this.iLanguageDialogPostprocess = iLanguageDialogPostprocessnew;
        this.appProperties = appProperties;

        assignResources();
        assignTexts();
    }

    public void assignResources() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; showDialog makes the dialog its container.
        mView = li.inflate(R.layout.languagedialogandchooseversion, null);
        spinner = mView.findViewById(R.id.languageSpinner);
        label = mView.findViewById(R.id.labellanguage);
        ok = mView.findViewById(R.id.languageOk);
    }


    public void assignTexts() {


        // The label is the resource named contentlanguage_ plus the current language id, e.g.
        // contentlanguage_en.
        String s1 =MainActivityHelperClass.getStringResourceByName ("contentlanguage_"+AppProperties.getInstance().getsAppLanguage());
        label.setText(s1);
        List<String> langs = Arrays.asList(MainActivityHelperClass.getResourceStringArray(MainActivityHelperClass.getResourceIdArray("languages")));

        spinnerMap = new HashMap<String, String>();
        List<String> supportedLanguages = appProperties.getSupportedLanguages();

        // Sized for the supported languages only; the loop fills it from index 0 in the order of
        // the languages resource.
        spinnerArray = new String[supportedLanguages.size()];

        int i = 0;
        int iActSelection = 0;
        String sActLang = appProperties.getsAppLanguage();

        // each entry has the form "<display name>;<language id>"
        for (String s : langs) {
            // An entry without a semicolon makes s2[1] throw.
            String s2[] = s.split(";");
            String sLang = s2[0];
            String sLangID = s2[1];
            if (sLangID.equals(sActLang)){
                // i counts only the supported entries placed so far, so it is the index the
                // current language gets when added just below. Example: entries de and en, both
                // supported, current en: en is found with i at 1, so index 1 is selected.
                iActSelection = i;
            }
            if (supportedLanguages.contains(sLangID)) {
                // Lets the click handler turn the shown name back into an id; two entries with the
                // same name keep only the later id.
                spinnerMap.put(sLang, sLangID);
                spinnerArray[i++] = sLang;


            }
        }
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, spinnerArray); //selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(iActSelection);
    }


    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialogStyle);

        builder.setView(mView);
        final AlertDialog mDialog = builder.create();
        mDialog.show();


        // Attached after show; the captured final mDialog lets the click close this dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // The spinner shows display names, so the map converts the choice back to a
                // language id.
                String sSelectedLanguage = spinner.getSelectedItem().toString();
                String sAppGotoLanguage = spinnerMap.get(sSelectedLanguage);

                Log.v("DEBUG_resetProperties"," showDialog:showProdTestSpinner");
                // load selected prod/Test
                Spinner spinnerProdTest =mView.findViewById(R.id.versionSpinner);
                // The version spinner sits in the same inflated view; its selected text is passed
                // on as it is.
                String sProdTest = spinnerProdTest.getSelectedItem().toString();

                // The callback gets both choices before the dialog is dismissed.
                iLanguageDialogPostprocess.languageDialogPostProcessWithProdTestChooser(sAppGotoLanguage, sProdTest);
                mDialog.dismiss();
            }

        });


    }

}
