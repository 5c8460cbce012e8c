/*
 * Migrates downloaded content from the demo package's storage path into the full version's path on
 * a background thread, behind a progress dialog that cannot be cancelled. onPreExecute creates the
 * dialog, and doInBackground decides the outcome for the first installed app of atlas, timeline or
 * ww2. Depending on that app it records an outdated package, starts the trial app and kills this
 * process, or moves content. It reports its decision only through the fields loadModule,
 * showdialoguninstallapps and shownewsetversion. onPostExecute then reads those fields on the UI
 * thread, clears the activity's migrationrunning flag and loads the module or shows the matching
 * prompt.
 */
package ixmetec.chronicbrowser;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes no input and returns no result. Progress values are status strings shown in the dialog.
 */
class MigrateContentTask extends AsyncTask<Void, String, Void> {

	/**
	 * onProgressUpdate and onPostExecute use this without a null check, so the task must be
	 * started through execute(), which runs onPreExecute first.
	 */
	private ProgressDialog dialog;
	private ChronicBrowser newcontext;
	/**
	 * Set true only when the running version's content needs no move. Stays false for an outdated
	 * app, a failed check or a migration.
	 */
	private boolean loadModule = false;
	/**
	 * Set after every migration attempt, whether or not there was enough space to move.
	 */
	private boolean showdialoguninstallapps = false;
	/**
	 * Holds the package name of an app that is too old. The empty default means no update prompt.
	 */
	String shownewsetversion = "";

	public MigrateContentTask(ChronicBrowser activityContext) {
		this.newcontext = activityContext;
	}

