package cz.o2.o2tv.utils;

/**
 * Callback used to dismiss dialog
 **/
final class DismissDialogCallback implements c.a.a.f_2.m {
    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final DismissDialogCallback INSTANCE = new DismissDialogCallback();
    
    @Override
    public final void a(c.a.a.f_2 materialDialog, c.a.a.b action) {
        materialDialog.dismiss();
    }
}
