/*
 * Shows an information screen in a WebView. An HTML string is built from the app's version, store
 * link labels chosen by app type and language, and the contents of an info file, then loaded with
 * a single loadData call. Link clicks pass through a custom WebViewClient: it keeps web links in
 * the same view, logs store links to analytics and hands them to the store app, and ignores
 * quellverweis links. The back button finishes the activity. AppProperties comes from a static
 * field set when the class loads, so onCreate can read it before its own assignment.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixmetec.chronicbrowser.textviewer.HtmlManipulator;

public class InfoActivity extends Activity {
    AppEventsLogger facebooklogger;
    int iOrientation;
    WebView wvinfo;
    Button bback;
    ArrayList<Bookmark> al;
    ChronicaApplication chronicaApplication;
    HtmlManipulator htmlmanip=new HtmlManipulator();
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chronicaApplication= ChronicaApplication.getInstance();
        chronicaApplication.googleanalyticstracker.setScreenName("INFO ACTIVITY");
        // appprop here is the static field declared at the bottom of the class, already set at
        // class load; the assignment three lines below fetches getInstance again.
        chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder().setCategory("LoadModule").setAction("start").setLabel("start LoadModule " + appprop.sAppType).build());
        facebooklogger = AppEventsLogger.newLogger(this);
        facebooklogger.logEvent("INFO ACTIVITY" );
        appprop=AppProperties.getInstance();

        String version_name ="";
        int version_code=0;  // Version Code
        try {
            // If the package lookup fails, the version name stays empty and the code 0 in the page
            // header.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_name  = pinfo.versionName;
            version_code = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        };

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which is why these calls come
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        iScreenHeight = metrics.heightPixels;
        iScreenWidth = metrics.widthPixels;
        iOrientation = display.getOrientation();
        // The layout and views are looked up by resource name at run time, not through generated
        // constants.
        setContentView(getResources().getIdentifier("info", "layout", getPackageName()));
        bback=((Button) findViewById(getResources().getIdentifier("backbutton", "id", getPackageName())));
        wvinfo=(WebView)this.findViewById(getResources().getIdentifier("webviewinfo", "id", this.getPackageName()));
        WebViewClient myWebViewClient =new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL was handled here; web links are loaded
                // into this same view rather than handed to a browser.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                    return true;
                }else if (url.startsWith("market:")) {
                    // The analytics label only tells apart store URLs containing "_maps"; both
                    // cases then open the store and close this screen.
                    if(url.contains("_maps")){
                        chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder().setCategory("INFO ACTIVITY").setAction("market link").setLabel( "market link MAPS " +appprop.sAppType).build());
                    }else{
                        chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder().setCategory("INFO ACTIVITY").setAction("market link").setLabel( "market link TIMELINE  "+appprop.sAppType).build());
                    }
                    call_googleplay_app(url,true);
                    finish();
                    return true;
                }else if (url.startsWith("quellverweis:")) {
                    // quellverweis links are swallowed: returning true without loading anything
                    // makes the click do nothing.
                    return true;
                }else{
                    Log.v("testURL",url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };

        wvinfo.setWebViewClient(myWebViewClient);

        String sInfo="";

        sInfo=sInfo+"<b>Application Version : </b><br>";
        sInfo=sInfo+"Name : "+version_name+" VersionsCode : "+version_code + "<br><br>";

        // Each label resource is the base name plus the language code; a missing one yields the
        // "String not found" text, which then appears as the link text.
        String sfullversion=getStringResourceByName("infolinklabel_fullverion_"+appprop.getsAppLanguage() );
        String sfullMapversion=getStringResourceByName("infolinklabel_fullMapverion_"+appprop.getsAppLanguage() );
        String sMapExpansionToTimeline=getStringResourceByName("infolinklabel_Mapexpansion_"+appprop.getsAppLanguage() );

        String siOSInfo=getStringResourceByName("iosmessage_"+appprop.getsAppLanguage() );
        sfullversion=htmlmanip.replaceHtmlEntities(sfullversion);
        sfullMapversion=htmlmanip.replaceHtmlEntities(sfullMapversion);
        sMapExpansionToTimeline=htmlmanip.replaceHtmlEntities(sMapExpansionToTimeline);


        // All WGD types get the same full-version and map links in every language. The full
        // timeline (WG, once WG_<language>) and its TEST variant get only the map expansion link.
        if(appprop.sAppType.startsWith("WGD")){
            if(appprop.sAppLanguage.equals("de")){
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"+sfullversion+"</a>"+"<br><br>";
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sfullMapversion+"</a>"+"<br><br>";
            }else if(appprop.sAppLanguage.equals("es")){
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"+sfullversion+"</a>"+"<br><br>";
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sfullMapversion+"</a>"+"<br><br>";
            }else if(appprop.sAppLanguage.equals("fr")){
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"+sfullversion+"</a>"+"<br><br>";
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sfullMapversion+"</a>"+"<br><br>";
            }else if(appprop.sAppLanguage.equals("it")){
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"+sfullversion+"</a>"+"<br><br>";
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sfullMapversion+"</a>"+"<br><br>";
            }else{
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"+sfullversion+"</a>"+"<br><br>";
                sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sfullMapversion+"</a>"+"<br><br>";
            }
        }else
        if(appprop.sAppType.equals("WG") || appprop.sAppType.equals("WG_DE") || appprop.sAppType.equals("WG_EN")|| appprop.sAppType.equals("WG_FR")|| appprop.sAppType.equals("WG_ES")) {
            sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sMapExpansionToTimeline+"</a>"+"<br><br>";
        }else if(appprop.sAppType.equals("WG_TEST") || appprop.sAppType.equals("WG_TEST_DE") || appprop.sAppType.equals("WG_TEST_EN")|| appprop.sAppType.equals("WG_TEST_FR")|| appprop.sAppType.equals("WG_TEST_ES")) {
            sInfo=sInfo+"<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sMapExpansionToTimeline+"</a>"+"<br><br>";
        }
        // Only the German language adds the iOS message with its store page link.
        if(appprop.sAppLanguage.equals("de"))
            sInfo=sInfo+siOSInfo+ " <a href=\"https://itunes.apple.com/de/app/weltgeschichte-atlas/id1078891695?mt=8\">AppStore Page</a><br><br>";
        {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = null;
            try {
                // The path is the plain concatenation of the browser path and the info file name,
                // with no separator inserted.
                bufferedReader = new BufferedReader (new FileReader ( appprop.getsHistoryBrowserPath() + appprop.getsInfoFile()));
                String         line = null;

                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with nothing between them, so a line break in the file adds
                    // no space; every underscore becomes a space.
                    stringBuilder.append(line.replace("_"," "));
                }
                sInfo= sInfo + stringBuilder.toString();
            }
            catch (IOException e) {
                // A missing or unreadable file only prints the stack trace; the page is still
                // shown without the file's text.
                e.printStackTrace();
            }
            finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
        // Entity replacement runs over the whole assembled page, including the file text and the
        // labels already replaced above.
        sInfo=htmlmanip.replaceHtmlEntities(sInfo);

        wvinfo.loadData(sInfo, "text/html; charset=UTF-8", null);
        bback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
    /**
     * An unknown name makes getIdentifier return 0 and getString(0) throw; the catch turns that
     * into the "String not found" text.
     */
    String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        String result;
        int resId = 0;
        try {
            resId = getResources().getIdentifier(aString, "string", packageName);
            result= (getString(resId));
        }catch (Exception e){
            result="String not found for'"+aString+"'";
        }
        return result;
    }
    /**
     * Opens the URL with ACTION_VIEW in a new task, but only if some activity can handle it. With
     * bfinish true, the activity finishes and the app's own process is killed right after the
     * store is started. Without a handler, a long toast is shown and the activity stays open.
     */
    public void call_googleplay_app(String sURL,boolean bfinish){
        final Intent googleplay = new Intent(Intent.ACTION_VIEW);
        googleplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        googleplay.setData(Uri.parse(sURL));
        if (googleplay.resolveActivity(getPackageManager()) != null) {
            startActivity(googleplay);
            if(bfinish){
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }else{
            Toast.makeText(this,"No Playstore found on Device ( Emulator ? )",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Initialized when the class loads, before any onCreate runs, so the WebViewClient and
     * onCreate can read it at any point.
     */
    static AppProperties appprop= AppProperties.getInstance();
    int iScreenHeight =0;
    int iScreenWidth = 0;
    private static final int MENU_DELETE = 0;
    private static final int MENU_CANCEL = 0;
    String[] DayOfWeek = {"Ein Eintrag"};
}
