/*
 * Touch listener bound to one NewFirstDownloadDialog. Each touch goes to
 * _lambda$createWebviewOffline$4$NewFirstDownloadDialog, whose boolean is returned as is and tells
 * Android whether the event was consumed.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.view.MotionEvent;
import android.view.View;

public final class _$$Lambda$NewFirstDownloadDialog$624KUM0cXEsfwZZWSQuqjG3wVMk implements View.OnTouchListener {
   public final NewFirstDownloadDialog f$0;

   public _$$Lambda$NewFirstDownloadDialog$624KUM0cXEsfwZZWSQuqjG3wVMk(NewFirstDownloadDialog dialog) {
      this.f$0 = dialog;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return this.f$0._lambda$createWebviewOffline$4$NewFirstDownloadDialog(view, event);
   }
}
