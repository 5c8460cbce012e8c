package ixmetec.chronicbrowser.helpers;

import android.content.DialogInterface;

/**
 * Stateless dialog click listener, shared through its single INSTANCE field, that passes each
 * button click, with the dialog and button index unchanged, to
 * DialogService._lambda$showNewestVersionDialog$0 and does nothing else itself.
 */
public final class _$$Lambda$DialogService$7H6CIK1e1pflWCTP9WaAvpTR_O8 implements DialogInterface.OnClickListener {
    public static final _$$Lambda$DialogService$7H6CIK1e1pflWCTP9WaAvpTR_O8 INSTANCE = new _$$Lambda$DialogService$7H6CIK1e1pflWCTP9WaAvpTR_O8();

    private _$$Lambda$DialogService$7H6CIK1e1pflWCTP9WaAvpTR_O8() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogService._lambda$showNewestVersionDialog$0(dialogInterface, i);
    }
}
