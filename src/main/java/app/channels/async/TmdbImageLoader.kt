/*
 * Loads images for a title, caches the result under the given key, and passes it to
 * TmdbImageUpdater on the main thread. A null result changes nothing, and any exception is only
 * logged.
 */
package app.channels.async

import android.util.Log
import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TmdbImageLoader(activity: MainActivity, title: String, cacheKey: String) {
    try {
        val pair = MainActivity.loadImage(activity, title)
        if (pair != null) {
            activity.imageCache[cacheKey] = pair
            withContext(Dispatchers.Main) {
                TmdbImageUpdater(activity, title, pair)
            }
        }
    } catch (e: Exception) {
        Log.e("MainActivity", "TMDB images error: ${e.message}")
    }
}
