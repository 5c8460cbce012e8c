/*
 * Decides which download or update dialog to show and gathers the figures it needs.
 * showUpdateDialog opens a wait box, then a worker thread reads the interruption state and size
 * figures into a DownloadInfo and posts it to updateDialogHandler. That handler closes the wait
 * box and passes the DownloadInfo to showDownloadDialog, which logs an analytics event and opens
 * either UpdateDialog or DownloadDialog. waitDialog is the state shared between showWaitDialog and
 * dismissWaitDialog.
 */
package ixmetec.chronicbrowser.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.DownloadStateManager;
import ixmetec.chronicbrowser.IndependentVersionTransitionHelper;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.downloadDialog.DownloadDialog;
import ixmetec.chronicbrowser.downloadDialog.IDownloadDialogPostProcess;
import ixmetec.chronicbrowser.downloadDialog.SizeProperties;
import ixmetec.chronicbrowser.downloadDialog.UpdateDialog;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Anzeige des Downloaddialogs
 *
 */
public class DownloadDialogService {
    /**
     * Used to resolve string resources, to host the dialogs, and as the callback target passed to
     * both dialog types.
     */
    private Context context;
	/**
	 * Holds only the most recent wait box. Each showWaitDialog call replaces it, so an earlier box
	 * that is still open can no longer be closed through this field.
	 */
	private ProgressDialog waitDialog;
	/**
	 * A Handler built without a Looper binds to the Looper of the thread constructing this
	 * service. Messages sent from the worker thread in showUpdateDialog are therefore handled on
	 * that thread. Constructing the service on a thread without a Looper throws.
	 */
	private final Handler updateDialogHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			final DownloadInfo di = (DownloadInfo) msg.obj;
			dismissWaitDialog();
			// A message without a DownloadInfo only closes the wait box and shows no dialog.
			if (di != null) {
				showDownloadDialog(di);
			}
		}

		
	};
	private AppProperties appprop;
	private final ChronicaApplication chronicaApplication;
	public DownloadDialogService(final Context context, final AppProperties appprop) {
		this.context=context;
		this.appprop = appprop;
		this.chronicaApplication = ChronicaApplication.getInstance();
	}
	
	/**
	 * Bestimmen des Downloadtyps
	 * @param wasinterrupted
	 * @return
	 */
	private DownloadType getDownloadType(boolean wasinterrupted, boolean versionfileExists) {
		// Interruption takes precedence over the version file: (true, true) gives
		// CONTINUI_DOWNLOAD, (false, true) gives UPDATE and (false, false) gives FIRST_DOWNLOAD.
		return (wasinterrupted ? DownloadType.CONTINUI_DOWNLOAD : (versionfileExists ? DownloadType.UPDATE : DownloadType.FIRST_DOWNLOAD));
	}
	/**
	 * Schließt die Wartebox
	 */
	public Handler handlerdismissWaitDialog = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			dismissWaitDialog();
		}
	};
	/**
	 * Beenden der meistens entstehenden Wartebox
	 */
	public void dismissWaitDialog() {
		// Safe to call before any wait box exists, and does nothing if the box was already closed.
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}
	}
	
	public String getStringResourceByName(final String aString) {
		return IndependentVersionTransitionHelper.getStringResourceByName(context, aString);
	}

	/**
	 * Anzeige der verschiedenen Dialogvarianten (UpdateDialog oder DownloadDialog)
	 * 
	 * @param downloadInfo
	 */
	public void showDownloadDialog(final DownloadInfo downloadInfo) {
		chronicaApplication.getGoogleanalyticstracker().send(new HitBuilders.EventBuilder()
				.setCategory("UpdateDialog").setAction("show").setLabel("show Update AlertBox " + VersionService.getAppType().getBuildType()).build());
		// The context must implement IDownloadDialogPostProcess, otherwise this cast throws
		// ClassCastException. The UpdateDialog is built in every branch, even when
		// DownloadDialog is shown.
		final UpdateDialog ud = new UpdateDialog(context, (IDownloadDialogPostProcess) context, appprop, downloadInfo);
		// WWII and demo builds get the UpdateDialog whatever the source type.
		if ( VersionService.isWWII()
				|| VersionService.isDemoVersion()) {
			ud.show();
		} else {
			SourceType sourcetype = appprop.getSourceType();
			// OFFLINE always gets the UpdateDialog, UNDEFINED only for an UPDATE. Any other case,
			// such as UNDEFINED on a first download, gets DownloadDialog.
			if (sourcetype == SourceType.OFFLINE
					|| (sourcetype==SourceType.UNDEFINED && downloadInfo.getDownloadType() == DownloadType.UPDATE) ) {
				ud.show();
			} else {
				final DownloadDialog ndd = new DownloadDialog(context, appprop.getAppLanguage(), downloadInfo.getUpdateOperations(), (IDownloadDialogPostProcess) context, downloadInfo, appprop);
				ndd.show(downloadInfo, downloadInfo.getDownloadType());
			}
		}
		
	}

	/**
	 * Anzeige des Updatemanagers
	 * @param versionfileExists
	 * @param updateOperations
	 */
	public void showUpdateDialog(final boolean versionfileExists,
			final List<String> updateOperations) {
		chronicaApplication.getGoogleanalyticstracker().setScreenName("UPDATE DIALOG");
		// Wartedialog
		final String sMessage = getStringResourceByName(
				"getcontentinformation_" + appprop.getAppLanguage());
		// The wait box is opened before the thread starts so it stays visible while the size
		// figures are computed; updateDialogHandler closes it.
		showWaitDialog(
				getStringResourceByName("warten_"
						+ appprop.getAppLanguage()), sMessage);
		final Thread thread = new Thread() {
			@Override
			public void run() {
				
				// Reads the state stored under the history browser path; this is file work, which
				// is why it runs off the calling thread.
				DownloadStateManager dsm = new DownloadStateManager(appprop.getHistoryBrowserPath());
				final boolean wasinterrupted = dsm.isWasinterrupted();
				
				DownloadType downloadType = getDownloadType(wasinterrupted, versionfileExists);
				
				// The figures come from the instance returned by getSizeProperties, not from the
				// freshly constructed one.
				final SizeProperties sp = new SizeProperties().getSizeProperties(appprop, updateOperations, versionfileExists);
				DownloadInfo di = new DownloadInfo( 
						updateOperations, 
						downloadType, 
						sp.spaceNeededAfterInstallation,
						sp.downloadSize,
						sp.freeSpace, 
						sp.spaceNeededDuringInstallation);
				
				// The DownloadInfo travels in obj, and updateDialogHandler casts it back.
				final Message m = new Message();
				m.obj = di;
				updateDialogHandler.sendMessage(m);
				
				
			}
		};
		thread.start();
	}

	/**
	 * Anzeige einer Wartebox
	 * @param sTitle
	 * @param sMessage
	 */
	public void showWaitDialog(final String sTitle, final String sMessage) {
		waitDialog = ProgressDialog.show(context, sTitle, sMessage);

	}
	
	

}
