package app.adapters

import android.view.KeyEvent
import android.view.View
import app.channels.async.PosterClickHandler

/** DPAD_CENTER or ENTER on a poster (kind 1, series; kind 2, movie) hands its item to the handler on key up. */
class PosterKeyListener(private val kind: Int, private val handler: PosterClickHandler, private val item: Any) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Other keys fall through, so DPAD moves still shift the focus.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        // The down event is consumed too, so each press hands the item over once.
        if (event.action == KeyEvent.ACTION_UP) handler(item)
        return true
    }
}
