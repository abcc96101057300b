/*
 * Fills the shared AppCache with user info, live streams and live categories, loading each only
 * when its cache entry is missing or empty. It then reloads the channel view model on the main
 * thread.
 */
package app.channels.async

import com.example.unitv.activities.CanaisActivity
import com.example.unitv.utils.AppCache
import com.example.unitv.utils.ChannelLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CanaisDataLoader(activity: CanaisActivity) {
    if (AppCache.userInfo == null) {
        val userInfo = ChannelLoader.loadUserInfo(activity)
        // A null load leaves the cache unset, so a later call tries that load again.
        if (userInfo != null) AppCache.userInfo = userInfo
    }
    
    if (AppCache.liveStreams.isNullOrEmpty()) {
        val channels = ChannelLoader.loadChannels(activity)
        if (channels != null) AppCache.liveStreams = channels
    }
    
    if (AppCache.liveCategories.isEmpty()) {
        val categories = ChannelLoader.loadCategories(activity)
        if (categories != null) AppCache.liveCategories = categories
    }
    
    withContext(Dispatchers.Main) {
        CanaisRefreshTask(activity)
    }
}
