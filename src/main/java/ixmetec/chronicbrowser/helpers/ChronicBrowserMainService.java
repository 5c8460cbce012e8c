/*
 * Gathers app-wide UI services. It builds an HTML error report and opens the error screen, reads
 * localized strings by resource name, and shows the exit, demo upsell, rating, update and purchase
 * dialogs. Several of those dialogs send the user to the Play Store and then end the process. The
 * constructor stores the context and app properties in static fields, so the static string lookup
 * works only after an instance exists, and that context must be an Activity for every call that
 * starts an activity or finishes. Dialog choices are reported to the analytics tracker taken from
 * the application.
 */
package ixmetec.chronicbrowser.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.ErrorActivity;
import ixmetec.chronicbrowser.InteractActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.TextViewerActivity;
import ixmetec.chronicbrowser.ViewType;
import ixmetec.library.ChronicaPreferences;

/**
 * Contains main services for other services and activities
 * 
 */
public class ChronicBrowserMainService {
	/**
	 * Static, so the most recently constructed instance decides the properties and context used by
	 * every instance and by getStringResourceByName.
	 */
	private static AppProperties appprop;
	private static Context context;
	/**
	 * Printed in error reports; it stays 0 until setVersionCode is called.
	 */
	private int versionCode = 0;
	/**
	 * Appears as the "Hint" line of every later error report; it is empty until
	 * setAdditionalInfosError is called.
	 */
	private String additionalInfosError = "";
	private ChronicaApplication chronicaApplication;
	
	private PreferenceService preferenceService;
	private Tracker googleTracker;
	private VersionCheckerService versionCheckerService;
	
	public ChronicBrowserMainService(Context context, AppProperties appprop,
			ChronicaApplication chronicaApplication, PreferenceService preferenceService) {
		ChronicBrowserMainService.context = context;
		ChronicBrowserMainService.appprop = appprop;
		this.chronicaApplication = chronicaApplication;
		this.preferenceService = preferenceService;
		// VersionCheckerService also keeps the properties in a static field, so its demo check
		// reads the same properties passed here.
		versionCheckerService = new VersionCheckerService(ChronicBrowserMainService.appprop);
		googleTracker = chronicaApplication.getGoogleanalyticstracker();		
	}
	
	/**
	 * Builds the report as HTML with <br> line breaks. It has three sections: the stack trace with
	 * the hint, the app properties with free storage in MB, and device and firmware fields from
	 * Build.
	 */
	public String getExceptionString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		String errorinfo = "<br><br>" + "************ CAUSE OF ERROR ************<br>";
		errorinfo += "Hint : " + additionalInfosError;
		errorinfo += sw.toString() + "<br>";

		errorinfo += "<br>************ APP PROPS ***********<br>";
		errorinfo += "Version : " + versionCode + "<br>";
		errorinfo += "AppType : " + appprop.getsAppType() + "<br>";
		errorinfo += "AppLang : " + appprop.getsAppLanguage() + "<br>";
		errorinfo += "StoragePath : " + appprop.getsStoragePath() + "<br>";
		// Stays -1 in the report when free space cannot be read, for example when StatFs rejects
		// the storage path.
		double space = -1;
		try {
			space = getFreeSpaceonDevice();
		} catch (Exception e1) {
		}
		errorinfo += "Space : " + space + "<br>";

		// Device model
		errorinfo += "<br>************ DEVICE INFORMATION ***********<br>";
		errorinfo += "Brand: " + Build.BRAND + "<br>";
		errorinfo += "Device: " + Build.DEVICE + "<br>";
		errorinfo += "Model: " + Build.MODEL + "<br>";
		errorinfo += "Id: " + Build.ID + "<br>";
		errorinfo += "Product: " + Build.PRODUCT + "<br>";

		// Android version
		errorinfo += "\n" + "************ FIRMWARE ************<br>";
		errorinfo += "SDK: " + Build.VERSION.SDK + "<br>";
		errorinfo += "Release: " + Build.VERSION.RELEASE + "<br>";
		errorinfo += "Incremental: " + Build.VERSION.INCREMENTAL + "<br>";

		return errorinfo;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	/**
	 * Passes the report to ErrorActivity under the "error" extra.
	 */
	public void startactivityError(String errorString) {
		Intent errorintent = new Intent(context, ErrorActivity.class);
		errorintent.putExtra("error", errorString);
		((Activity)context).startActivity(errorintent);
	}
	
	private double getFreeSpaceonDevice() {
		double availableSpace = -1;
		String path = appprop.getsStoragePath();
		StatFs stat = new StatFs(path);
		// Free space in MB is available blocks times block size divided by 1048576, so 2048 blocks
		// of 4096 bytes gives 8.0. The doubles keep the product from overflowing int.
		availableSpace = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize() / (1024 * 1024);

		return availableSpace;
	}

