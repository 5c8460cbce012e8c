/*
 * Shows a bundled HTML help page in a full-screen WebView, with a back button that closes the
 * activity. The layout and both views are found by resource name at runtime. The page is chosen
 * from the app language kept in the shared AppProperties instance.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity{

	/**
	 * Screen size in pixels and the display rotation, read once in onCreate from the default
	 * display.
	 */
	int iScreenHeight = 0;
	int iScreenWidth = 0;
	int iOrientation;
	static AppProperties appprop;
	

	
	WebView webview;
	Button bback;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appprop = AppProperties.getInstance();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, so these calls come before the
		// layout is inflated; no title plus the full-screen flag leaves the whole display to the
		// layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		final Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		iScreenHeight = displayMetrics.heightPixels;
		iScreenWidth = displayMetrics.widthPixels;
		iOrientation = display.getOrientation();
		
		setContentView(getResources().getIdentifier("help", "layout",
				getPackageName()));
		bback=(Button) findViewById(getResources().getIdentifier("helpbackbutton",
				"id", getPackageName()));
		webview = (WebView) findViewById(getResources().getIdentifier("webview",
				"id", getPackageName()));
		
		// Only "de" has its own page, built as help_de.html; any other language falls back to the
		// English timeline page. A null sAppLanguage would throw here.
		if (appprop.sAppLanguage.equals("de"))
			webview.loadUrl("file:///android_asset/help_"+appprop.sAppLanguage+".html");
		else
			webview.loadUrl("file:///android_asset/help_en_timeline.html");
		
		bback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}


	/**
	 * Looks up a string resource by name; an unknown name yields identifier 0, getString then
	 * throws, and the caught exception becomes a "String not found" message instead.
	 */
	String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		String result = null;
		try {
			int resId = getResources().getIdentifier(aString, "string",
					packageName);
			result = getString(resId);
		} catch (Exception e) {
			result = "String not found for'" + aString + "'";
		}
		return result;
	}


	
}