	/**
	 * Process.killProcess ends this process, so nothing after this call should depend on running.
	 */
	public void exitApp() {
		newcontext.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Base text of the dialog; the copy and cleanup steps append the current file name to it.
	 */
	String message = "Migrating please wait ...";

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed before any follow-up dialog is opened on the same activity.
		dialog.dismiss();
		newcontext.migrationrunning = false;
		// Only one outcome is acted on, checked in this order: load, uninstall prompt, then
		// newer-version prompt.
		if (loadModule) {
			newcontext.LoadModule();
		} else {
			if (showdialoguninstallapps) {
				try {
					IndependentVersionTransitionHelper.showPleaseUninstallDemo(newcontext);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				if (!shownewsetversion.equals(""))
					try {
						IndependentVersionTransitionHelper.showNeedNewestFullversion(newcontext, shownewsetversion);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

			}
		}

	}

	@Override
	protected void onPreExecute() {

		dialog = new ProgressDialog(newcontext);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	protected void onProgressUpdate(String... text) {
		// Only the first string is used; each publishProgress call passes exactly one.
		dialog.setMessage(text[0]);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			this.publishProgress(message);

			IndependentVersionTransitionHelper helper = new IndependentVersionTransitionHelper();
			// Candidate storage roots, used below to list every place the demo package could have
			// installed content.
			ArrayList<String> possibleStoragePathes = ChronicaApplication.getInstance().possibleExternalStoragePathes();

			/* START CHECK IF ATLAS INSTALLED */
			if (IndependentVersionTransitionHelper.isAtlasInstalled(this.newcontext)) {
				// check if version number is too old
				if (IndependentVersionTransitionHelper.isAtlasOldVersion(this.newcontext)) {
					// An outdated app skips migration entirely and only triggers the update prompt
					// later.
					shownewsetversion = IndependentVersionTransitionHelper.atlaspackage;
				} else {
					// check if trial version running:
					if (IndependentVersionTransitionHelper.isTrialVersionRunning(this.newcontext)) {

						// if yes switch to trial
						helper.startApp(newcontext, IndependentVersionTransitionHelper.AppType.ATLAS);
						exitApp();
						return null;
					} else {
						// check if running version is the atlas version
						if (IndependentVersionTransitionHelper.isAtlas()) {
							// check if atlas content is on demo path
							boolean indemopath = false;

							// indemopath is true only if content exists in the demo path and not
							// already in the full version's path.
							if (IndependentVersionTransitionHelper.isAtlasContentinDemoPath(this.newcontext))
								if (!IndependentVersionTransitionHelper.isAtlasContentinPath(this.newcontext)) {
									indemopath = true;
								}
							if (indemopath) {
								String demo;
								String demopath = "";
								// Yields the base directory under which the version file was
								// found; the move below appends /historybrowser to it.
								demo = IndependentVersionTransitionHelper.searchVersionPath(
										"/historybrowser/" + helper.getAtlasVersionFileName(), IndependentVersionTransitionHelper.allPossibleInstallPathes(IndependentVersionTransitionHelper.demopackage, possibleStoragePathes, newcontext));
								// this is ok but before copy or move check
								// size
								// check Enough space to move / copy content to
								// full version path
								// check if package of path exists

								if (demo.contains(IndependentVersionTransitionHelper.demopackage)) {
									// The target swaps the package name inside the found path, so
									// "<root>/demopackage" becomes "<root>/atlaspackage". If that
									// directory does not exist, the helper's new install path is
									// used instead.
									demopath = demo.replace(IndependentVersionTransitionHelper.demopackage, IndependentVersionTransitionHelper.atlaspackage);
									File demopathext = new File(demopath);
									if (!demopathext.exists()) {
										demopath = helper.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.atlaspackage);

									}
								} else {
									demopath = helper.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.atlaspackage);
								}
								// Both values are in megabytes. For example, 1.5 MB of content
								// counts as 2 MB needed and fits only if at least 2.0 MB is free.
								float freespace = this.getfreeSpace(demopath);
								File demopathfile = new File(demo);
								long needspace = folderSize(demopathfile);
								if (needspace > freespace) {
									loadModule = false;
									this.showdialoguninstallapps = true;
								} else {
									// Only the historybrowser subfolder is moved, not the whole
									// base directory.
									moveContent(demo + "/historybrowser", demopath + "/historybrowser");

									loadModule = false;
									this.showdialoguninstallapps = true;
								}

							} else {
								// else then no migration needed
								loadModule = true;
							}
						}
					}
				}
			}

			else {
				/* START CHECK IF TIMELINE INSTALLED */
				if (IndependentVersionTransitionHelper.isTimelineInstalled(this.newcontext)) {
					// check if version number is too old
					if (IndependentVersionTransitionHelper.isTimelineOldVersion(this.newcontext)) {
						// Same sequence as the atlas branch, applied to the timeline package.
						shownewsetversion = IndependentVersionTransitionHelper.timelinepackage;
					} else {
						// check if trial version running:
						if (IndependentVersionTransitionHelper.isTrialVersionRunning(this.newcontext)) {
							// if yes switch to trial
							helper.startApp(newcontext, IndependentVersionTransitionHelper.AppType.TIMELINE);
							exitApp();
							return null;
						} else {
							// check if running version is the timeline version
							if (IndependentVersionTransitionHelper.isTimeline()) {
								// check if timeline content is on demo path
								boolean indemopath = false;
								// Same indemopath rule as the atlas branch, using the timeline
								// checks.
								if (IndependentVersionTransitionHelper.isTimelineContentinDemoPath(this.newcontext))
									if (!IndependentVersionTransitionHelper.isTimelineContentinPath(this.newcontext)) {
										indemopath = true;
									}
								if (indemopath) {
									String demo;
									String demopath = "";
									demo = IndependentVersionTransitionHelper.searchVersionPath("/historybrowser/" + helper.getTimelineVersionFileName(),
											IndependentVersionTransitionHelper.allPossibleInstallPathes(IndependentVersionTransitionHelper.demopackage, possibleStoragePathes, newcontext));
									// this is ok but before copy or move
									// check
									// size
									// check Enough space to move / copy content
									// to
									// full version path
									// check if package of path exists

									if (demo.contains(IndependentVersionTransitionHelper.demopackage)) {
										// Same package-name swap and fallback as the atlas branch,
										// with the timeline package as target.
										demopath = demo.replace(IndependentVersionTransitionHelper.demopackage, IndependentVersionTransitionHelper.timelinepackage);
										File demopathext = new File(demopath);
										if (!demopathext.exists()) {
											demopath = helper.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.timelinepackage);

										}
									} else {
										demopath = helper.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.timelinepackage);
									}
									float freespace = this.getfreeSpace(demopath);
									File demopathfile = new File(demo);
									long needspace = folderSize(demopathfile);
									if (needspace > freespace) {
										loadModule = false;
										this.showdialoguninstallapps = true;
									} else {
										moveContent(demo + "/historybrowser", demopath + "/historybrowser");

										loadModule = false;
										this.showdialoguninstallapps = true;
									}
								} else {
									// else then no migration needed
									loadModule = true;
								}
							}
						}

					}
				} else {
					/* START CHECK IF WW2 INSTALLED */
					if (IndependentVersionTransitionHelper.isWW2installed(this.newcontext)) {
						// check if version number is too old
						if (IndependentVersionTransitionHelper.isWW2OldVersion(this.newcontext)) {
							shownewsetversion = IndependentVersionTransitionHelper.ww2package;
						} else {
							// check if trial version running:
							if (IndependentVersionTransitionHelper.isTrialVersionRunning(this.newcontext)) {
								// if yes switch to trial
								helper.startApp(newcontext, IndependentVersionTransitionHelper.AppType.WW2);
								exitApp();
								return null;
							} else {
								// check if running version is the ww2 version
								if (IndependentVersionTransitionHelper.isWW2()) {
									// check if ww2 content is on demo path
									boolean indemopath = false;
									if (IndependentVersionTransitionHelper.isWW2ContentinDemoPath(this.newcontext))
										if (!IndependentVersionTransitionHelper.isWW2ContentinPath(this.newcontext)) {
											indemopath = true;
										}
									if (indemopath) {
										String demo;
										String demopath = "";
										// The ww2 content lives in historybrowser_ww2, so both the
										// search and the move use that folder name.
										demo = IndependentVersionTransitionHelper.searchVersionPath("/historybrowser_ww2/" + helper.getWW2VersionFileName(),
												IndependentVersionTransitionHelper.allPossibleInstallPathes(IndependentVersionTransitionHelper.demopackage, possibleStoragePathes, newcontext));
										if (demo.contains(IndependentVersionTransitionHelper.demopackage)) {
											demopath = demo.replace(IndependentVersionTransitionHelper.demopackage, IndependentVersionTransitionHelper.ww2package);
											File demopathext = new File(demopath);
											if (!demopathext.exists()) {
												demopath = helper.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.ww2package);

											}
										} else {
											demopath = helper.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.ww2package);
										}
										float freespace = this.getfreeSpace(demopath);
										File demopathfile = new File(demo);
										long needspace = folderSize(demopathfile);
										if (needspace > freespace) {
											loadModule = false;
											this.showdialoguninstallapps = true;
										} else {
											moveContent(demo + "/historybrowser_ww2", demopath + "/historybrowser_ww2");

											loadModule = false;
											this.showdialoguninstallapps = true;
										}
									} else {
										// else then no migration needed
										loadModule = true;
									}
								}
							}

						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure is only logged. The flags keep whatever values they had, so
			// onPostExecute may show nothing beyond dismissing the dialog.
			Log.v("Exception", "" + e.getMessage());
		}

		return null;
	}

