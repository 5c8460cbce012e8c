/*
 * Shows a dialog that asks whether to start a download, update or transfer, with a WebView listing
 * the sizes involved. The constructor sets the layout, finds the views and wires the buttons, and
 * only then fills in the texts, because each step needs the views found before it. Labels come
 * from string resources keyed by a tag plus the app language. The size list is built as an HTML
 * bullet list, with lines coloured red where free space falls short. The start button hands the
 * DownloadInfo's update operations to the IDownloadDialogPostProcess and closes the dialog, while
 * the cancel button only notifies it.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.IndependentVersionTransitionHelper;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.download.DownloadInfo;
import ixmetec.chronicbrowser.download.DownloadType;

public class UpdateDialog extends Dialog {

    private Context context;
    private WebView webview_updatetext;
    private Button buttonDownloadStart;
    private Button buttonDownloadCancel;
    private IDownloadDialogPostProcess idownloadDialogPostProcess;
    private AppProperties appProperties;
    private DownloadInfo downloadInfo;
    private TextView textViewPreface;
    private TextView textTitle;

    /**
     * Copied from downloadInfo in the constructor; getUpdateHtml reads the same values from
     * downloadInfo again rather than from these fields.
     */
    private final float spaceNeededAfterInstallation;
    private final float spaceNeededDuringInstallation;
    /**
     * Hex colour string for red, built once in the constructor and used by getUpdateHtml for the
     * not-enough-space line.
     */
    private final String colorRed;

    public UpdateDialog(Context _context, IDownloadDialogPostProcess downloadDialogPostProcess,
                        AppProperties _appProperties, DownloadInfo _downloadInfo) {
        super(_context);
        context = _context;
        idownloadDialogPostProcess = downloadDialogPostProcess;
        appProperties = _appProperties;
        downloadInfo = _downloadInfo;
        // The layout must be set before assignControls, whose findViewById calls would otherwise
        // find no views.
        this.setContentView(R.layout.updatedialog);
        spaceNeededAfterInstallation = downloadInfo.getSpaceNeededAfterInstallation();
        spaceNeededDuringInstallation = downloadInfo.getSpaceNeededDuringInstallation();
        // Color.RED is 0xFFFF0000, so toHexString gives "ffff0000"; dropping the first two
        // characters removes the alpha byte and leaves "ff0000", which becomes "#ff0000".
        String hexColor = Integer.toHexString(Color.RED);
        hexColor = hexColor.substring(2);

        colorRed =  "#" + hexColor;
        // assignControls must run before assignContent, which writes into the views that
        // assignControls looks up.
        assignControls(downloadInfo);
        assignContent();
    }

    private void assignContent() {
        webview_updatetext.loadDataWithBaseURL(null, getUpdateHtml(downloadInfo), "text/html", "utf-8", "");
        // Get the title of the dialog
        String strDataUpdate = "updatedata_" + appProperties.getAppLanguage();
        String updateData = MainActivityHelperClass.getStringResourceByName(strDataUpdate);
        textTitle.setText(updateData);
        textViewPreface.setText(getQuestion(downloadInfo.getDownloadType()));

        buttonDownloadCancel.setText(MainActivityHelperClass.getStringResourceByName("cancel_" + appProperties.getAppLanguage()));

        buttonDownloadStart.setText(MainActivityHelperClass.getStringResourceByName("buttondownload_" + appProperties.getAppLanguage()));
    }

    private void assignControls(DownloadInfo _downloadInfo) {
        // Replaces the window's default background with a transparent one, so only the layout's
        // views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webview_updatetext = findViewById(R.id.webview_updatetext);
        buttonDownloadStart = findViewById(R.id.button_download_start);
        buttonDownloadCancel = findViewById(R.id.button_download_cancel);
        textViewPreface = findViewById(R.id.textview_download_main_text);
        textTitle = findViewById(R.id.textview_download_title);
        // Cancel only notifies the post-process object; the dialog is not dismissed here.
        buttonDownloadCancel.setOnClickListener(e -> {
            idownloadDialogPostProcess.downloadDialogPostProcessCancel();
        });
        // Start passes the update operations of the DownloadInfo given to the constructor, then
        // dismisses the dialog.
        buttonDownloadStart.setOnClickListener(e -> {
            idownloadDialogPostProcess
                    .downloadDialogPostProcessStartOffline(_downloadInfo.
                            getUpdateOperations());
            dismiss();
        });
        // When SpaceChecker reports too little space, the start button is hidden with INVISIBLE,
        // which keeps its place in the layout; cancel stays usable.
        if (SpaceChecker.notEnoughSpaceOnDevice(_downloadInfo)) {
            buttonDownloadStart.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the same colour style on both the li and the inner span. For example, ("Free 500 MB",
     * "#ff0000", true) gives <li style="color: #ff0000;"><span style="color: #ff0000;"><b>Free 500
     * MB</b></span></li> followed by a newline.
     */
    private String createBulletPoint(String text, String color, boolean bold) {
        String souroundText = "style=\"color: " + color + ";\"";
        String output = "<li " + souroundText + "><span " + souroundText + ">";
        if (bold) text = "<b>" + text + "</b>";
        output += text + "</span></li>\n";
        return output;
    }

    private void fakeData() {
        DownloadInfo _downloadInfo = new DownloadInfo(Collections.EMPTY_LIST, DownloadType.UPDATE, 1000, 700, 20, 13000);
        downloadInfo = _downloadInfo;
    }

    /**
     * Picks the question key by download type. Any other type, including null since only == is
     * used, falls through to the transfer question.
     */
    private String getQuestion(DownloadType downloadType) {
        String str = "";
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD)
            str = getStringResourceByName(
                    "frageresume_" + appProperties.getAppLanguage());
        else if (downloadType == DownloadType.UPDATE)
            str = getStringResourceByName(
                    "frageupdate_" + appProperties.getAppLanguage());
        else
            str = getStringResourceByName(
                    "fragetransfer_" + appProperties.getAppLanguage());

        return str;
    }

    /**
     * Makes the same three-way choice as getQuestion, but for the title keys t3_, t1_ and t2_.
     */
    private String getTitle(DownloadType downloadType) {
        String str = "";
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD)
            str = getStringResourceByName("t3_" + appProperties.getAppLanguage());
        else if (downloadType == DownloadType.UPDATE)
            str = getStringResourceByName("t1_" + appProperties.getAppLanguage());
        else
            str = getStringResourceByName("t2_" + appProperties.getAppLanguage());
        return str;
    }


    /**
     * Builds a ul of bullet lines from the DownloadInfo sizes, all shown in MB. Colours depend on
     * how freeSpace compares with the two installation needs.
     */
    private String getUpdateHtml(DownloadInfo downloadInfo) {
        String updateHtml = "";
        int freeSpace = downloadInfo.getFreeSpace();
        int spaceNeededDuringInstallation = downloadInfo.getSpaceNeededDuringInstallation();
        int spaceNeededAfterInstallation = downloadInfo.getSpaceNeededAfterInstallation();
        int downloadSize = downloadInfo.getDownloadSize();
        String hexColor = Integer.toHexString(Color.GREEN);
        hexColor = hexColor.substring(2);

        hexColor = Integer.toHexString(Color.RED);
        hexColor = hexColor.substring(2);

        String colorRed = "#" + hexColor;

        hexColor = Integer.toHexString(Color.BLACK);
        hexColor = hexColor.substring(2);

        String colorBlack = "#" + hexColor;

        StringBuilder stringBuilder = new StringBuilder();

        // The warning goes in first, ahead of the bullet lines, in the red field colour. Whether
        // it appears is decided by SpaceChecker, separately from the comparisons below.
        if (SpaceChecker.notEnoughSpaceOnDevice(downloadInfo)) {
            String style = "style=\"color: " + this.colorRed + ";\"";
            stringBuilder.append("<p><div " + style + ">not enough space on device</div></p>");
        }

        String updateSizeTitle = translateText("updatesizetitle");
        String spaceneedafter = translateText("spaceneededafter");

        // Example: with free 500, during 1000 and after 700, both need lines are red; with free
        // 800, the during line is red and the after line black. Free space is red whenever this
        // branch runs.
        if (freeSpace < spaceNeededDuringInstallation) {
            String spaceNeedInstallation = translateText("spaceneededinstallation");
            stringBuilder.append(createBulletPoint(spaceNeedInstallation + " " + spaceNeededDuringInstallation + " MB", colorRed, false));
            if (freeSpace < spaceNeededAfterInstallation)
                stringBuilder.append(createBulletPoint(spaceneedafter + " " + spaceNeededAfterInstallation + " MB", colorRed, false));
            else
                stringBuilder.append(createBulletPoint(spaceneedafter + " " + spaceNeededAfterInstallation + " MB", colorBlack, false));
            stringBuilder.append(createBulletPoint(updateSizeTitle + " " + downloadSize + " MB", colorBlack, false));
            stringBuilder.append(createBulletPoint(translateText("freespace") + " " + freeSpace + " MB", colorRed, false));
        } else {
            // With enough room during installation, the during-installation line is left out and
            // every line is black.
            stringBuilder.append(createBulletPoint(updateSizeTitle + " " + downloadSize + " MB", colorBlack, false));
            stringBuilder.append(createBulletPoint(spaceneedafter + " " + spaceNeededAfterInstallation + " MB", colorBlack, false));
            stringBuilder.append(createBulletPoint(translateText("freespace") + " " + freeSpace + " MB", colorBlack, false));
        }
        // The stable-internet note is added in both branches as the last item.
        stringBuilder.append(createBulletPoint(translateText("stableinternet"), colorBlack, false));

        updateHtml = "<ul>\n" +
                stringBuilder.toString() +
                "</ul>\n";
        return updateHtml;
    }

    /**
     * Wraps text in the marker on both sides, so ("x", "*") gives "*x*".
     */
    private String surroundText(String text, String surroundText) {
        return surroundText + text + surroundText;
    }

    /**
     * Appends "_" and the app language to the tag, so "freespace" with language "de" looks up
     * "freespace_de", then strips carriage returns from the result.
     */
    private String translateText(String translateTag) {
        String strTransalate = getStringResourceByName(
                translateTag + "_" + appProperties.getAppLanguage()).replace("\r", "");
        return strTransalate;
    }

    /**
     * Looks the name up through IndependentVersionTransitionHelper, using the context the dialog
     * was built with.
     */
    public String getStringResourceByName(String aString) {
        return IndependentVersionTransitionHelper.getStringResourceByName(context, aString);
    }
}
