/*
 * Shows a square dialog with a title, main text and small text over a background image chosen by
 * name. Its views and layout are found by resource name, and its size is derived from the screen.
 * The back key is intercepted and, once the user confirms in a localized prompt, btransfer is
 * cleared for the owner to check through isBtransef. The owner updates the texts and image through
 * the setters while the dialog is shown.
 */
package ixmetec.chronicbrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HistoryProgressDialog extends Dialog {

	TextView tvsmalltext;
	TextView tv;
	TextView tvTitel;
	Context cRoot;
	LinearLayout ll;
	boolean btransfer = true; // cleared when the user confirms leaving via the back key
	static AppProperties appprop = AppProperties.getInstance();


	public HistoryProgressDialog(Context context) {
		super(context);
		 this.cRoot = context;

		// Ids are resource constants, so looking them up before setContentView is fine;
		// findViewById must still come after it.
		int tv_id = cRoot.getResources().getIdentifier("TextView02", "id",
				cRoot.getPackageName());
		int tvTitel_id = cRoot.getResources().getIdentifier("TextView01", "id",
				cRoot.getPackageName());		
		int tvsmall_id = cRoot.getResources().getIdentifier("TextView03", "id",
				cRoot.getPackageName());
		int ll_id = cRoot.getResources().getIdentifier("LinearLayout01", "id",
				cRoot.getPackageName());

		// Must precede setContentView, as window features cannot be requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(cRoot.getResources().getIdentifier("progressdialog",
				"layout", cRoot.getPackageName()));

		tv = (TextView) findViewById(tv_id);
		tv.setTextSize(18);
		// An app type starting with WW2 uses a bundled font from the assets for both texts; others
		// get the default typeface in bold.
		if (appprop.getsAppType().startsWith("WW2")) {
			Typeface font = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Rem-Blick.ttf");
			tv.setTypeface(font, Typeface.BOLD);
		} else {
			tv.setTypeface(null, Typeface.BOLD);
		}
		tvTitel = (TextView) findViewById(tvTitel_id);
		if (appprop.getsAppType().startsWith("WW2")) {
			tvTitel.setTextSize(18);
			Typeface font = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Rem-Blick.ttf");
			tvTitel.setTypeface(font, Typeface.BOLD);
		} else {
			tvTitel.setTextSize(16);					
			tvTitel.setTypeface(null, Typeface.BOLD);
		}
		
		tvsmalltext = (TextView) findViewById(tvsmall_id);
		tvsmalltext.setTextSize(16);
		
		ll = (LinearLayout) findViewById(ll_id);
		ViewGroup.LayoutParams lp = ll.getLayoutParams();

		Display display = ((WindowManager) (getContext())
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int iwidth = display.getWidth();
		int iheight = display.getHeight();
		int isize;

		// The content square takes 60 percent of the shorter screen side, dividing first: 1080 by
		// 1920 gives 1080/10*6 = 648 pixels.
		if (iheight < iwidth)
			isize = iheight / 10 * 6;
		else
			isize = iwidth / 10 * 6;

		lp.height = isize;
		lp.width = isize;

	}

	/**
	 * True until the user answers yes to the back-key prompt.
	 */
	public boolean isBtransef() {
		return btransfer;
	}

	public void setBtransef(boolean transef) {
		this.btransfer = transef;
	}

	public void setText(Spanned spannable) {
		tv.setText(spannable);
	}
	
	public void setText(String stext) {
		tv.setText(stext);
	}
	
	public void setSmallText(Spanned spannable) {
		tvsmalltext.setText(spannable);
	}
	
	public void setSmallText(String stext) {
		tvsmalltext.setText(stext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens a yes/no prompt in the app language; yes only clears btransfer and leaves
		// this dialog open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(cRoot);
			alertDialog
					.setMessage(getStringResourceByName("exitapp_" + appprop.getsAppLanguage()));
			alertDialog.setPositiveButton(
					getStringResourceByName("antwortja_" + appprop.getsAppLanguage()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							btransfer = false;

						}
					});

			alertDialog.setNegativeButton(
					getStringResourceByName("antwortnein_" + appprop.getsAppLanguage()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alertDialog.show();

		}
		// Returns true for every key, so no key event reaches the default handling, including the
		// one that would cancel the dialog.
		return true;

	}

	/**
	 * A name missing from the string resources makes getString throw, and a "String not found"
	 * text is returned instead.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = cRoot.getPackageName();
		String result = null;
		try {
			int resId = cRoot.getResources().getIdentifier(aString, "string",
					packageName);
			result = cRoot.getString(resId);
		} catch (Exception e) {
			result = "String not found for'" + aString + "'";
		}
		return result;
	}
	
	public void setImage(String sImage){		
		// Removes every ".jpg" to get the drawable name, e.g. rome.jpg becomes rome; an unknown
		// name gives identifier 0, for which getDrawable throws.
		sImage = sImage.replace(".jpg", "");		
		Resources r=getContext().getResources();
		Drawable d=r.getDrawable(r.getIdentifier(sImage, "drawable", getContext().getPackageName()));		
		ll.setBackgroundDrawable(d);
		ll.invalidate();
	}

	public void setTitelText(Spanned spannable) {
		this.tvTitel.setText(spannable);
	}
	public void setTitelText(String sText) {
		this.tvTitel.setText(sText);
	}
}
