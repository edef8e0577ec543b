/*
 * Positive-button handler for the upsell dialog built in PlayerLauncher: a click opens the support
 * page through UrlOpener, using the context given at construction.
 */
package cz.o2.o2tv.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.content.Context;

/**
 * Dialog button callback that opens the support page
 **/
final class ChromecastDialogCallback implements MaterialDialog.SingleButtonCallback {
    final Context context;
    
    ChromecastDialogCallback(Context context) {
        this.context = context;
    }
    
    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction action) {
        UrlOpener.INSTANCE.openSupportPage(context);
    }
}
