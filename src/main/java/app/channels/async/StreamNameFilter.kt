package app.channels.async

import app.adapters.CategoryInfo
import com.example.unitv.activities.HubActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.VodStream
import com.example.unitv.utils.FavoritesHelper

/**
 * Three handlers under one class, by kind: 0, whether a stream's name holds the search term
 * (MainActivity's keys); 1, the player's category click, which lists that category's streams (or
 * the favourites) in the channel overlay; 2, a hub's season click, which lists that season's episodes.
 */
class StreamNameFilter private constructor(private val source: Any, private val data: Any, private val kind: Int) :
    (Any?) -> Boolean {

    /**
     * Here kind comes first, unlike in the private constructor.
     */
    constructor(kind: Int, activity: MainActivity, term: String) : this(activity, term, kind)

    constructor(activity: PlayerActivity, streams: List<LiveStream>) : this(activity, streams, 1)

    constructor(hub: HubActivity, episodes: Map<String, List<VodStream>>) : this(hub, episodes, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(item: Any?): Boolean {
        // Any kind other than 0 and 1 is taken as 2, and an unknown season label lists no
        // episodes.
        when (kind) {
            // The name and the term both go through MainActivity.key, so they compare in one form.
            0 -> return MainActivity.key((item as LiveStream).name).contains(MainActivity.key(data as String))
            1 -> {
                val activity = source as PlayerActivity
                val categoryId = (item as CategoryInfo).categoryId
                val streams = data as List<LiveStream>
                // The favourites entry is told apart by its id, not by its name.
                val chosen = if (categoryId == activity.noCategoryId) {
                    // Favourites keep the given streams' order and may span every category.
                    streams.filter { FavoritesHelper.isFavorite(activity, it.streamId.toString()) }
                } else {
                    streams.filter { it.categoryId == categoryId }
                }
                activity.CanalAdapterPlayer.setItems(chosen)
            }
            else -> (source as HubActivity).showEpisodes((data as Map<String, List<VodStream>>)[item as String].orEmpty())
        }
        // Kinds 1 and 2 always answer true; only kind 0 filters.
        return true
    }
}
