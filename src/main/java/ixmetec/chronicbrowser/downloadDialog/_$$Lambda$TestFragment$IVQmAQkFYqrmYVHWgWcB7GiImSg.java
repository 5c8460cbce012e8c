/*
 * Stateless click listener that passes each click straight to the static
 * TestFragment._lambda$onCreateDialog$0. Because it holds no state, the single shared INSTANCE
 * serves every caller, and the private constructor keeps it the only one.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.content.DialogInterface;

public final class _$$Lambda$TestFragment$IVQmAQkFYqrmYVHWgWcB7GiImSg implements DialogInterface.OnClickListener {
   public static final _$$Lambda$TestFragment$IVQmAQkFYqrmYVHWgWcB7GiImSg INSTANCE = new _$$Lambda$TestFragment$IVQmAQkFYqrmYVHWgWcB7GiImSg();

   private _$$Lambda$TestFragment$IVQmAQkFYqrmYVHWgWcB7GiImSg() {
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      TestFragment._lambda$onCreateDialog$0(dialogInterface, which);
   }
}
