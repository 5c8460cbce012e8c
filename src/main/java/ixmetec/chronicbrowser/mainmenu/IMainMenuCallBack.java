/*
 * Callbacks the main menu invokes, one per menu action; the options entry also passes a ViewType.
 */
package ixmetec.chronicbrowser.mainmenu;

import ixmetec.chronicbrowser.ViewType;

public interface IMainMenuCallBack {

        public void mainMenuCallBackBookmark();
        public void mainMenuCallBackHelp();
        public void mainMenuCallBackInfo();
        public void mainMenuCallBackExit();
        public void mainMenuCallBackOptions(ViewType viewtype);
        public void mainMenuCallBackContact();
}
