/*
 * Stateless click listener that passes each click straight to the static
 * TestFragment._lambda$onCreateDialog$1. Because it holds no state, the single shared INSTANCE
 * serves every caller, and the private constructor keeps it the only one.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.content.DialogInterface;

public final class _$$Lambda$TestFragment$TwtBN1_9ayhCIHF_7wV5xrBWgZQ implements DialogInterface.OnClickListener {
   public static final _$$Lambda$TestFragment$TwtBN1_9ayhCIHF_7wV5xrBWgZQ INSTANCE = new _$$Lambda$TestFragment$TwtBN1_9ayhCIHF_7wV5xrBWgZQ();

   private _$$Lambda$TestFragment$TwtBN1_9ayhCIHF_7wV5xrBWgZQ() {
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      TestFragment._lambda$onCreateDialog$1(dialogInterface, which);
   }
}
