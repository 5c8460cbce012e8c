/*
 * Floating, non-modal dialog that shows formatted HTML in a WebView with a title, a close button
 * and previous/next buttons. The section buttons and taps on the WebView are forwarded to a
 * QuickTextViewerInterface callback, and chronica: links open another quick text for the
 * referenced event. After each page finishes, script in the page reports the body size back
 * through resize, which sizes the WebView and dialog to the content up to MAXHEIGHT and shows the
 * dialog again if it is marked visible. Callers set the width with setSize or setDialogSize before
 * text arrives, because resize reuses the stored width.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicBrowser;
import ixmetec.chronicbrowser.Event;
import ixmetec.chronicbrowser.HistoryData;
import ixmetec.chronicbrowser.R;
import ixmetec.library.Layouts;

public class QuickTextViewer {

    /**
     * Fixed pixel allowance added to the content height in resize for the area around the web
     * view.
     */
    public static final int IMAGESIZE = 80;
    private final float padding;
    /**
     * Static, so every construction overwrites it with half the screen's long side, e.g. 960 on a
     * 1920 px tall screen.
     */
    public static int MAXHEIGHT = 900;
    private int height;
    private int width;
    private Dialog dialog;
    private Button previousButton;
    private Button nextButton;
    private WebView webView;
    private AppProperties appProperties = AppProperties.getInstance();

    /**
     * Set by callers through setVisible and cleared by dismiss; invalidate only shows the dialog
     * while it is true.
     */
    private boolean visible = false;
    private Context context;
    private LinearLayout buttonLeiste;
    private LinearLayout headerlayout;
    private LinearLayout viewlayout;
    private TextView title;
    private int iconSizeTop;
    private ChronicBrowser mainActivity;



    public QuickTextViewer(Context context, final QuickTextViewerInterface callback) {
        this.context = context;
        // The context must be the ChronicBrowser activity, because resize posts its work through
        // that activity's runOnUiThread.
        mainActivity = (ChronicBrowser)context;

        // convert 20dp to px
        padding = 10 * context.getResources().getDisplayMetrics().density*2;
        MAXHEIGHT = Layouts.getScreenSizeLongSide() / 2;
        dialog = new Dialog(context) {
            @Override
            public void dismiss() {
                // The close button, Back and a touch outside all end here, so a text or resize
                // that arrives later does not show the closed dialog again.
                visible = false;
                super.dismiss();
            }
        };
        dialog.setContentView(R.layout.quicktextviewerlayout);
        webView = (WebView) dialog.findViewById(R.id.mywebview);
        // set font size
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        previousButton = (Button) dialog.findViewById(R.id.previous);
        nextButton = (Button) dialog.findViewById(R.id.next);
        buttonLeiste = (LinearLayout) dialog.findViewById(R.id.buttonleiste);
        headerlayout = (LinearLayout) dialog.findViewById(R.id.headerlayout);
        viewlayout = (LinearLayout) dialog.findViewById(R.id.viewlayout);
        title = (TextView) dialog.findViewById(R.id.title);





        webView = (WebView) dialog.findViewById(R.id.mywebview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Placeholder content until setText loads the real HTML.
        webView.loadData("No Text", "text/html", "utf-8");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The body's bounding box is measured after layout and sent to resize through the
                // MyApp bridge, so the dialog can fit the content.
                view.loadUrl(
                        "javascript:MyApp.resize(document.body.getBoundingClientRect().width, document.body.getBoundingClientRect().height)"
                );
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String title = "http";
                // The http prefix also matches https; such links load inside this viewer instead
                // of leaving for a browser.
                if (url.startsWith(title)) {
                    view.loadUrl(url);
                    return true; // Returning True means that application wants to leave the current WebView and handle the url itself, otherwise return false.
                }
                title = "chronica:";
                if (url.startsWith(title)) {

                    // The rest of a chronica: link is the URL-encoded event id; events of type 2
                    // open a summary by year and month at the previous position, others open their
                    // wiki text, and unknown or non-clickable events show a toast.
                    String eventid = URLDecoder.decode(url.replace(title, ""));
                    Event event = HistoryData.getEvent(eventid);
                    if (event != null && event.isBclickable()) {
                        if (event.getiType() == 2) {
                            callback.showSummeryQuickText(String.valueOf(event.getYear())
                                    , String.valueOf(event.getMonth()), BoxPosition.SAMEASBEFORE);
                        } else {
                            callback.showWikiQuickText(event.getsWikiid());

                        }
                    } else {
                        Toast.makeText(context,"No Data in this version.",Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                title = "quellverweis:";
                // Source-reference links are consumed without any action.
                if (url.startsWith(title)) {
                    return true;
                }
                Log.v("testURL",url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        // The name must match the MyApp object the page script calls; only resize carries the
        // JavascriptInterface annotation that lets the page reach it.
        webView.addJavascriptInterface(this, "MyApp");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);


        Window mWindow = dialog.getWindow();

        // Non-touch-modal and undimmed, so the screen behind stays visible and touches outside the
        // dialog's area go to the window behind.
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.setGravity(Gravity.RIGHT);
        // END replaces the RIGHT gravity set just before; setPosition later switches to TOP|LEFT
        // with explicit offsets.
        dialog.getWindow().setGravity(Gravity.END);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageView closebutton = (ImageView) dialog.findViewById(R.id.closebutton);
        iconSizeTop = Layouts.getPixelPerCm() / 3;
        closebutton.getLayoutParams().width = iconSizeTop;
        closebutton.getLayoutParams().height = Layouts.getPixelPerCm() / 3;
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openBookFromQuickTextViewerState();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.quickTextViewerNextSection();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.quickTextViewerPreviousSection();
            }
        });

    }

    public void setTextSize(){
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void invalidate() {
        if (visible) {
            showDialog();
        }
    }

    private void showDialog() {
        dialog.show();
        // setLayout re-applies the window attributes, which also pushes any gravity and offsets
        // changed in setPosition.
        refreshWindowLayout();

    }

    public void hideDialog() {
        visible = false;
        dialog.dismiss();
    }

    public void close() {
        dialog.cancel();
    }

    private void refreshWindowLayout() {
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);

    }

    public void setDialogSizeMinimizeHeight(int width, int height) {
        setDialogSize(width, 50);
    }


    public void setDialogSize(int width, int height) {


        // The window gets padding on top of the given size, and the button bar and header are
        // narrowed by two 10dp button widths; e.g. density 2 gives padding 40 and button width 20,
        // so width 600 yields a 640 px wide window and a 600 px bar.
        this.dialog.getWindow().setLayout((int) (width + padding * 1), (int) (height + padding * 1));
        int h = Layouts.getPixelPerCm() / 2;
        int buttonheight = (int) (Layouts.getPixelPerCm() / 1.5f);
        int buttonwidth = (int) (10 * context.getResources().getDisplayMetrics().density);
        buttonLeiste.setLayoutParams(new LinearLayout.LayoutParams((int) (width - 2 * buttonwidth + padding * 1), buttonheight));
        headerlayout.setLayoutParams(new LinearLayout.LayoutParams((int) (width - 2 * buttonwidth + padding * 1), h));
        this.width = width;
        this.height = height;
    }


    public void setSize(int width, int height) {
        setDialogSize(width, height);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setPosition(float x, float y) {
        WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
        // This edits the window's attribute object without applying it; the new place takes effect
        // at the next showDialog.
        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        layoutParams.x = (int)x;
        layoutParams.y = (int)y;
    }

    public void setText(String text, String title) {
        String id = "";

        // The images directory as base URL lets relative image sources in the HTML resolve to
        // local files.
        webView.loadDataWithBaseURL("file:///" + appProperties.getsImagesPath(), text, "text/html", "utf-8", id);
        // Scroll is reset to the top so a new text does not open at the previous text's offset.
        webView.scrollTo(0, 0);
        webView.computeScroll();
        webView.scrollTo(0, 0);
        webView.computeScroll();
        this.title.setText(title);
    }

    @JavascriptInterface
    public void resize(final float webViewWidth,final float webViewHeight) {
        System.out.println(webViewHeight);

        // JavaScript bridge calls arrive on a WebView background thread, so all view changes are
        // posted to the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Resources resources = context.getResources();
                webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    // The reported height is in CSS pixels; it is scaled by density plus padding,
                    // then capped at MAXHEIGHT. E.g. 300 at density 2 with padding 40 gives 640;
                    // the dialog is then given 640 + 80 + 80 = 800, which setDialogSize pads to
                    // 840.
                    int convertFrom = (int) (webViewHeight * resources.getDisplayMetrics().density + padding);


                    int heightToSet = Math.min(convertFrom, MAXHEIGHT);
                    int width = QuickTextViewer.this.width;
                    webView.setLayoutParams(
                            new LinearLayout.LayoutParams(width, heightToSet));
                    setDialogSize(QuickTextViewer.this.width, (int) (heightToSet+IMAGESIZE + 2.0f * padding));
                    invalidate();

            }
        });
    }


    public void setPreviousButtonTexts(String title) {
        previousButton.setText(title);

    }

    public void setNextButtonTexts(String title) {
        nextButton.setText(title);

    }

    public void enablePreviousButtons(boolean flag) {
        int visible = View.VISIBLE;
        if (!flag) {
            // INVISIBLE rather than GONE keeps the button's space, so the other button does not
            // shift.
            visible = View.INVISIBLE;
        }

        previousButton.setVisibility(visible);
    }

    public void enableNextButtons(boolean flag) {
        int visible = View.VISIBLE;
        if (!flag) {
            visible = View.INVISIBLE;
        }

        nextButton.setVisibility(visible);
    }


}
