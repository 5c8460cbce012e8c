/*
 * Click listener bound to the NewFirstDownloadDialog given to its constructor; each click passes
 * the clicked view to _lambda$assignControls$0$NewFirstDownloadDialog.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.view.View;

public final class _$$Lambda$NewFirstDownloadDialog$UsWn10i8d_wyZHl8Dc11dkJMmaE implements View.OnClickListener {
   public final NewFirstDownloadDialog f$0;

   public _$$Lambda$NewFirstDownloadDialog$UsWn10i8d_wyZHl8Dc11dkJMmaE(NewFirstDownloadDialog dialog) {
      this.f$0 = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.f$0._lambda$assignControls$0$NewFirstDownloadDialog(view);
   }
}
