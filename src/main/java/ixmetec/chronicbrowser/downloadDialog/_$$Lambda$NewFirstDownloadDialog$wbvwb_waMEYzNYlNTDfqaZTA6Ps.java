/*
 * Touch listener bound to one NewFirstDownloadDialog. Each touch goes to
 * _lambda$createWebviewOnline$5$NewFirstDownloadDialog, whose boolean is returned as is and tells
 * Android whether the event was consumed.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.view.MotionEvent;
import android.view.View;

public final class _$$Lambda$NewFirstDownloadDialog$wbvwb_waMEYzNYlNTDfqaZTA6Ps implements View.OnTouchListener {
   public final NewFirstDownloadDialog f$0;

   public _$$Lambda$NewFirstDownloadDialog$wbvwb_waMEYzNYlNTDfqaZTA6Ps(NewFirstDownloadDialog dialog) {
      this.f$0 = dialog;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return this.f$0._lambda$createWebviewOnline$5$NewFirstDownloadDialog(view, event);
   }
}