	public void setAdditionalInfosError(String additionalInfosError) {
		this.additionalInfosError = additionalInfosError;
	}
	
	/**
	 * Liest einen String aus values-*-strings.xml nach Name aus
	 */
	static public String getStringResourceByName(String aString) {
		// Looks up a string resource by name in the app package. An unknown name makes
		// getIdentifier return 0 and getString throw, so the catch returns a "String not found"
		// text instead. Callers build the name from a key and the app language, such as "exitapp_"
		// plus the language.
		String myString = "";
		try {
			String packagename = context.getPackageName();
			int resId = context.getResources()
					.getIdentifier(aString, "string", packagename);
			myString = context.getString(resId);
		} catch (Exception e) {
			myString = "String not found for'" + aString + "'";
		}
		return myString;

	}
	
	/**
	 * Demo builds get the full-version upsell instead of the exit question. Full versions save
	 * preferences first and then ask whether to quit.
	 */
	public void exitChronica(ViewType viewType) {
		if (versionCheckerService.isDemoVersion()) {
			showAskFullVersionAlertBox();
		} else {
			preferenceService.savepreferences(viewType);
			exitApplicationDialog2(viewType);
		}
	}
	
	/**
	 * Every dialog here shares this theme; SDK 20 and below get a different icon resource.
	 */
	public AlertDialog.Builder getDialogBox(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogTheme);
		
