/*
 * Stateless button callback that only dismisses the dialog it belongs to; the fragment uses the
 * single INSTANCE as the negative action of its upsell dialog.
 */
package cz.o2.o2tv.detail;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.jetbrains.annotations.NotNull;

final class DismissDialogCallback implements MaterialDialog.SingleButtonCallback {
    public static final DismissDialogCallback INSTANCE = new DismissDialogCallback();

    @Override
    public final void onClick(@NotNull MaterialDialog materialDialog, @NotNull DialogAction which) {
        materialDialog.dismiss();
    }
}
