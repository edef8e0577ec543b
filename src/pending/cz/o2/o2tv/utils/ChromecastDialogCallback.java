package cz.o2.o2tv.utils;

import android.content.Context;

/**
 * Dialog button callback that opens the support page
 **/
final class ChromecastDialogCallback implements c.a.a.f_2.m {
    final Context context;
    
    ChromecastDialogCallback(Context context) {
        this.context = context;
    }
    
    /**
     * Ignores which dialog and button fired it; every call opens the support page.
     */
    @Override
    public final void a(c.a.a.f_2 materialDialog, c.a.a.b action) {
        UrlOpener.INSTANCE.openSupportPage(context);
    }
}
