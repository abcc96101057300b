package app.adapters

import android.view.View

/** A long press on a channel (kind 0) or stream (kind 1) row is consumed, so it doesn't also click. */
class ItemLongClickListener(private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = true
}
