/*
 * Click listener that keeps both a NewFirstDownloadDialog and a DownloadInfo from construction.
 * Each click calls _lambda$assignControls$3$NewFirstDownloadDialog on that dialog, with the stored
 * info first and the clicked view second.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.view.View;

import ixmetec.chronicbrowser.download.DownloadInfo;

public final class _$$Lambda$NewFirstDownloadDialog$OnWEVvm_QUEWAxMlraKivFlS4ZQ implements View.OnClickListener {
   public final NewFirstDownloadDialog f$0;
   public final DownloadInfo f$1;

   public _$$Lambda$NewFirstDownloadDialog$OnWEVvm_QUEWAxMlraKivFlS4ZQ(NewFirstDownloadDialog dialog, DownloadInfo info) {
      this.f$0 = dialog;
      this.f$1 = info;
   }

   @Override
   public final void onClick(View view) {
      this.f$0._lambda$assignControls$3$NewFirstDownloadDialog(this.f$1, view);
   }
}
