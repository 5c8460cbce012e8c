package ixmetec.chronicbrowser.downloadDialog;

import java.util.List;

/**
 * What the download and update dialogs hand back to the activity that showed them.
 */
public interface IDownloadDialogPostProcess {
	void downloadDialogPostProcessStartOffline(List<String> updateItems);

	void downloadDialogPostProcessResume(List<String> updateItems);

	void downloadDialogPostProcessCancel();

	void downloadDialogPostChooseLanguage(String chosenLanguage);
}
