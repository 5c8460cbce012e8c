/*
 * Runs the app's two content update flows on background threads and reports their progress to a
 * progress dialog through one static Handler. doUpdatesOnline fetches one database archive.
 * doUpdatesOffline walks a list of archives, downloading each with downloadFile, which retries and
 * resumes through downloadFileBase, and then unpacks it with unzipDB or unzipImages. Worker
 * threads never touch the dialog directly: they post Bundles whose "status", "TitleText",
 * "changebackground" and "errormessage" keys the handler turns into dialog updates, error dialogs
 * or the finish callbacks on LoadDataActivity. The context, activity, dialog and properties are
 * static and shared, so the most recently constructed instance and the most recently started flow
 * decide which dialog and activity every message reaches.
 */
package ixmetec.chronicbrowser.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.DownloadStateManager;
import ixmetec.chronicbrowser.HistoryProgressDialog;
import ixmetec.chronicbrowser.IndependentVersionTransitionHelper;
import ixmetec.chronicbrowser.LoadDataActivity;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.helpers.FileHelper;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * The two failure flags are instance fields. The unzip methods set them, and the caller reads them
 * right after the call on the same thread, so each flag reflects only the latest unpack.
 */
public class UpdateContentService {
	/**
	 * Shared by the static dialogs and the handler; each constructor call replaces it.
	 */
	private static Context context;
	private UpdateDBService updateDBService;
	private boolean unzipDBFailed;
	private boolean unzipImagesFailed;
	/**
	 * The same object as context, cast in the constructor; it receives loadDataFinished and
	 * downloadFinished.
	 */
	private static LoadDataActivity loadDataActivity;
	/**
	 * Created anew by each doUpdates call. downloadFileBase polls isBtransef on it while reading,
	 * so a flow must create it before any download starts.
	 */
	private static HistoryProgressDialog HprogressDialog;
 	private static ChronicaApplication chronicaApplication;
	private static AppProperties appprop;
	/**
	 * Background images are numbered from zero. Ordinary runs pick progress__0 to progress__25.
	 * WWII runs add this count to a random index below backGroundImagesWWII, giving progress__26
	 * to progress__40.
	 */
	private static int backGroundImages=26;
	private static int backGroundImagesWWII=15;

	/**
	 * The context must be a LoadDataActivity, otherwise the cast throws ClassCastException; it
	 * must also be an Activity because the dialogs finish it.
	 */
	public UpdateContentService(Context context,
			UpdateDBService updateDBService, AppProperties appprop2) {
		UpdateContentService.context = context;
		this.updateDBService = updateDBService;
		UpdateContentService.loadDataActivity = (LoadDataActivity) context;
		appprop = appprop2;
	}

