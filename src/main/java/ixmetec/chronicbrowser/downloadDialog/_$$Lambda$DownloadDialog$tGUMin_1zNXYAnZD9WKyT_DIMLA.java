/*
 * Adapts a DownloadDialog to DialogInterface.OnClickListener: it keeps the dialog given to its
 * constructor and passes each click's dialog interface and which value to
 * _lambda$setButtons$2$DownloadDialog.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.content.DialogInterface;

public final class _$$Lambda$DownloadDialog$tGUMin_1zNXYAnZD9WKyT_DIMLA implements DialogInterface.OnClickListener {
   public final DownloadDialog f$0;

   public _$$Lambda$DownloadDialog$tGUMin_1zNXYAnZD9WKyT_DIMLA(DownloadDialog dialog) {
      this.f$0 = dialog;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      this.f$0._lambda$setButtons$2$DownloadDialog(dialogInterface, which);
   }
}
