package app.adapters

import android.view.View
import app.channels.async.FocusChangeHandler

/**
 * Focus of a channel row (kind 0), stream row (kind 1) or category row (kind 2): the row gets the
 * app's focus highlight. The adapter and holder are the caller's, in the order of its kind.
 */
class ItemFocusListener(private val kind: Int, private val first: Any, private val second: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Every kind gets the same highlight; the adapter and holder are kept but never read.
        FocusChangeHandler(kind).onFocusChange(view, hasFocus)
    }
}
