package app.adapters

import android.view.View

/** A season row that gets the focus selects its season, so the episodes follow the remote. */
class SeasonFocusListener(private val position: Int, private val adapter: CatalogAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Skips notifying again when focus comes back to the season already selected.
        if (hasFocus && adapter.selectedIndex != position) {
            CatalogAdapter.notifySelection(position, adapter)
        }
    }
}
