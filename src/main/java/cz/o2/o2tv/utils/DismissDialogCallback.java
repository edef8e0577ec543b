/*
 * Button handler that dismisses whichever dialog reports the click; it keeps no fields, so the one
 * shared INSTANCE can serve any number of dialogs.
 */
package cz.o2.o2tv.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Callback used to dismiss dialog
 **/
final class DismissDialogCallback implements MaterialDialog.SingleButtonCallback {
    public static final DismissDialogCallback INSTANCE = new DismissDialogCallback();
    
    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction action) {
        materialDialog.dismiss();
    }
}
