package channels

import android.view.View

/** Quality icons: the focused one is opaque and slightly larger, the others dimmed to 0.65. */
class FocusStyleListener : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.15f else 1f
        // Unfocused icons always go to 0.65, whatever alpha they had before.
        view.alpha = if (hasFocus) 1f else 0.65f
        view.scaleX = scale
        view.scaleY = scale
    }
}
