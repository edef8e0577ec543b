/*
 * Touch listener that consumes every event, blocking touches beneath its view.
 */
package cz.o2.o2tv.browse.player

import android.view.MotionEvent
import android.view.View

internal object TouchConsumer : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?) = true
}
