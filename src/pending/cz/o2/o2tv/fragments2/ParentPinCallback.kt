package cz.o2.o2tv.fragments2

import c.a.a.f_2
import cz.o2.o2tv.common.extensions.md5Hex
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration

class ParentPinCallback(val configuration: SubscribedConfiguration?, fragment: BaseProfileFragment, val onResult: (Boolean) -> Unit) :
        f_2.g_2 {

    override fun a(dialog: f_2, input: CharSequence) {
        val inputText = input.trim().toString()
        val hashedString = inputText.md5Hex()
        onResult(hashedString == configuration?.parentalPinHash)
    }
}