	// Handler for activities
	private static Handler loadHandler = new Handler() {
		// Keys are checked in a fixed order. A non-empty changebackground is applied first,
		// whatever the status, and then only the first matching status branch runs. A non-empty
		// SmallText wins over stop_transfer, eventcachefinished and the later statuses. Anything
		// unmatched is shown as HTML text, so a message carrying only changebackground also sets
		// the main text to an empty string.
		@Override
		public void handleMessage(final Message msg) {
			// new Handler() binds to the Looper of the thread that initialises the class, and the
			// worker threads only send to it; the dialog calls below rely on that being the UI
			// thread.
			Bundle bundle = msg.getData();
			String status = bundle.getString("status");
			String changeImage = bundle.getString("changebackground");
			String TitleText = bundle.getString("TitleText");
			String smallText = bundle.getString("SmallText");
			String errorMessage = bundle.getString("errormessage");
			if (status == null) status = "";
			if (errorMessage == null) errorMessage = "";
			if (changeImage == null) changeImage = "";
			if (TitleText == null) TitleText = "";
			if (smallText == null) smallText = "";

		
			if (!changeImage.equals("")) {
				HprogressDialog.setImage(changeImage);
			}
			// downloadFile returns "nospaceleft" after it finds ENOSPC in the error text;
			// confirming the alert ends the process.
			if (status.equals("nospaceleft"))
				showNoSpaceLeftAlert();
			else
				if (status.equals("finish")) {
				Log.v("check nomedia files ", " start");
				// Runs FileHelper.checkMediaFIles over the images folder before telling the
				// activity that loading has finished, then closes the dialog.
				FileHelper.checkMediaFIles(new File(appprop.getHistoryBrowserPath()+"/images" ));
				Log.v("check nomedia files ", " end");
				loadDataActivity.loadDataFinished();
				HprogressDialog.dismiss();
			} else if (status.equals("wrongcache")) {
				showWrongCacheDialog();
			} else if (!smallText.equals("")) {
				HprogressDialog.setSmallText(Html.fromHtml(smallText));

			} else if (status.equals("stop_transfer")) {
				 ((Activity) context).finish();
				 android.os.Process.killProcess(android.os.Process.myPid());
			} else if (status.equals("eventcachefinished")) {
				HprogressDialog.dismiss();
			} else if (status.equals("downloaderror") ) {
				// errormessage holds the text returned by downloadFile, which for a user break is
				// the localised downloadinterruptedbyuser string.
				downloadError(errorMessage);
			} else if (status.equals("updateerror") ) {
				updateError(errorMessage);
			} else if (status.equals("finished_downloading")) {
				// Both update flows send this only after every step succeeded; the dialog is
				// dismissed before the activity continues.
				HprogressDialog.dismiss();
				loadDataActivity.downloadFinished();
			} else if (status.equals("setTitle")) {
				HprogressDialog.setTitelText(Html.fromHtml(TitleText));
			} else
				HprogressDialog.setText(Html.fromHtml(status));
			
		}
	};


	
	/**
	 * As with every error dialog here, confirming finishes the activity and then kills the whole
	 * process, so nothing after the update runs.
	 */
	private static void downloadError(String sErrorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Download Error. (" + sErrorMessage
				+ ") Connection Lost. Please try again.");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				((Activity) context).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			};
		});
		builder.show();
	}

	/**
	 * Shown for the updateerror status, which follows a failed unpack or a false result from
	 * updateDBContent.
	 */
	private static void updateError(String sErrorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Update Error. (" + sErrorMessage
				+ ") Please contact app support: support@mail.example");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				((Activity) context).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			};
		});
		builder.show();
	}

	/**
	 * Puts the full stack trace of e into the dialog text; confirming ends the process.
	 */
	private void generalError(Exception e) {
		String getStackTraceString = Log.getStackTraceString(e);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Error : "
				+ "" + ". Please contact support@mail.example for further help.\r\n"
				+ getStackTraceString);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				((Activity) context).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			};
		});
		builder.show();
	}

	/**
	 * Only builds the message; the caller sends it. The handler routes it by status and passes
	 * errormessage to the matching error dialog.
	 */
	private Message getMessage(String sErrorMessage, String status) {
		Message msg1 = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		bundle.putString("errormessage", sErrorMessage);
		msg1.setData(bundle);
		return msg1;
	}

	/**
	 * Turns the configured archive name into its online variant and prefixes the web files URI;
	 * for example, "history.zip" becomes "history_online.zip". replace changes every ".zip" in the
	 * name, not only the suffix.
	 */
	public static String getOnlineZipURL(AppProperties appprop2) {
		return appprop2.getWebfilesURI()+appprop2.getsDatabasezip().replace(".zip", "_online.zip");
	}

	/**
	 * The text goes under "status", so a value equal to a handler keyword triggers that branch
	 * instead of being displayed; doUpdatesOnline uses this to send finished_downloading.
	 */
	private void setStatusProgress(String sMessage) {
		Message msg1 = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("status", sMessage);
		msg1.setData(bundle);
		loadHandler.sendMessage(msg1);
	}

	/**
	 * Pairs the title with status "setTitle" because the handler reads TitleText only in that
	 * branch.
	 */
	private void setTitleProgress(String sTitle) {
		Message msg1 = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("TitleText", sTitle);
		bundle.putString("status", "setTitle");
		msg1.setData(bundle);
		loadHandler.sendMessage(msg1);
	}
	

	
	/**
	 * The message is looked up by resource name with the app language appended, for example
	 * nospaceleft_en for language "en".
	 */
	public static void showNoSpaceLeftAlert() {
		AlertDialog.Builder builder_error = new AlertDialog.Builder(context);
		builder_error.setMessage(IndependentVersionTransitionHelper.getStringResourceByName(context, "nospaceleft_" + appprop.getAppLanguage()));
		builder_error.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						((Activity) context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					};
				});
		builder_error.show();

	}

	/**
	 * Handles the wrongcache status; confirming ends the process.
	 */
	private static void showWrongCacheDialog() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setMessage("Please restart the App.");
		builder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				((Activity) context).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			};
		});
		builder1.show();

	}

	/**
	 * Unpacks an image archive entry by entry into sTargetPath, which is joined to each entry name
	 * by plain concatenation, so it has to end with a separator. Progress is measured in entries,
	 * not bytes, against an estimate of 78 entries per whole megabyte of archive.
	 * unzipImagesFailed is set only when writing a non-directory entry fails. Other per-entry
	 * errors are logged and the loop goes on, and an IOException opening the archive leaves the
	 * flag false.
	 */
	private void unzipImages(String sZipFilePath, String sTargetPath,
			Handler handler) {

		unzipImagesFailed = false;
		try {
			long length = new File(sZipFilePath).length();
			double fLength = length;
			// For example, a 10,485,760-byte archive counts as 10 whole megabytes and an estimate
			// of 780 entries, so the 390th entry shows 50 %. The integer cast drops any partial
			// megabyte.
			int overalllengthbytes = 78 * ((int) (fLength / 1048576));
			ZipFile zipObj;
 			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
 		        {
 				  // The constructor taking a Charset exists only from API level 24
 				  // (Build.VERSION_CODES.N); older devices fall back to the default UTF-8 decoding
 				  // of entry names.
 				  zipObj = new ZipFile(sZipFilePath,Charset.forName("ISO-8859-1")); // to handle maps with umlaute 
 		        }
 		        else {
 	 				 zipObj = new ZipFile(sZipFilePath); // for older Android Versions
 		        }
			Enumeration entries = zipObj.entries();

			int currentbytes = 0;
			int lastpercent = 0;
			while (entries.hasMoreElements()) {
				// Counts every entry, including skipped nested .zip entries and directory entries.
				currentbytes++;
				try {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String name = entry.getName();
					// Only the first path segment is created. An entry nested deeper needs its
					// folders to exist already, otherwise opening its output fails and the inner
					// catch marks the unpacking as failed.
					if (name.contains("/")) {
						String subdirname = name.substring(0, name.indexOf("/"));
						File dirsubdir = new File(sTargetPath + subdirname);
						if (dirsubdir.exists() == false) {
							dirsubdir.mkdir();
						}
					}
					// The actual entry count can exceed the estimate, hence the clamp to 100.
					float percent = (float) currentbytes / overalllengthbytes;
					int percentint = (int) (percent * 100.0);
					if (percentint > 100)
						percentint = 100;

					// Nested .zip entries are neither written nor reported.
					if (name.endsWith(".zip") == false) {
						// Switches the background image when the percentage reaches a new multiple
						// of 25. lastpercent starts at 0, so the first switch happens at 25 %.
						if (percentint % 25 == 0 && lastpercent != percentint) {
							Bundle bundle = new Bundle();
							Random random = new Random();
							int progrimage = 0;
							if (VersionService.isWWII())
								progrimage = random.nextInt(backGroundImagesWWII)+backGroundImages;
							else
								progrimage = random.nextInt(backGroundImages);
							bundle.putString("changebackground", "progress__"
								+ progrimage);
							Message msg = new Message();
							msg.setData(bundle);
							handler.sendMessage(msg);
							lastpercent = percentint;
						}
						// The percentage text is posted every 20th entry, independent of how far
						// the percentage moved.
						if (currentbytes % 20 == 0) {
							Bundle bundle = new Bundle();
							bundle.putString("status", percentint + " %");
							Message msg = new Message();
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
						String sFile = sTargetPath + entry.getName();
						// The check resolves "..", so an entry such as "../x.jpg" is skipped. An
						// IOException from it lands in the per-entry catch.
						if (!isInsideTarget(sTargetPath, sFile)) {
							Log.e("UNZIP ERROR", "Entry outside target folder: " + name);
							continue;
						}
						BufferedInputStream is = new BufferedInputStream(
								zipObj.getInputStream(entry));
						// Decompress bytes.
						int size;
						byte[] buffer = new byte[8192];

						try {
							FileOutputStream fos = new FileOutputStream(sFile);

							BufferedOutputStream bos = new BufferedOutputStream(
									fos, buffer.length);

							while ((size = is.read(buffer, 0, buffer.length)) != -1) {
								bos.write(buffer, 0, size);
							}
							bos.flush();
							bos.close();
							fos.close();

						} catch (Exception e4) {
							// Directory entries end up here because FileOutputStream cannot open a
							// directory path; they are not counted as a failure.
							if (!entry.isDirectory())
								unzipImagesFailed = true;
						}
						is.close();
					}
				} catch (Exception e1) {
					// Reached for errors outside the write, such as opening the entry stream;
					// unzipImagesFailed stays unchanged.
					e1.printStackTrace();
					Log.e("UNZIP ERROR",
							"Image could not be unzipped. Wrong characters ?");
				}
			}
			zipObj.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.v("unzip", " fertig ");

	}

	/**
	 * Shows a fresh progress dialog on the caller's thread, starts the worker and returns false at
	 * once; the result arrives later as handler messages. The worker downloads the online archive
	 * into the database folder, unpacks it there and deletes the archive. Only when nothing failed
	 * does it mark the source as ONLINE, store the current date as the last online update and post
	 * finished_downloading.
	 */
	public boolean doUpdatesOnline() {
		HprogressDialog = new HistoryProgressDialog(context);
		HprogressDialog.setCanceledOnTouchOutside(false);
		HprogressDialog.show();
		new Thread() {
			public void run() {
				 
				// The localised texts are looked up by resource name plus language suffix and
				// handed to downloadFile for its retry, wait and user-break messages.
				String downloadinterupptedReal = IndependentVersionTransitionHelper.getStringResourceByName(context, "downloadinterrupted_" + appprop.getAppLanguage());
				String warten = IndependentVersionTransitionHelper.getStringResourceByName(context, "warten_" +  appprop.getAppLanguage());
				String downloadinterruptedbyuser=IndependentVersionTransitionHelper.getStringResourceByName(context, "downloadinterruptedbyuser_" +  appprop.getAppLanguage());
 
				 
				
				Message msg2 = new Message();
				Bundle bundle = new Bundle();
				Random random = new Random();
				int progrimage = 0;
				if (VersionService.isWWII())
					progrimage = random.nextInt(backGroundImagesWWII)+backGroundImages;
				else
					progrimage=random.nextInt(backGroundImages);
				bundle.putString("changebackground", "progress__"
						+ progrimage);
				msg2.setData(bundle);
				loadHandler.sendMessage(msg2);
 
				// If the dialog's isBtransef already returns false, the activity is finished and
				// the process killed before any download.
				if (!HprogressDialog.isBtransef()) {
					((Activity) context).finish();
		  			android.os.Process.killProcess(android.os.Process.myPid());
		  		}
				setTitleProgress("Update");
				String doanloadFilezip=getOnlineZipURL(appprop);
				String targetFile=appprop.getDatabasePath() + appprop.getsDatabasezip().replace(".zip", "_online.zip");
				// Passing false for resume deletes an existing partial file on the first attempt;
				// downloadFile still resumes on its own retries.
				String messageDownload = downloadFile(doanloadFilezip,targetFile , loadHandler,false,downloadinterupptedReal,warten,downloadinterruptedbyuser);
				boolean downloadError=false;
				// downloadFile returns "" on success, "nospaceleft" for a full disk, or another
				// non-empty text for any other failure.
				if (messageDownload.equals("nospaceleft")) {
					MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
					downloadError = true;
				} else if (!messageDownload.equals("")) {
					Message msg = getMessage(messageDownload, "downloaderror");
					loadHandler.sendMessage(msg);
					downloadError = true;
				} else {
					setTitleProgress("Update");
					// A failed unpack is reported as an update error and skips the ONLINE
					// marking below.
					unzipDB(targetFile, appprop.getDatabasePath(), loadHandler);
					if (unzipDBFailed) {
						loadHandler.sendMessage(getMessage("Error in Updating", "updateerror"));
						downloadError = true;
					}
					// The archive is deleted even after a failed unpack.
					if (new File(targetFile).exists())
						new File(targetFile).delete();
				}
				
				// Any error above has already posted a dialog that ends the process, so
				// finished_downloading is sent only on the success path.
				if (downloadError == false) {
				appprop.setSourceType(SourceType.ONLINE);
				PreferenceService prefservice = new PreferenceService(appprop);
				prefservice.saveLastOnlineUpdateDate(new Date());
 
				setStatusProgress("finished_downloading");
				
				}

			}
		}.start();

		return false;
	}

	/**
	 * Like doUpdatesOnline, returns false at once and works on a new thread. Each entry of
	 * downloadlist is split on ";", and only its first token, the file name, picks the branch:
	 * names containing "version", history*.zip, image archives, or update_historydb*.zip. Other
	 * names are skipped, and the loop stops at the first error. With bresumeallowed false, the
	 * DownloadStateManager state files are removed first, so every entry is fetched from scratch.
	 */
	public boolean doUpdatesOffline(final List<String> downloadlist,final boolean bresumeallowed) {
		HprogressDialog = new HistoryProgressDialog(context);
		HprogressDialog.setCanceledOnTouchOutside(false);
		HprogressDialog.show();

		
		
		new Thread() {
			public void run() {
				String downloadinterupptedReal = IndependentVersionTransitionHelper.getStringResourceByName(context, "downloadinterrupted_" + appprop.getAppLanguage());
				String downloadinterruptedbyuser=IndependentVersionTransitionHelper.getStringResourceByName(context, "downloadinterruptedbyuser_" +  appprop.getAppLanguage());

				String warten = IndependentVersionTransitionHelper.getStringResourceByName(context, "warten_" +  appprop.getAppLanguage());
				
				DownloadStateManager downloadStateManager = new DownloadStateManager(appprop.getHistoryBrowserPath(), downloadlist);
				if (bresumeallowed == false) downloadStateManager.removestatefiles(); 
 	 			Message msg2 = new Message();
				Bundle bundle = new Bundle();
				int progrimage = 0;
				Random random = new Random();
				if (VersionService.isWWII())
					progrimage = random.nextInt(backGroundImagesWWII)+backGroundImages;
				else
					progrimage=random.nextInt(backGroundImages);
				bundle.putString("changebackground", "progress__"
						+ progrimage);
				msg2.setData(bundle);
				loadHandler.sendMessage(msg2);

				
				Message msg = new Message();
				Bundle bundle2 = new Bundle();
				// One less than the list length. It is the total shown in titles like "1/3" for a
				// list of four entries, while fileNo counts only image and update_historydb
				// entries.
				int size = downloadlist.size()-1;
				int fileNo=1;
				boolean downloadError = false;
				// The loop condition exits right after the first entry whose handling sets
				// downloadError.
				for (int i = 0; i <downloadlist.size() && downloadError==false; i++) {
					boolean btoresume  =false;
					boolean bdodownload  =true;
					String history2Download = downloadlist.get(i);
					StringTokenizer st = new StringTokenizer(history2Download, ";");

					String dbNameDownload = st.nextToken();
					
					// When resuming after an interruption, an entry already listed as downloading
					// or downloaded but not marked to resume is skipped. Entries marked to resume
					// are fetched with btoresume true, so the partial file is continued.
					if (bresumeallowed){
						btoresume = downloadStateManager.getAltoresume().contains(history2Download);
						boolean bnotlistet = !(downloadStateManager.getAldownloading().contains(history2Download) || downloadStateManager.getAldownloaded().contains(history2Download));
						if (downloadStateManager.isWasinterrupted() &&  bnotlistet == false && btoresume == false)  bdodownload = false;
					 }
	 				
	 
					if (!HprogressDialog.isBtransef()) {
						((Activity) context).finish();
			   			 android.os.Process.killProcess(android.os.Process.myPid());
			  		}
					 
					
					
					// A name containing "version" anywhere is handled here first and ignores
					// bdodownload, so the versions file is always deleted and fetched again.
					if (dbNameDownload.contains("version")) {
						msg = new Message();
						bundle2 = new Bundle();
 						bundle2.putString("status", "Versionscheck ...");
						msg.setData(bundle2);
						loadHandler.sendMessage(msg);
						String pathname = appprop.getHistoryBrowserPath() + appprop.getVersionenFile();
						File filename = new File(pathname);
						if (new File(pathname).exists())
							filename.delete();
 
						String messageDownload = downloadFile(appprop.getWebfilesURI()+appprop.getVersionenFile(), appprop.getHistoryBrowserPath() + appprop.getVersionenFile(), loadHandler,false,downloadinterupptedReal,warten,downloadinterruptedbyuser);
						 if (messageDownload.equals("nospaceleft")) {
								MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
							    downloadError=true;
							} else 	if (messageDownload.equals("")) {
							} else {
								msg = getMessage(messageDownload, "downloaderror");
								loadHandler.sendMessage(msg);
								downloadError = true;
						}

					} else if (dbNameDownload.startsWith("history")
							&& dbNameDownload.endsWith(".zip") && bdodownload) {
						
						// The database named by getsDatabasename2upgrade is deleted before the new
						// archive is fetched; for a missing file delete just returns false.
						if (!appprop.getsDatabasename2upgrade().equals("")) {
							try {
								new File( appprop.getDatabasePath() +  appprop.getsDatabasename2upgrade()).delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						msg = new Message();
						bundle2 = new Bundle();
						bundle2.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "lade1_" + appprop.getAppLanguage()));
						bundle2.putString("status", "setTitle");
						msg.setData(bundle2);
						loadHandler.sendMessage(msg);
						// The entry is recorded as downloading before the transfer and as
						// downloaded right after it, so the state files mark it downloaded before
						// unpacking begins.
						downloadStateManager.downloading(history2Download);
						
						// This branch downloads the configured database archive name, not the list
						// entry's name, into the database folder.
						String messageDownload = downloadFile(appprop.getWebfilesURI()+ appprop.getsDatabasezip(),
								appprop.getDatabasePath() + appprop.getsDatabasezip(), loadHandler,btoresume,downloadinterupptedReal,warten,downloadinterruptedbyuser);
 						
						if (messageDownload.equals("nospaceleft")) {
							MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft","status");
							downloadError = true;
						} else if (!messageDownload.equals("")) {
							msg = getMessage(messageDownload, "downloaderror");
							loadHandler.sendMessage(msg);
							downloadError = true;
						} else {
							downloadStateManager.downloaded(history2Download);
							
 							msg = new Message();
							bundle2 = new Bundle();
							bundle2.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "entpacke1_" + appprop.getAppLanguage()));
							bundle2.putString("status", "setTitle");
							msg.setData(bundle2);
							loadHandler.sendMessage(msg);
							String sZipFilePath = appprop.getDatabasePath()+ appprop.getsDatabasezip();
							new File(sZipFilePath);
							// Unpacks next to the archive; the zip is deleted afterwards whether
							// or not unzipDBFailed was set.
							unzipDB(sZipFilePath,appprop.getDatabasePath(), loadHandler);
							if (unzipDBFailed) {
								msg = getMessage("Error in Updating","updateerror");
								loadHandler.sendMessage(msg);
								downloadError = true;
							}
							File file =new File(sZipFilePath);
							if (new File(sZipFilePath).exists())
								file.delete();
						}
					}
					 
					else if ((dbNameDownload.endsWith(".zip"))
							&& (dbNameDownload.startsWith("image")
									|| dbNameDownload.startsWith("update_images")
									|| dbNameDownload.startsWith("upgrade_images")
									|| dbNameDownload.startsWith("upgrade2maps_images")
									)
									 && bdodownload) {
						
						 
						msg = new Message();
						bundle2 = new Bundle();
						// Names containing "update_" get a numbered title such as "2/3" after the
						// loading text; others get a plain loading title.
						if (dbNameDownload.contains("update_")) 
						   bundle2.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "lade_" + appprop.getAppLanguage())+" "+fileNo+"/"+size);
						else 
			   			   bundle2.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "lade2_" + appprop.getAppLanguage()));
						
						bundle2.putString("status", "setTitle");
						msg.setData(bundle2);
						loadHandler.sendMessage(msg);
						
						// Image archives are saved straight into the images folder and unpacked
						// there.
						String pathname = appprop.getImagesPath()  + dbNameDownload;
						String sZipFilePath = pathname;
						File file = new File(sZipFilePath);
						downloadStateManager.downloading(history2Download);
 						String messageDownload = downloadFile(appprop.getWebfilesURI() + dbNameDownload,
								pathname, loadHandler,btoresume,downloadinterupptedReal,warten,downloadinterruptedbyuser);
						 
						if (messageDownload.equals("nospaceleft")) {
							MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
 							downloadError=true;
						} else  if (messageDownload.equals("")) {
 							
							
							downloadStateManager.downloaded(history2Download);
							
							 msg = new Message();
 						     bundle2 = new Bundle();
							if (dbNameDownload.contains("update_")) 
							   bundle2.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "entpacke_" + appprop.getAppLanguage())+" "+fileNo+"/"+size);
							else 
				   			   bundle2.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "entpacke2_" + appprop.getAppLanguage()));

							bundle2.putString("status", "setTitle");
							msg.setData(bundle2);
							loadHandler.sendMessage(msg);
							
							unzipImages(sZipFilePath,appprop.getImagesPath(), loadHandler);
							// unzipImages resets this flag on entry, so it reflects this archive
							// only.
							if (unzipImagesFailed) {
								msg = getMessage("Error in Updating","updateerror");
								loadHandler.sendMessage(msg);
								downloadError = true;
							}
  							if (new File(sZipFilePath).exists())
								file.delete();
						} else {
							downloadError = true;
							msg = getMessage(messageDownload, "downloaderror");
							loadHandler.sendMessage(msg);
						}
						// fileNo advances even after a failed download, though the loop ends then
						// anyway.
						fileNo++;
					}

					else if (dbNameDownload.startsWith("update_historydb")
							&& dbNameDownload.endsWith(".zip") && bdodownload) {
						
						msg = new Message();
						bundle2 = new Bundle();
						bundle2.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "lade_" + appprop.getAppLanguage())+ " " + fileNo + "/" + size);
						bundle2.putString("status", "setTitle");
						msg.setData(bundle2);
						loadHandler.sendMessage(msg);
  						String messageDownload = downloadFile(appprop.getWebfilesURI() + dbNameDownload, appprop.getDatabasePath() + dbNameDownload, loadHandler,btoresume,downloadinterupptedReal,warten,downloadinterruptedbyuser);
						 if (messageDownload.equals("nospaceleft")) {
								MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
							    downloadError=true;
							} else  if (!messageDownload.equals("")) {
							msg = getMessage(messageDownload, "downloaderror");
							loadHandler.sendMessage(msg);
							downloadError = true;
						} else {
							Message msg1 = new Message();
							Bundle bundle4 = new Bundle();
							bundle4.putString("TitleText", IndependentVersionTransitionHelper.getStringResourceByName(context, "entpacke_" + appprop.getAppLanguage())+ " " + fileNo + "/" + size);
							bundle4.putString("status", "setTitle");
							msg1.setData(bundle4);
							loadHandler.sendMessage(msg1);
							
							String sZipFilePath = appprop.getDatabasePath()+ dbNameDownload;
							new File(sZipFilePath);
							unzipDB(sZipFilePath,appprop.getDatabasePath(), loadHandler);
							File file = new File(sZipFilePath);
							if (new File(sZipFilePath).exists())
								file.delete();
 							
							// The unpacked database is expected under the archive name with .db;
							// for example, update_historydb_3.zip gives update_historydb_3.db. If
							// unzipDBFailed is set, || stops early and updateDBContent is not
							// called.
							String pathname = dbNameDownload.replace(".zip", ".db");
							if (unzipDBFailed || updateDBService.updateDBContent(appprop.getDatabasePath() + pathname,loadHandler) == false) {
								msg = getMessage("Error in Updating","updateerror");
								loadHandler.sendMessage(msg);
								downloadError = true;
							}
						}
						fileNo++;
					}
				}
				// Runs only when every entry succeeded. The info file download's result is not
				// examined; afterwards the state files are cleared and the source is set to
				// OFFLINE before finished_downloading is posted.
				if (downloadError == false) {
						Message msg1 = new Message();
						Bundle bundle4 = new Bundle();
						bundle4.putString("status", "update Infofile ...");
						msg1.setData(bundle4);
						loadHandler.sendMessage(msg1);
						String messageDownload = downloadFile(appprop.getWebfilesURI() + appprop.getInfoFile(), appprop.getHistoryBrowserPath()+ appprop.getInfoFile(), loadHandler,false,downloadinterupptedReal,warten,downloadinterruptedbyuser);
						downloadStateManager.removestatefiles();
						appprop.setSourceType(SourceType.OFFLINE);
				 
						msg = new Message();
						bundle2 = new Bundle();
	 
						bundle2.putString("status", "finished_downloading");
						msg.setData(bundle2);
						loadHandler.sendMessage(msg);
				
				}
			}

		}.start();
		return false;

	}

	/**
	 * Unpacks a database archive flat into sTargetPath, joined to each entry name by plain
	 * concatenation. Unlike unzipImages, it creates no folders and always uses the default
	 * charset. unzipDBFailed is reset on entry and set by any IOException, which also stops the
	 * remaining entries; the caller reads it right after the call.
	 */
	public void unzipDB(String sZipFilePath, String sTargetPath, Handler handler)

	{
		unzipDBFailed = false;
		ZipFile zipObj = null;
		try {
			zipObj = new ZipFile(sZipFilePath);
			Enumeration entries = zipObj.entries();
			long filelength = 1;
			
			File zipfile = new File(sZipFilePath);
			if (zipfile.exists()) {
				// Estimates the unpacked size as the archive length times 3.0 for English and 3.2
				// otherwise; for example, a 10,000,000-byte archive in "en" gives 30,000,000.
				if ( appprop.getAppLanguage().equals("en"))
				   filelength = (long) (zipfile.length() * 3.0F);
				else
				   filelength = (long) (zipfile.length() * 3.2F);
			}
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Nested .zip entries are skipped.
				if (entry.getName().endsWith(".zip") == false) {
					if (!isInsideTarget(sTargetPath, sTargetPath + entry.getName())) {
						Log.e("UNZIP ERROR", "Entry outside target folder: " + entry.getName());
						continue;
					}
					BufferedInputStream is = new BufferedInputStream(
							zipObj.getInputStream(entry));
					// Decompress bytes.
					int size;
					byte[] buffer = new byte[8192];

					 	// A FileNotFoundException here, for example for an entry in a missing
					 	// folder, ends the whole unpack through the outer catch.
					 	FileOutputStream fos = new FileOutputStream( sTargetPath + entry.getName());
						BufferedOutputStream bos = new BufferedOutputStream(fos,buffer.length);
						try {
 						Log.v("vor unzip : ", entry.getName());
						// progress is counted per entry
						int currentbytes = 0;
						// Starting at -1 makes the first chunk, at 0 %, post both a background
						// change and "0 %".
						int lastpercent = -1;
						int lastbackgroundpercent = -1;
						while ((size = is.read(buffer, 0, buffer.length)) != -1) {

							bos.write(buffer, 0, size);

							// Uses the bytes written before this chunk. For example, after
							// 15,000,000 bytes against a 30,000,000 estimate it shows 50 %, which
							// also changes the background.
							float percent = (float) currentbytes / filelength;
							int percentint = (int) (percent * 100.0);
							if (percentint > 100)
								percentint = 100;

							 

							// Backgrounds change at 0, 50 and 100 %, and each of these only once
							// in a row.
							if (percentint % 50 == 0
									&& lastbackgroundpercent != percentint) {
								Bundle bundle = new Bundle();
								Random random = new Random();
								if (VersionService.isWWII())
  								   bundle.putString("changebackground",   "progress__" + (backGroundImages + random.nextInt(backGroundImagesWWII))); 
								else
								   bundle.putString("changebackground",   "progress__" + random.nextInt(backGroundImages)); 
								 
								Message msg = new Message();
								msg.setData(bundle);
								handler.sendMessage(msg);
								lastbackgroundpercent = percentint;
 							}

							// Each new whole percentage is posted once.
							if (percentint % 1 == 0 && lastpercent != percentint) {
								Bundle bundle = new Bundle();
								bundle.putString("status", percentint + " %");
								Message msg = new Message();
								msg.setData(bundle);
								handler.sendMessage(msg);
								lastpercent = percentint;
							}

							currentbytes += size;
						}
					  
					Log.v("nach unzip : ", entry.getName());
					bos.flush();
					bos.close();
					} finally {
					fos .close();
					}
 					is.close();
   


				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			unzipDBFailed = true;
		} finally {
			// The ZipFile is closed in every case, including after a failure on an entry.
			if (zipObj != null) {
				try {
					zipObj.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.v("unzip", " fertig ");

	}

	/**
	 * Tells whether sFile, after getCanonicalPath resolves ".." and symbolic links, lies under the
	 * target folder. Without a trailing separator, the target is treated as a file-name prefix and
	 * its parent folder becomes the base, matching how callers concatenate paths. For example,
	 * target "/a/db" and entry "x.db" give "/a/dbx.db", checked against "/a/". An empty target
	 * means the current directory.
	 */
	private static boolean isInsideTarget(String sTargetPath, String sFile) throws IOException {
		File base = new File(sTargetPath.isEmpty() ? "." : sTargetPath);
		if (!sTargetPath.isEmpty() && !sTargetPath.endsWith("/") && !sTargetPath.endsWith(File.separator)) {
			File parent = base.getAbsoluteFile().getParentFile();
			if (parent != null) base = parent;
		}
		String basePath = base.getCanonicalPath();
		// The appended separator keeps a sibling such as "/a/dbextra" from passing for base
		// "/a/db".
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		String filePath = new File(sFile).getCanonicalPath();
		return filePath.startsWith(basePath);
	}

	/**
	 * Wraps downloadFileBase in a retry loop and maps its raw result for callers. It stops and
	 * returns the text unchanged on "" or "Download unterbrochen !". It returns "nospaceleft" when
	 * the text contains "No space left on device" or ENOSPC, and the localised
	 * downloadinterruptedbyuser text for a user break. Otherwise it retries, and once retries run
	 * out it returns the last error.
	 */
	private static String downloadFile(String sURI, String stoPath,
			Handler handler, boolean bresume,String downloadinterupptedReal,String warten,String downloadinterruptedbyuser) {
		String sMessage = "";
		boolean bdownloaded = false;
		int retries=0;
		// Up to 15 retries after the first try, so at most 16 calls; if every call fails, the
		// retry text is posted 15 times with a 3 s pause each, about 45 s of waiting.
		int maxretries=15;
		while (bdownloaded == false ) {  
	         sMessage = downloadFileBase(sURI, stoPath, handler, bresume,warten);
	        if (sMessage.contains("No space left on device") || sMessage.contains("ENOSPC")){
	        	bdownloaded = true;
	        	sMessage="nospaceleft";
	        }else
				if (sMessage.equals("")  || sMessage.equals(
							"Download unterbrochen !")) {
					bdownloaded = true;
				} else
				if (sMessage.equals(
						"interrupted by the user")) {
				bdownloaded = true;
				sMessage=downloadinterruptedbyuser;
			} else if (maxretries>retries){
 			  // start new try, resuming the partial file
					retries++;
					Message msg1 = new Message();
					Bundle bundle4 = new Bundle();
					bundle4.putString("status", downloadinterupptedReal );
					msg1.setData(bundle4);
					handler.sendMessage(msg1);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	 				// Retries always resume, so a partial file is kept even when the caller asked
	 				// for a fresh download.
	 				bresume = true;
	  				bdownloaded = false;
    		}else bdownloaded=true;
  		}
		return sMessage;	}

	/**
	 * Streams sURI into the file strfolder in reads of up to 1024 bytes. When resuming an existing
	 * file it appends after a Range request; otherwise it deletes the file first. It returns ""
	 * after a complete read, "interrupted by the user" when the dialog's isBtransef turns false,
	 * or the exception text on failure, and posts percent, wait text and background changes to
	 * handler meanwhile.
	 */
	private static String downloadFileBase(String sURI, String strfolder,
			Handler handler, boolean bresume,String warten) {

		URLConnection ucon = null;
		try {

			URL url;
			url = new URL(sURI);

			File file = new File(strfolder);
			ucon = url.openConnection();

			if (file.exists()) {
				if (bresume == false) {
					file.delete();
				} else {

					ucon.setRequestProperty("Range", "bytes=" + file.length() + "-");
				}
			}

			// Connection timeout of 5 minutes and read timeout of 1 hour, in milliseconds.
			ucon.setConnectTimeout(300000);
			ucon.setReadTimeout(3600000);
			int lenghtOfFile = 0;
			int currentbytes = 0;
			// getContentLength opens the connection and returns -1 when the length is unknown;
			// with a Range request it is the length of the remaining part.
			lenghtOfFile = ucon.getContentLength();
			InputStream is = ucon.getInputStream();

			FileOutputStream fos;

			if (file.exists() && bresume == true)
				fos = new FileOutputStream(strfolder, true);
			else
				fos = new FileOutputStream(strfolder);
			try {

			// Define a Buffer
			byte buff[] = new byte[1024];
			// On resume, the bytes already on disk count as read, in 1024-byte units, and are
			// added to the total. For example, 2,048,000 bytes on disk plus 2,048,000 remaining
			// give a total of 4,096,000, and progress starts at 2000 units, which is 50 %.
			if (bresume == true) {
 			  currentbytes = ( int ) (file.length() / 1024);
 			  lenghtOfFile = (int) ((long)lenghtOfFile + file.length());
			}
 			 
			int lastpercent = 0;
			int lastbackgroundpercent = 0;
			
			while (true) {

				int read = is.read(buff, 0, buff.length);

				// A user break ends the read at the next chunk; the result is decided after the
				// streams are closed.
				if (read <= 0 || HprogressDialog.isBtransef() == false) {

					break;
				}
				fos.write(buff, 0, read);
				// currentbytes counts loop passes, each taken as 1024 bytes even when read returns
				// fewer.
				int percent = (int) ((float) (currentbytes * 1024)
						/ lenghtOfFile * 100);
				if (percent > 100)
					percent = 100;

				// lastbackgroundpercent starts at 0, so the background changes only at 50 and 100
				// %.
				if (percent % 50 == 0 && lastbackgroundpercent != percent) {
					Bundle bundle = new Bundle();
					Random random = new Random();
					int iprogrimage;
 					if (VersionService.isWWII()) 
						iprogrimage= backGroundImages + random.nextInt(backGroundImagesWWII);
					else
						iprogrimage = random.nextInt(backGroundImages);
					bundle.putString("changebackground", "progress__"
							+ iprogrimage);
					Message msg = new Message();
					msg.setData(bundle);
					handler.sendMessage(msg);
					lastbackgroundpercent = percent;
				}

				if (percent % 1 == 0 && lastpercent != percent) {
					Bundle bundle = new Bundle();
					if (percent == 100) {
						bundle.putString("status", warten);
					} else {
						bundle.putString("status", percent + " %");
					}
					Message msg = new Message();
					msg.setData(bundle);
					handler.sendMessage(msg);
					lastpercent = percent;
				}

				currentbytes++;

			}

			} finally {
			fos.close();
			is.close();
			}
			// Checked after closing, so a user break leaves the partial file on disk for a later
			// resume.
			if (HprogressDialog.isBtransef() == false) {
				return "interrupted by the user";
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			// an answer other than OK leaves the connection open
			if (ucon instanceof HttpURLConnection)
				((HttpURLConnection) ucon).disconnect();
			// Any IOException yields a non-empty text, so downloadFile treats it as a failure,
			// except that an ENOSPC message becomes nospaceleft.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}

		return "";

	}

}
