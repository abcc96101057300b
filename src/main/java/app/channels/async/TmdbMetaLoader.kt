/*
 * Loads metadata for a title and caches it under the given key. On the main thread it then passes
 * the metadata to MetaTitleUpdater, which applies it only if that title is still shown. Exceptions
 * are logged.
 */
package app.channels.async

import android.util.Log
import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TmdbMetaLoader(activity: MainActivity, title: String, animate: Boolean, cacheKey: String) {
    try {
        val meta = MainActivity.loadMeta(activity, title, animate)
        if (meta != null) {
            activity.metaCache[cacheKey] = meta
            withContext(Dispatchers.Main) {
                MetaTitleUpdater(activity, title, meta, animate)
            }
        }
    } catch (e: Exception) {
        Log.e("MainActivity", "TMDB meta error: ${e.message}")
    }
}
