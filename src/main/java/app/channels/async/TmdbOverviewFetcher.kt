/*
 * Searches TMDB for a title as a TV show or a movie. If the first result has a non-empty overview,
 * it shows that overview on the main thread through OverviewTextUpdater. The HTTP call runs
 * synchronously through OkHttp's execute, so this must run on a background dispatcher. Any
 * exception is logged and dropped.
 */
package app.channels.async

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TmdbOverviewFetcher(isTv: Boolean, activity: MainActivity, title: String) {
    try {
        val type = if (isTv) "tv" else "movie"
        val searchData = MainActivity.searchTerms(title)
        val query = searchData.first
        val year = searchData.second
        
        // The year filter's name depends on the type. With year 2010, a TV search adds
        // &first_air_date_year=2010 and a movie search adds &year=2010; with no year, nothing is
        // added.
        val yearParam = if (year != null) {
            if (isTv) "&first_air_date_year=$year" else "&year=$year"
        } else ""
        
        val searchUrl = "${activity.tmdbApiUrl}/search/$type" +
            "?api_key=YOUR_TMDB_API_KEY" +
            "&query=${java.net.URLEncoder.encode(query, "UTF-8")}" +
            "&language=pt-BR" +
            yearParam
            
        val response = okhttp3.OkHttpClient().newCall(
            okhttp3.Request.Builder().url(searchUrl).build()
        ).execute()
        
        if (response.isSuccessful) {
            val json = response.body()?.string()
            val data = com.google.gson.Gson().fromJson(json, Map::class.java) as Map<String, Any>
            val results = data["results"] as? List<Map<String, Any>>
            
            if (!results.isNullOrEmpty()) {
                // Only the first result's overview is considered.
                val item = results[0]
                val overview = item["overview"] as? String
                if (!overview.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        OverviewTextUpdater(activity, title, overview)
                    }
                }
            }
        }
        // A failed search's body is never read, so the response is closed here.
        response.close()
    } catch (e: Exception) {
        android.util.Log.e("MainActivity", "TMDB Error: ${e.message}")
    }
}
