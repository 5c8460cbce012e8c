package ixmetec.chronicbrowser.helpers;

import android.content.DialogInterface;

/**
 * Stateless dialog click listener, shared through its single INSTANCE field, that passes each
 * button click, with the dialog and button index unchanged, to
 * DialogService._lambda$showAlertAndExitDialog$1 and does nothing else itself.
 */
public final class _$$Lambda$DialogService$AKs8pALmLx_y7kkYRVFXefEJhDA implements DialogInterface.OnClickListener {
    public static final _$$Lambda$DialogService$AKs8pALmLx_y7kkYRVFXefEJhDA INSTANCE = new _$$Lambda$DialogService$AKs8pALmLx_y7kkYRVFXefEJhDA();

    private _$$Lambda$DialogService$AKs8pALmLx_y7kkYRVFXefEJhDA() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogService._lambda$showAlertAndExitDialog$1(dialogInterface, i);
    }
}