	/**
	 * renameTo succeeds only on the same filesystem. Across storage volumes it fails, and the
	 * content is copied instead, leaving the source in place.
	 */
	public boolean moveContent(String currentpath, String targetpath) throws IOException {

		File current = new File(currentpath);
		File target = new File(targetpath);
		boolean success = true;
		this.publishProgress(message + " moving Content.");
		// fall back to copying when a rename is not possible
		if (!current.renameTo(target)) {
			copyDirectory(current, target);
		}
		return success;
	}

	/**
	 * Sizes are summed in bytes and the total is rounded up to whole megabytes. The argument must
	 * be a listable directory, because listFiles returns null otherwise.
	 */
	public static long folderSize(File directory) {
		// Example: 1 byte gives (1 + 1048575) / 1048576 = 1, 0 bytes gives 0, and 1048577 bytes
		// gives 2.
		return (folderBytes(directory) + 1024 * 1024 - 1) / 1024 / 1024;
	}

	private static long folderBytes(File directory) {
		long length = 0;
		// Non-files are treated as directories and summed recursively.
		for (File file : directory.listFiles()) {
			if (file.isFile())
				length += file.length();
			else
				length += folderBytes(file);
		}
		return length;
	}

	public float getfreeSpace(String path) {
		StatFs stat = new StatFs(path);
		// Both factors are widened to long before multiplying. With 4096-byte blocks and 1,000,000
		// available blocks the product is 4,096,000,000, which exceeds the int range.
		long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		// Float division keeps fractional megabytes, so 1.5 MB free stays 1.5 rather than 1.
		return (bytesAvailable / (1024.f * 1024.f));
	}

	public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

		// Recurses child by child, creating each target directory before copying into it. mkdir
		// creates one level only, so the target's parent must already exist.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				this.publishProgress(message + " copy " + children[i]);
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {
			publishProgress(message + " copy " + sourceLocation.getName());
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = null;

			// Copy the bits from instream to outstream
			try {
				out = new FileOutputStream(targetLocation);
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Runs even when a read or write throws. out is still null if opening the target
				// failed.
				in.close();
				if (out != null)
					out.close();
			}

		}
	}

	/**
	 * Deletes files first and then each emptied subdirectory, because File.delete does not remove
	 * a non-empty directory. includeroot only decides whether the top directory itself is removed.
	 */
	public void recursiveDelete(File file, boolean includeroot) {
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			this.publishProgress(message + " cleaning " + files[i].getName());
			if (files[i].isFile()) {
				files[i].delete();
			} else {
				recursiveDelete(files[i], includeroot);
				files[i].delete();
			}
		}
		if (includeroot)
			file.delete();
	}
}
