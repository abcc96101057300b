package app.channels.async

import android.view.View

/** The focus highlight of the app's rows: the focused row is slightly larger. [kind] is the caller's row kind. */
class FocusChangeHandler(private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Losing focus resets the scale to 1, not to any scale set elsewhere.
        val scale = if (hasFocus) 1.05f else 1f
        view.scaleX = scale
        view.scaleY = scale
    }
}
