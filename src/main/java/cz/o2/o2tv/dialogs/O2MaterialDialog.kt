package cz.o2.o2tv.dialogs

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Builder of a dialog in the app's dialog style (see [MaterialDialogFactory.createBaseDialog]).
 */
object O2MaterialDialog {
    fun createDialog(context: Context): MaterialDialog.Builder = MaterialDialogFactory.instance.createBaseDialog(context)
}
