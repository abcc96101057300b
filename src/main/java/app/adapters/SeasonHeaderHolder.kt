/*
 * Holds a season label row and turns remote select and Enter presses into clicks, so D-pad users
 * trigger the same click listener as touch.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.utils.ItemClickListener

import android.view.KeyEvent
import android.view.View
import android.widget.TextView

class SeasonHeaderHolder(adapter: CatalogAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = itemView.findViewById(R.id.tvSeasonEpisodeTitle)

    init {
        view.setOnClickListener(ItemClickListener(4, adapter, this))
        view.setOnKeyListener(View.OnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                false
            } else {
                // Both key-down and key-up are consumed, but the click fires only on key-up, so
                // one press gives exactly one click.
                if (event.action == KeyEvent.ACTION_UP) {
                    v.performClick()
                }
                true
            }
        })
    }
}
