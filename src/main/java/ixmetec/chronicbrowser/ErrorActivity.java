/*
 * Shows an error message passed in the launching intent on a full-screen, untitled screen, headed
 * by a bold text chosen by app language. Of its two buttons, exit ends the whole process with
 * status 2, and report first hands the message as plain text to a send intent and then ends the
 * process the same way.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;

public class ErrorActivity extends Activity {

	private static final int MENU_DELETE = 0;
	private static final int MENU_CANCEL = 0;

	static AppProperties appprop = AppProperties.getInstance();
	int iOrientation;

	String[] DayOfWeek = { "Ein Eintrag" };
	int iScreenHeight = 0;
	int iScreenWidth = 0;
	WebView wvinfo;
	Button bexit,bsend;
	String sErrorMessage="";
	
	ArrayList<Bookmark> al;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.v("Im Error Activity","Im Error Activity");
			// Flags and window features are set before setContentView, since window features must
			// be requested before content is added.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			requestWindowFeature(Window.FEATURE_PROGRESS);
			
			setContentView(getResources().getIdentifier("error", "layout",
					getPackageName()));
			// The intent must carry extras with an "error" string; with no extras at all
			// getExtras() returns null and this line throws.
			sErrorMessage=getIntent().getExtras().getString("error");
			bexit=(Button) findViewById(getResources().getIdentifier("exiterror",
					"id", getPackageName()));
			bsend=(Button) findViewById(getResources().getIdentifier("senderror",
					"id", getPackageName()));

			bexit.setText(Html.fromHtml("exit"));
			bsend.setText(Html.fromHtml("report"));

			wvinfo = (WebView) findViewById(getResources().getIdentifier(
					"ErrorWebView", "id", getPackageName()));
			// The resource name is built from the language, e.g. language "de" gives
			// "error_text_de".
			String sfehlertext=getStringResourceByName("error_text" + "_" + appprop.getsAppLanguage()) + "<br>";
			sErrorMessage="<b>"+sfehlertext+"</b>"+sErrorMessage;
			wvinfo.loadData(sErrorMessage,"text/html","utf-8");
			bexit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					System.exit(2);
				}
			});
			bsend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"errors@reports.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, "Report Error for the Developer");
					intent.setType("plain/text");
					// Only <br> becomes a line break; other tags such as the <b> heading stay in
					// the text.
					intent.putExtra(Intent.EXTRA_TEXT, sErrorMessage.replace("<br>","\r\n"));
					startActivity(intent);
					finish();
					System.exit(2);
				}
			});
			
		}
		String getStringResourceByName(String aString) {
			String packageName = getPackageName();
			String sstring = "";
			// getIdentifier yields 0 for an unknown name and getString(0) throws, so the catch
			// returns a readable placeholder instead.
			try {
				int resId = getResources().getIdentifier(aString, "string",
						packageName);
				sstring = getString(resId);
			} catch (Exception e) {
				sstring = "String not found for'" + aString + "'";
			}
			return sstring;
		}
	

}