		if (Build.VERSION.SDK_INT<=20){
			 builder.setIcon(R.drawable.dialogicon);
		}else{
			 builder.setIcon(R.drawable.icon);
		}
		return builder;
	
	}
	
	public void showAskFullVersionAlertBox() {
		googleTracker.setScreenName("ASK FULLVERSION DIALOG");		
		AlertDialog.Builder alert = getDialogBox(context);
		TextView tv = getDialogTextView(context);     
		
		
		// The message marks line breaks as *br*, which become <br> before HTML rendering.
		String feedBackText = getStringResourceByName("askfullversionmessage_"+ appprop.getsAppLanguage()).replace("*br*","<br>");
		String buttontextlocalized_2 = getStringResourceByName("askfullversionmessage_no_"+ appprop.getsAppLanguage());
		
		// Wrapping the text in a ScrollView lets long messages scroll inside the dialog.
		ScrollView sv = new ScrollView(context);
		sv.addView(tv);
		tv.setText(Html.fromHtml(feedBackText));
		
		alert.setTitle(getStringResourceByName("fullversion_"
				+ appprop.getsAppLanguage()));
		alert.setView(sv);			
		
		alert.setPositiveButton("Google Play", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {				
							
				googleTracker.send(new HitBuilders.EventBuilder()
				.setCategory("askFullVersionDialog")
			    .setAction("GooglePlay")
			    .setLabel("GooglePlay Button")
			    .build());
				
				call_googleplay_app("market://search?q=pub:solvapps", true);
			}
		});
		alert.setNegativeButton(buttontextlocalized_2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
										
				googleTracker.send(new HitBuilders.EventBuilder()
				.setCategory("askFullVersionDialog")
			    .setAction("No")
			    .setLabel("No Button")
			    .build());
						
				((Activity) context).finish();
				// Finishing the activity alone would leave the process alive; killing it ends the
				// app once the demo user declines.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		alert.show();
	}
	
	/**
	 * Builds the white message view with 30-pixel side margins, used by the upsell and purchase
	 * dialogs.
	 */
	private TextView getDialogTextView(Context context) {
		TextView tv = new TextView(context);		
	
		LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		margins.setMargins(30, 0, 30, 0);

		tv.setLayoutParams(margins);
		
		tv.setTextColor(Color.WHITE);
		
		return tv;
	}
	
	/**
	 * Yes saves preferences again and then either shows the rating dialog or ends the app. No
	 * leaves the app running.
	 */
	private void exitApplicationDialog2(final ViewType viewType) {
		googleTracker.setScreenName("EXIT APPLICATION DIALOG");		
		AlertDialog.Builder alertDialog = getDialogBox(context);
		alertDialog.setMessage(getStringResourceByName("exitapp_"
				+ appprop.getsAppLanguage()));
		alertDialog.setPositiveButton(
				(getStringResourceByName("antwortja_"
						+ appprop.getsAppLanguage())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						preferenceService.savepreferences(viewType);
						
						//Rating Dialog on every 12th Appexit

						try {
							ChronicaPreferences pro = ChronicaPreferences
									.getInstance();

							String showratedialog_value = ChronicaPreferences
									.getPreferenceValue("dontaskforrating");
							Log.v("DEBUG RATEDIALOG : ", showratedialog_value);

							// An empty "dontaskforrating" value means the user never chose
							// "never", so the exit counter decides. Any stored value ends the app
							// at once.
							if (showratedialog_value.equals("")) {
								// show rate every 12th time
								String exitcount_value = ChronicaPreferences
										.getPreferenceValue("exitcounts");

								int counterValue = 0;
								// A missing counter counts as the first exit. A stored "12" gives
								// counterValue 12, stores 13 and shows the rating dialog; a stored
								// "5" stores 6 and quits.
								if (exitcount_value.equals("")) {
									counterValue = 1;
								} else {
									counterValue = Integer.valueOf(exitcount_value);
								}

								// inkrementiere counter, before the process may be killed
								pro = ChronicaPreferences.getInstance();
								ChronicaPreferences.setPreferenceValue(
										"exitcounts", String.valueOf(counterValue + 1));
								
								// The rating dialog ends the process through its own buttons, so
								// this branch does not finish the activity.
								if (counterValue % 12 == 0) {
									 showRateDialog();
								} else {
									((Activity) context).finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}

							} else {
								((Activity) context).finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}

						} catch (Exception e) {

						}
					}
				});
		alertDialog.setNegativeButton(
				(getStringResourceByName("antwortnein_"
						+ appprop.getsAppLanguage())),
				new DialogInterface.OnClickListener() {
					// Does nothing, so the dialog just closes and the app keeps running.
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialog.show();
	}
	
	/**
	 * One listener handles both buttons by which button was pressed. Google Play opens the given
	 * package's store page and ends the app, and Close ends the app, so either choice stops the
	 * process. This dialog uses the plain builder without the shared theme.
	 */
	public void showNewestVersionDialog(final String packagename) {
		DialogInterface.OnClickListener rateAppDialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					call_googleplay_app("market://details?id=" + packagename, true);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					((Activity) context).finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				}
			}
		};
		new AlertDialog.Builder(context).setMessage(
				getStringResourceByName("requerenewversion_"
						+ appprop.getsAppLanguage()))
				.setPositiveButton("Google Play", rateAppDialogListener)
				.setNegativeButton("Close", rateAppDialogListener).show();
	}
	
	/**
	 * Opens a market: URL in a new task. When finish is true, the activity is finished and the
	 * process killed right after the intent is started.
	 */
	private void call_googleplay_app(String url, boolean finish) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		browserIntent.setData(Uri.parse(url));
		context.startActivity(browserIntent);	
		if (finish) {
			((Activity) context).finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}		
	}
	
	/**
	 * Offers three choices. Rate opens the store page for the app type, later tells the activity
	 * "finished" and kills the process, and never also records that the user should not be asked
	 * again.
	 */
	public void showRateDialog() {
		
		googleTracker.setScreenName("RATING DIALOG");		
				
		AlertDialog.Builder alert = getDialogBox(context);

		alert.setMessage(getStringResourceByName("ratedialogtext_"
				+ appprop.getsAppLanguage()));
		alert.setPositiveButton((getStringResourceByName("ratedialogbuttonyes_"
				+ appprop.getsAppLanguage())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						
						googleTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ratingDialog")
					    .setAction("rate yes")
					    .setLabel("rate Button")
					    .build());
						
						String packagestoreurl = "market://details?id=";
						// "WG_MAPS" must be tested before "WG_", because it also matches "WG_".
						// Unknown types, the demos (WGD...) too, fall back to the base package.
						if (appprop.getsAppType().startsWith("WG_MAPS")) {
							packagestoreurl += "ixmetec.chronicbrowser_maps_en";
						} else
						if (appprop.getsAppType().equals("WG") || appprop.getsAppType().startsWith("WG_")) {
							packagestoreurl += "ixmetec.chronicbrowser_wg_en";
						} else
						if (appprop.getsAppType().startsWith("WW2")) {
							packagestoreurl += "ixmetec.chronicbrowser_ww2_en";
						} else {
							packagestoreurl += "ixmetec.chronicbrowser";
						}
						call_googleplay_app(packagestoreurl, true);
						
					}
				});
		alert.setNeutralButton((getStringResourceByName("ratedialogbuttonno_"
				+ appprop.getsAppLanguage())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						googleTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ratingDialog")
					    .setAction("rate neutral")
					    .setLabel("neutral Button")
					    .build());
						
						((InteractActivity) context).interact("finished",null);
						// The context must implement InteractActivity; it is told "finished"
						// before the process is killed.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		alert.setNegativeButton((getStringResourceByName("ratedialogbuttonnever_"
				+ appprop.getsAppLanguage())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				
						googleTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ratingDialog")
					    .setAction("dont ask again")
					    .setLabel("dont ask again Button")
					    .build());
						
						
						ChronicaPreferences pro = ChronicaPreferences.getInstance();
						// Storing "1" makes the dontaskforrating check in the exit dialog
						// non-empty, so later exits skip the counter and quit directly.
						ChronicaPreferences.setPreferenceValue(
								"dontaskforrating", "1");
						((InteractActivity) context).interact("finished",null);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

		alert.show();

	}
	
	/**
	 * Opens TextViewerActivity for a wiki entry, passing id, title, type, screen position and
	 * section as string extras. It is started for result with request code 0, so the calling
	 * activity's onActivityResult receives its return.
	 */
	public void openTextViewer(String wikiid, String wikititle,
			String entitytype, String currentScreenPosition, String relativeYPosSection) {

		Intent TextViewerIntent = new Intent(context, TextViewerActivity.class);
		TextViewerIntent.putExtra("wikiid", wikiid);
		TextViewerIntent.putExtra("title", wikititle);
		TextViewerIntent.putExtra("texttype", entitytype);
		TextViewerIntent.putExtra("position", currentScreenPosition);
		TextViewerIntent.putExtra("section", relativeYPosSection);

		((Activity)context).startActivityForResult(TextViewerIntent, 0);

	}
	
	/**
	 * Cancel only logs the event and lets the dialog close. The buy buttons open fixed store pages
	 * and then end the app.
	 */
	public void showPurchaseAlertBox(boolean withatlas) {
		googleTracker.setScreenName("PURCHASE DIALOG");		
				
		AlertDialog.Builder alert = getDialogBox(context);
		TextView tv = getDialogTextView(context);
		
		String feedBackText = getStringResourceByName("purchasemessage_"+ appprop.getsAppLanguage()).replace("*br*","<br>");
		String cancellocalized = getStringResourceByName("cancel_"+ appprop.getsAppLanguage());
		String buytlocalized = getStringResourceByName("buytimeline_"+ appprop.getsAppLanguage());
		String buyalocalized = getStringResourceByName("buyatlas_"+ appprop.getsAppLanguage());
		
		ScrollView sv = new ScrollView(context);
		sv.addView(tv);
		tv.setText(Html.fromHtml(feedBackText));
		
		alert.setTitle(getStringResourceByName("fullversion_"
						+ appprop.getsAppLanguage()));
		alert.setView(sv);			

		// The button slots differ by case. With the atlas, cancel is the positive button and buy
		// atlas the negative; without it, only buy timeline and cancel appear, and cancel moves to
		// the negative slot.
		if (withatlas) {
			alert.setPositiveButton(cancellocalized, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					googleTracker.send(new HitBuilders.EventBuilder()
					.setCategory("purchaseDialog")
				    .setAction("Cancel")
				    .setLabel("Cancel Button")
				    .build());	
					
										
				}
			});
			alert.setNeutralButton(buytlocalized, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					googleTracker.send(new HitBuilders.EventBuilder()
					.setCategory("purchaseDialog")
				    .setAction("buy Timeline")
				    .setLabel("buy Button Timeline")
				    .build());
					
					String packagestoreurl = "market://details?id=ixmetec.chronicbrowser_wg_en";
					call_googleplay_app(packagestoreurl, true);

				}
			});
			alert.setNegativeButton(buyalocalized, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					googleTracker.send(new HitBuilders.EventBuilder()
					.setCategory("purchaseDialog")
				    .setAction("buy Atlas")
				    .setLabel("buy Button Atlas")
				    .build());
					
					String packagestoreurl = "market://details?id=ixmetec.chronicbrowser_maps_en";
					call_googleplay_app(packagestoreurl, true);
					
					
				}
			});
		} else {
			alert.setNeutralButton(buytlocalized, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					googleTracker.send(new HitBuilders.EventBuilder()
					.setCategory("purchaseDialog")
				    .setAction("buy Timeline")
				    .setLabel("buy Button Timeline")
				    .build());
					
					String packagestoreurl = "market://details?id=ixmetec.chronicbrowser_wg_en";
					call_googleplay_app(packagestoreurl, true);

				}
			});
			alert.setNegativeButton(cancellocalized, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					googleTracker.send(new HitBuilders.EventBuilder()
					.setCategory("purchaseDialog")
				    .setAction("Cancel")
				    .setLabel("Cancel Button")
				    .build());
										
				}
			});
		}

		alert.show();
	}
}
