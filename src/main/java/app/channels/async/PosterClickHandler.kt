package app.channels.async

import com.example.unitv.activities.HubActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/** A hub's poster click: a series opens its seasons, a movie plays. */
class PosterClickHandler(private val hub: HubActivity) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        // There is no else branch, so any other item, null included, does nothing.
        when (item) {
            is Series -> hub.openSeries(item)
            is VodStream -> hub.playMovie(item)
        }
    }
}
