/*
 * Works out how this app relates to its sibling packages (a demo package and separately installed
 * timeline, atlas and WW2 apps) by reading the app type and language from AppProperties, querying
 * the PackageManager for installed packages and version codes, and searching candidate storage
 * directories for language-specific version files. allPossibleInstallPathes builds those candidate
 * directories from the application's configured storage paths, rewritten to a target package, plus
 * fixed mount points and a vold.fstab lookup. searchVersionPath takes the first candidate that
 * holds a given file, and normalStart combines these checks to decide whether startup goes ahead.
 * Other methods pick the writable directory with the most free space, launch an installed sibling
 * app, or show dialogs that open the store page or end the process.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IndependentVersionTransitionHelper {
	public enum AppType {
		TIMELINE, ATLAS, WW2, DEMO
	}

	/**
	 * Installed packages whose version code is below this value count as old in the
	 * isXxxOldVersion checks.
	 */
	private static int independetminimumversion = 162;
	
	public static String timelinepackage = "ixmetec.chronicbrowser_wg_en";
	public static String atlaspackage = "ixmetec.chronicbrowser_maps_en";
	public static String ww2package = "ixmetec.chronicbrowser_ww2_en";
	public static String demopackage = "ixmetec.chronicbrowser";

	private static String timelineVersionFile = "fullversions_LANG.txt";
	private static String atlasVersionFile = "fullversionsmaps_LANG.txt";
	private static String ww2VersionFile = "versionsww2_LANG.txt";
	private static String demoVersionFile = "demoversions_LANG.txt";

	static boolean demoVersionInstalled = false;
	private static boolean timelineVersionInstalled = false;
	static boolean mapVersionInstalled = false;

	/**
	 * The placeholder "_LANG" becomes "_" plus the language, except for "de", where it is dropped:
	 * "fullversions_LANG.txt" gives "fullversions_fr.txt" for "fr" and "fullversions.txt" for
	 * "de".
	 */
	public static String replaceLang(String foo) {
		String lang = AppProperties.getInstance().getsAppLanguage();
		if (lang.equals("de"))
			return foo.replace("_LANG", "");
		else
			return foo.replace("_LANG", "_" + lang);
	}


	public String getTimelineVersionFileName() {
		return replaceLang(timelineVersionFile);
	}

	public  String getAtlasVersionFileName() {
		return replaceLang(atlasVersionFile);
	}

	public  String getWW2VersionFileName() {
		return replaceLang(ww2VersionFile);
	}

	public  String getDemoVersionFileName() {
		return replaceLang(demoVersionFile);
	}

	public static boolean isDemo() {
		// Only the exact types "WGD" and "WGD_TEST" count as demo.
		return (AppProperties.getInstance().getsAppType().equals("WGD")||(AppProperties.getInstance().getsAppType().equals("WGD_TEST")));
	}

	public static boolean isTimeline() {
		// Any type starting with "WG_" counts as timeline unless it starts with "WG_MAPS", which
		// isAtlas claims instead, so the two never both hold for one type.
		return ((AppProperties.getInstance().getsAppType().startsWith("WG_")&&(!AppProperties.getInstance().getsAppType().startsWith("WG_MAPS"))));
	}

	public static boolean isAtlas() {
		return (AppProperties.getInstance().getsAppType().startsWith("WG_MAPS"));
	}

	public static boolean isWW2() {
		return (AppProperties.getInstance().getsAppType().startsWith("WW2"));
	}

	public static boolean isTimelineOldVersion(Context context) {

		int ivers = getVersionCode(timelinepackage, context);
		// getVersionCode gives -1 for a missing package, so an uninstalled app is never "old":
		// only an installed package with a version code below 162 returns true.
		if ((ivers == -1) || ((ivers >= independetminimumversion) == true)) {
			return false;
		} else {
			return true;
		}

	}

	public static boolean isAtlasOldVersion(Context context) {

		int ivers = getVersionCode(atlaspackage, context);
		if ((ivers == -1) || ((ivers >= independetminimumversion) == true)) {
			return false;
		} else {
			return true;
		}

	}

	public static boolean isWW2OldVersion(Context context) {

		int ivers = getVersionCode(ww2package, context);
		if ((ivers == -1) || ((ivers >= independetminimumversion) == true)) {
			return false;
		} else {
			return true;
		}

	}

	public static boolean isTrialVersionRunning(Context context) {
		// Compares this running app's own package with the demo package, so it depends on which
		// build runs and not on what else is installed.
		if (context.getPackageName().equals(demopackage)) {

			return true;

		} else {
			return false;
		}

	}

	public static String getAppName(Context context ,String p) throws NameNotFoundException
	{
	final PackageManager pm = context.getPackageManager();
	ApplicationInfo ai;
	ai = pm.getApplicationInfo(p, 128);
		 
	String applicationName = (String) pm.getApplicationLabel(ai);
		return applicationName;
	}
	
	
	/**
	 * Returns "" when the package is not installed.
	 */
	private static String getAppVersion(String sPackage ,Context context) {
		try {
			return context.getPackageManager().getPackageInfo(sPackage, 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns -1 when the package is not installed, which the old-version checks treat as "not
	 * old".
	 */
	private static int getVersionCode(String sPackage ,Context context) {
		try {
			return context.getPackageManager().getPackageInfo(sPackage, 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static boolean isTrialInstalled(Context context) {

		if (isPackageInstalled(context, demopackage)) {
			return true;

		} else {
			return false;
		}
	}

	public static boolean isTimelineInstalled(Context context) {

		if (isPackageInstalled(context, timelinepackage)) {
			return true;

		} else {
			return false;
		}
	}

	public static boolean isAtlasInstalled(Context context) {

		if (isPackageInstalled(context, atlaspackage)) {
			return true;

		} else {
			return false;
		}
	}

	public static boolean isWW2installed(Context context) {

		if (isPackageInstalled(context, ww2package)) {
			return true;

		} else {
			return false;
		}
	}

	private static boolean isPackageInstalled(Context context, String sPackage) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which is the only
			// way this reports false.
			context.getPackageManager().getPackageInfo(sPackage, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns "" when no candidate directory both exists and passes checkWrite.
	 */
	public String getNewinstallPath(Context context, String sPackage) {

		
		List<String> allPossibleInstallPathes = allPossibleInstallPathes(
				sPackage, ChronicaApplication.getInstance().externalStoragePathes,context);
		String sNewSdcardPath = "";
		float fmaxMBAvailable = 0;

		for (String path : allPossibleInstallPathes) {

			if ((new File(path).exists()) && (checkWrite(path))) {

				StatFs statFs = new StatFs(path);
				// The cast to long comes before the multiplication so large volumes do not
				// overflow int: 4096-byte blocks times 1,000,000 free blocks is about 4.1e9,
				// beyond Integer.MAX_VALUE.
				long lBlockSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
				float fMBAvailable = (float) lBlockSize / (1024*1024); 	
				Log.v("DEBUG_NEWSPACE", "actualPath : " + path + " MBAvailable "
						+ fMBAvailable);
				// a later path only wins if it offers more than 10 MB extra
				if ((fmaxMBAvailable == 0)
						|| ((fmaxMBAvailable < fMBAvailable - 10))) {
					Log.v("DEBUG_NEWSPACE", "new Path  : " + path);
					sNewSdcardPath = path;
					fmaxMBAvailable = fMBAvailable;
				}
			}

		}
		return sNewSdcardPath;
	}

	/**
	 * Probes writability by creating a test file, writing four bytes to it and deleting it again.
	 * Any exception along the way yields false, after another attempt to delete the test file.
	 */
	public boolean checkWrite(String path) {
		File f1;
		boolean bWriteable = false;
		String teststring = path + "/testwriteable.txt";
		// write
		try {
			f1 = new File(teststring);
			f1.createNewFile();
			byte writeFileOne[] = { (byte) 1, (byte) 1, 0, 0 };
			OutputStream osone;
			if (f1.exists()) {
				osone = new FileOutputStream(f1);
				try {
					osone.write(writeFileOne);
				} finally {
					osone.close();
				}
			}

			// Deletes the probe so the check leaves no file behind in the directory.
			f1.delete();
			bWriteable = true;
			return bWriteable;

		} catch (Exception e) {

			e.printStackTrace();
			new File(teststring).delete();

		}
		return bWriteable;
	}

	/**
	 * Order matters: callers take the first directory that holds a version file, or prefer earlier
	 * directories for free space, so the configured paths come first, then the fixed mount points,
	 * then the vold.fstab result.
	 */
	public static List<String> allPossibleInstallPathes(
			String installationpackage, List<String> sPathes ,Context context) {

		List<String> returnfield = new ArrayList<String>();

		String sHistoryBrowserPackage = context.getPackageName();

		for (int i = 0; i < sPathes.size(); i++) {

			String sp = sPathes.get(i);
			// Each configured path containing this app's package name is redirected to the target
			// package's directory; a path without the name is added unchanged.
			sp = sp.replace(sHistoryBrowserPackage, installationpackage);
			returnfield.add(sp);	
		}
	 // legacy pathes.....
		returnfield.add(Environment.getExternalStorageDirectory().getPath());
		returnfield.add("/sdcard");
		returnfield.add("/mnt/sdcard/tflash");
		returnfield.add("/mnt/external_sd");
		returnfield.add("/mnt/sdcard/external_sd");
		returnfield.add("/mnt/extSdCard");
		returnfield.add("/storage/extSdCard");
		returnfield.add("/mnt/ext_sdcard");
		returnfield.add("storage/external SD");
		returnfield.add("/sdcard/sd");
		returnfield.add("/mnt/sdcard/bpemmctest");
		returnfield.add("/mnt/sdcard/_ExternalSD");
		returnfield.add("/mnt/sdcard-ext");
		returnfield.add("/mnt/Removable/MicroSD");
		returnfield.add("/Removable/MicroSD");
		returnfield.add("/mnt/external1");
		// This entry repeats "/mnt/extSdCard" from above, so that directory is checked twice.
		returnfield.add("/mnt/extSdCard");
		returnfield.add("/mnt/extsd");
		returnfield.add("/mnt/sdcard2");
		returnfield.add("/mnt/sdcard3");
		returnfield.add("/mnt/sdcard4");
		returnfield.add("/mnt/sdcard5");
		returnfield.add("/mnt/sdcard6");
		
		String sSDCARD = findExternalSDCard();
		
		// "sdcardnotfound" is the marker findExternalSDCard returns when vold.fstab cannot be
		// opened or holds no dev_mount line.
		if (!sSDCARD.equals("sdcardnotfound")){
			returnfield.add(sSDCARD);
		}

		return returnfield;
	}

	/**
	 * Scans /system/etc/vold.fstab for "dev_mount" lines and takes the third whitespace-separated
	 * token as a mount point. It keeps the latest one seen, but stops at the first that differs
	 * from the primary external storage directory.
	 */
	private static String findExternalSDCard() {
		FileReader fr = null;
		BufferedReader br = null;
		String sSDCARD = "sdcardnotfound";
		try {
			File f = new File("/system/etc/vold.fstab");
			try {
				fr = new FileReader(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (fr != null) {
				br = new BufferedReader(fr);
				try {
					String s = br.readLine();
					while (s != null) {
						if (s.startsWith("dev_mount")) {
							String[] ts = s.split("\\s");
							// For a line such as "dev_mount sdcard /mnt/sdcard auto ...", ts[2] is
							// "/mnt/sdcard"; if that equals the primary storage path, the scan
							// moves on.
							String path= ts[2];
							sSDCARD=path;
							if (!Environment.getExternalStorageDirectory()
									.getAbsolutePath().equals(path)) {
								// Stopping here keeps the first secondary card. If every dev_mount
								// line names the primary storage, the result is the primary path
								// itself.
								break;

							}

						}

						s = br.readLine();

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} finally {
			try {
				if (fr != null) {
					fr.close();

				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sSDCARD;
	}
	

		
	/**
	 * Returns the directory, not the full file path, of the first candidate containing the file,
	 * or "" when none does.
	 */
	public  static String searchVersionPath(String sVersionFile,List<String> allPossibleInstallPathes)
	{
		String returnField="";
		
		for (String path: allPossibleInstallPathes)
		{
			String sAbsolutePathtoVersionFile=path+"/"+sVersionFile;
			if ((new File(sAbsolutePathtoVersionFile).exists())){
				returnField=path;
				
				break;
			}
		}
		return returnField;
	}
	
	public static boolean existVersionFile()
	{
		AppProperties ap= AppProperties.getInstance();
		return MainActivityHelperClass.doesVersionFileExists(ap);
	
	}
	
	/**
	 * Looks for the timeline version file under a historybrowser subfolder of the demo package's
	 * candidate directories.
	 */
	public  static boolean isTimelineContentinDemoPath(Context context)
	{
		return isVersionFileinDemoPath(context,"/historybrowser/"+replaceLang(timelineVersionFile));
	}
	public  static boolean isTimelineContentinPath(Context context)
	{
		return isVersionFileinPackagePath(context,"/historybrowser/"+replaceLang(timelineVersionFile), timelinepackage);
	}
	public  static boolean isAtlasContentinDemoPath(Context context)
	{
		return isVersionFileinDemoPath(context,"/historybrowser/"+replaceLang(atlasVersionFile));
	}
	public  static boolean isAtlasContentinPath(Context context)
	{
		return isVersionFileinPackagePath(context,"/historybrowser/"+replaceLang(atlasVersionFile), atlaspackage);
	}
	public  static boolean isWW2ContentinDemoPath(Context context)
	{
		return isVersionFileinDemoPath(context,"/historybrowser_ww2/"+replaceLang(ww2VersionFile));
	}
	public  static boolean isWW2ContentinPath(Context context)
	{
		return isVersionFileinPackagePath(context,"/historybrowser_ww2/"+replaceLang(ww2VersionFile), ww2package);
	}
	
	
	public static boolean isVersionFileinDemoPath(Context context ,String sVersionFile)
	{
		return isVersionFileinPackagePath(context ,sVersionFile, demopackage);
	}
	
	/**
	 * True exactly when searchVersionPath finds the file somewhere in the package's candidate
	 * directories.
	 */
	public static boolean isVersionFileinPackagePath(Context context ,String sVersionFile, String sPackage)
	{
		List<String> sHBPathes= ChronicaApplication.getInstance().externalStoragePathes;
		List<String> allPossibleTestInstallPathes=allPossibleInstallPathes(sPackage,sHBPathes, context);
		
		String result=searchVersionPath(sVersionFile,allPossibleTestInstallPathes);
		if (!result.equals(""))
		
		return true;
		else
		{
			return false;
		}
		
	}
	
	/**
	 * Returns the demo directory holding the given version file, or "" if none of the demo
	 * candidates has it.
	 */
	public String getDemoPathtoVersionFile(Context context, String sDemoVersionFile)
	{
	
		List<String> sHBPathes= ChronicaApplication.getInstance().externalStoragePathes;
		List<String> allPossibleTestInstallPathes=allPossibleInstallPathes(demopackage,sHBPathes, context);
		
		String result=searchVersionPath(sDemoVersionFile,allPossibleTestInstallPathes);
		return result;
	}
	
	/**
	 * Only the exact app types "WG", "WG_MAPS" and "WW2" trigger a search; any other type returns
	 * "".
	 */
	public static String contentInDemoPackageavailable(Context context)
	{String sLanguage=AppProperties.getInstance().getsAppLanguage();
		
	String sVersionFile="";
	List<String> externalStoragePathes=ChronicaApplication.getInstance().externalStoragePathes;
	List<String> allPossibleDemoInstallPathes=allPossibleInstallPathes(demopackage, externalStoragePathes, context);
	
	String sReturnPath="";
	if(AppProperties.getInstance().getsAppType().equals("WG"))
	{sVersionFile="fullversions"+sLanguage+".txt";
	sReturnPath=searchVersionPath(sVersionFile,allPossibleDemoInstallPathes);
	}else
	if(AppProperties.getInstance().getsAppType().equals("WG_MAPS"))
		{sVersionFile="fullversionsmaps"+sLanguage+".txt";
		sReturnPath=searchVersionPath(sVersionFile,allPossibleDemoInstallPathes);
		}else
	if(AppProperties.getInstance().getsAppType().equals("WW2"))
			{sVersionFile="versionsww2_en.txt";
			sReturnPath=searchVersionPath(sVersionFile,allPossibleDemoInstallPathes);
	
			}
	
	return sReturnPath;
		
	}
	
	/**
	 * Both branches return "donotmigrate". The demo-content lookup made when no version file
	 * exists has its result discarded.
	 */
	public static String mustMigrateContent(Context context)
	{
	Boolean bVersionFileExists=MainActivityHelperClass.doesVersionFileExists(AppProperties.getInstance());
	if (!bVersionFileExists)	
	{
	
	contentInDemoPackageavailable(context);
	
		
	return "donotmigrate";
	
	
	}
	return "donotmigrate";
	
	}	
	/**
	 * getAppName throws NameNotFoundException before any dialog is built if the package is not
	 * installed. The message resource is always the "_en" one, with APPNAME replaced by that app's
	 * label.
	 */
	public static void showNeedNewestFullversion(final Context context, final String packagename) throws NameNotFoundException
	{
		String appname=getAppName(context,packagename);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage(getStringResourceByName(context, "neednewestfullversion_en").replace("APPNAME",appname));
		
		ad.setNeutralButton("GooglePlay",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						 
						try {
							// The market: scheme opens the store app. If no activity handles it,
							// the catch opens the same listing as a web page.
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="+packagename)));
						} catch (ActivityNotFoundException anfe) {
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("https://play.google.com/store/apps/details?id="+packagename)));	
													
													
						}
					}
				});

		ad.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		
	
		ad.show();
		
	}
	
	
	public static void showPleaseUninstallDemo(final Context context) throws NameNotFoundException
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		// The resource name is chosen by the current app language, so a language without a
		// matching string shows the fallback text from getStringResourceByName.
		ad.setMessage(getStringResourceByName(context,"pleaseuninstalldemo_"+AppProperties.getInstance().getsAppLanguage()));
		
		ad.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		
	
		ad.show();
	}
	
	public static String getStringResourceByName(Context context, String aString) {
		  String packageName = context.getPackageName();
		  int resId;
		  String  returnVal;
		try
		 {	
		 // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which the
		 // catch turns into a readable placeholder instead of a crash.
		 resId=context.getResources().getIdentifier(aString, "string", packageName);
		 returnVal = context.getString(resId);
		 } catch(Exception e){  returnVal="String not found for'"+aString+"'"; }
		  
		  return  returnVal;
		  
		}
	
	
	
	//checkContent if an App is installed and if an VersionFile is found... 
	public  static boolean normalStart(Context context)
	{ boolean bstart=true;
		boolean bVersionFileinPath=existVersionFile();
		boolean bDemoInstalled=false;
		// Despite its name, bDemoInstalled is set when any of the three full apps is installed.
		if (isAtlasInstalled(context) ||isTimelineInstalled(context)||isWW2installed(context)) bDemoInstalled=true;
		
		// A demo build starts only while none of the full apps is installed.
		boolean bCaseDemo=(isDemo()&&(!bDemoInstalled));
		
		//Case full fit
		boolean  bCaseTimeLine=(isTimeline()&& ((bVersionFileinPath)||((!bVersionFileinPath)&&(!isTimelineContentinDemoPath(context)))));
		boolean  bCaseAtlas=(isAtlas()&&
				((bVersionFileinPath)||((!bVersionFileinPath)&&(!isAtlasContentinDemoPath(context)))));
		boolean  bCaseWW2=(isWW2()&&
				((bVersionFileinPath)||((!bVersionFileinPath)&&(!isWW2ContentinDemoPath(context)))));
		
		// Start is refused only when no case fits; a type matching none of isDemo, isTimeline,
		// isAtlas or isWW2 is therefore refused too.
		if (!(bCaseTimeLine||bCaseAtlas||bCaseWW2||bCaseDemo)) bstart=false;
		return bstart;
		
	}
	
	/**
	 * Launches the matching sibling app through its launcher intent. It returns false when the
	 * package is absent (null intent) or the type is DEMO, which has no branch.
	 */
	public boolean startApp(Context context, AppType type) {
		boolean bstartedsomething = false;

		if ((type.equals(AppType.TIMELINE))) {

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(timelinepackage);
			if (intent != null) {

				context.startActivity(intent);
				bstartedsomething = true;

			}

		} else if ((type.equals(AppType.ATLAS))) {

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(atlaspackage);
			if (intent != null) {

				context.startActivity(intent);
				bstartedsomething = true;

			}
		}
		// This is a separate if rather than an else-if; since the types are distinct enum values,
		// at most one branch still runs.
		if ((type.equals(AppType.WW2))) {

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(ww2package);
			if (intent != null) {

				context.startActivity(intent);
				bstartedsomething = true;

			}
		}
		return bstartedsomething;

	}
	
	//UI and FileStuff functions
	
	
	class UIStuffTask extends AsyncTask<Void,String,Void>
	{
		Dialog dialog;
	
		@Override
		protected void onPreExecute() {
			createDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			publishProgress("messageB");
			callHandlerB();

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Another string is received. Update the progressDialog.
			updateDialog(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// All done, dismiss the progressDialog.
			dismissDialog();

		}


		/**
		 * Publishes its message before calling the next handler, so the dialog update for
		 * "messageC" is queued ahead of that handler's work.
		 */
		private void callHandlerB() {
			publishProgress("messageC");

			callHandlerC();

		}
		
		
		private void callHandlerC() {
			

		}
		
		private void createDialog() {

		}

		private void updateDialog(String message) {

		}

		private void dismissDialog() {

		}

	}
	
	
	
		}
