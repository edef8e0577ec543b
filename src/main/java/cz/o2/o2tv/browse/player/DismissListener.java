/*
 * A single shared dialog button callback that only dismisses the dialog it was pressed on. It
 * keeps no state, so one instance can serve any number of dialogs.
 */
package cz.o2.o2tv.browse.player;

import com.afollestad.materialdialogs.MaterialDialog;
import kotlin.jvm.internal.Intrinsics;
final class DismissListener implements MaterialDialog.SingleButtonCallback {
   public static final DismissListener INSTANCE = new DismissListener();

   @Override
   public final void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      Intrinsics.checkParameterIsNotNull(action, "<anonymous parameter 1>");
      dialog.dismiss();
   }
}
