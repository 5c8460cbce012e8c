package ixmetec.chronicbrowser.mainmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.ViewType;

/**
 * The main menu shown on Back: bookmarks, help, info, options, contact and exit. Each button
 * closes the menu and hands its action to the host.
 */
public class MainMenuDialog {
    Context context;
    IMainMenuCallBack mainMenuCallBack;
    ViewType viewType;
    View mView;
    AlertDialog mDialog;

    public MainMenuDialog(Context context, IMainMenuCallBack mainMenuCallBack, ViewType viewType) {
        this.context = context;
        this.mainMenuCallBack = mainMenuCallBack;
        this.viewType = viewType;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = li.inflate(R.layout.mainmenu, null);
    }

    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialogStyle);

        builder.setView(mView);
        mDialog = builder.create();
        mDialog.show();

        // options is the only action that needs to know which view the menu was opened over
        assignButton(R.id.mainmenubookmark, "menubookmark_", () -> mainMenuCallBack.mainMenuCallBackBookmark());
        assignButton(R.id.mainmenuhelp, "menuhelp_", () -> mainMenuCallBack.mainMenuCallBackHelp());
        assignButton(R.id.mainmenuinfo, "menuinfo_", () -> mainMenuCallBack.mainMenuCallBackInfo());
        assignButton(R.id.mainmenuoptions, "menuoptions_", () -> mainMenuCallBack.mainMenuCallBackOptions(viewType));
        assignButton(R.id.mainmenucontact, "menucontact_", () -> mainMenuCallBack.mainMenuCallBackContact());
        assignButton(R.id.mainmenuexit, "menuexit_", () -> mainMenuCallBack.mainMenuCallBackExit());
    }

    /**
     * Titles come from the strings "<name>_<app language>".
     */
    private void assignButton(int iId, String sTitle, Runnable action) {
        ButtonWithIcon button = mView.findViewById(iId);
        button.setTitle(MainActivityHelperClass.getStringResourceByName(sTitle + AppProperties.getInstance().getsAppLanguage()));
        button.setOnClickListener(v -> {
            mDialog.dismiss();
            action.run();
        });
    }
}
