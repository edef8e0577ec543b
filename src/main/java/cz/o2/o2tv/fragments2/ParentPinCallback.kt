/*
 * Checks a typed parental PIN by trimming the input, hashing it to MD5 hex and comparing the
 * result with the configuration's stored hash. The match result is passed to onResult.
 */
package cz.o2.o2tv.fragments2

import com.afollestad.materialdialogs.MaterialDialog
import cz.o2.o2tv.extensions.md5Hex
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration

class ParentPinCallback(val configuration: SubscribedConfiguration?, fragment: BaseProfileFragment, val onResult: (Boolean) -> Unit) :
        MaterialDialog.InputCallback {

    override fun onInput(dialog: MaterialDialog, input: CharSequence) {
        val inputText = input.trim().toString()
        val hashedString = inputText.md5Hex()
        // A null configuration makes this comparison false, so every input is rejected.
        onResult(hashedString == configuration?.parentalPinHash)
    }
}
