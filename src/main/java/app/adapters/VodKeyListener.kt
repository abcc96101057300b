package app.adapters

import android.view.KeyEvent
import android.view.View

/** DPAD_CENTER or ENTER on a movie row of the home list clicks it on key up. */
class VodKeyListener(private val holder: VodViewHolder, private val position: Int) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        // Goes through the row's click listener, so the key and a touch act alike.
        if (event.action == KeyEvent.ACTION_UP) holder.itemView.performClick()
        return true
    }
}
