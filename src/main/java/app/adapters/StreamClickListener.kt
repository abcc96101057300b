package app.adapters

import android.view.View
import callbacks.OnStreamClick

/** A movie row's click: hands its item to the list's handler. */
class StreamClickListener(private val handler: OnStreamClick, private val item: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The kind is kept, but every kind does the same.
        handler(item)
    }
}
