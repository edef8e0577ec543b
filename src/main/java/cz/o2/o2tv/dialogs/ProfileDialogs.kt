package cz.o2.o2tv.dialogs

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import com.afollestad.materialdialogs.MaterialDialog
import cz.o2.o2tv.R
import cz.pelvalin.mobile.langusta.L

/**
 * The profile's dialogs (parental PIN entry, PIN change, device rename), built on
 * [MaterialDialogFactory.createBaseDialog]. Callers show the returned builder.
 */
object ProfileDialogs {

    /**
     * Asks for the parental PIN; when its length is known, exactly that many digits are accepted.
     */
    fun createPinDialog(activity: Activity, pinLength: Int?, callback: MaterialDialog.InputCallback): MaterialDialog.Builder =
        MaterialDialogFactory.INSTANCE.createBaseDialog(activity).apply {
            title(L.getString("profile.parental.lock") ?: "")
            inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            if (pinLength != null && pinLength > 0) inputRange(pinLength, pinLength)
            input(null, null, false, callback)
            positiveText(L.getString("dialog.ok") ?: "")
            negativeText(L.getString("dialog.cancel") ?: "")
        }

    /**
     * Shows the current PIN, new PIN and new PIN again fields; the callback reads them on confirm.
     */
    fun createChangePinDialog(context: Context, inflater: LayoutInflater, title: String,
                              callback: MaterialDialog.SingleButtonCallback): MaterialDialog.Builder =
        MaterialDialogFactory.INSTANCE.createBaseDialog(context).apply {
            title(title)
            customView(inflater.inflate(R.layout.dialog_change_pin, null), true)
            positiveText(L.getString("dialog.ok") ?: "")
            negativeText(L.getString("dialog.cancel") ?: "")
            onPositive(callback)
        }

    /**
     * Asks for a new device name, prefilled with the current one.
     */
    fun createRenameDeviceDialog(activity: Activity, currentName: String, callback: MaterialDialog.InputCallback): MaterialDialog.Builder =
        MaterialDialogFactory.INSTANCE.createBaseDialog(activity).apply {
            title(L.getString("profile.dialog.option.rename") ?: "")
            input(null, currentName, false, callback)
            positiveText(L.getString("dialog.ok") ?: "")
            negativeText(L.getString("dialog.cancel") ?: "")
        }
}
