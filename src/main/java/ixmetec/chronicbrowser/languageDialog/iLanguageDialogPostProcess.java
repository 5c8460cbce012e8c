package ixmetec.chronicbrowser.languageDialog;

/**
 * What the language dialog hands back to the activity that showed it.
 */
public interface iLanguageDialogPostProcess {
	void languageDialogPostProcess(String chosenLanguage);

	void languageDialogPostProcessWithProdTestChooser(String chosenLanguage, String selectedUpdateTyp);
}
