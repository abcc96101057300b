/*
 * Runs one sync for the settings screen. It reads the saved credentials and, when all three are
 * present, points RetrofitClient at the saved base URL and fetches the user info and then six
 * content lists. It writes them through ChannelLoader and into AppCache, then asks the activity to
 * apply them. Missing credentials lead to a login prompt instead. UI callbacks run on
 * Dispatchers.Main, and ReportSyncStateCoroutine runs from the finally block on every path, early
 * returns included.
 */
package app.channels.async

import android.content.Context
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserApiResponse
import com.example.unitv.models.UserInfo
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppCache
import com.example.unitv.utils.ChannelLoader
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SettingsDataLoader {
    suspend fun load(activity: SettingsActivity) {
        try {
            val prefs = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
            val username = prefs.getString("username", "") ?: ""
            val password = prefs.getString("password", "") ?: ""
            val baseUrl = prefs.getString("baseUrl", null)

            // An empty username or password counts as logged out, as does a missing or empty base
            // URL; in those cases nothing is fetched or stored.
            if (username.isEmpty() || password.isEmpty() || baseUrl.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    // User is not logged in yet
                    PromptLoginCoroutine(activity)
                }
                // This return still passes through the finally block, so the sync state is
                // reported after the login prompt.
                return
            }

            // Configure RetrofitClient with the saved base URL
            RetrofitClient.configureRetrofit(baseUrl)
            // Read api only after configureRetrofit, so the requests go to the saved base URL.
            val api = RetrofitClient.api
            
            // 1. Fetch user info
            val userResp = api.getUserInfo(username, password)
            var uInfo: UserInfo? = null
            // Unlike the list requests, getUserInfo has no try of its own, so an error it throws
            // reaches the outer catch and is shown to the user.
            if (userResp.isSuccessful && userResp.body() != null) {
                // The body is read as a string once and parsed with Gson; a successful response
                // whose JSON has no user info leaves uInfo null.
                val resString = userResp.body()!!.string()
                uInfo = Gson().fromJson(resString, UserApiResponse::class.java).userInfo
            }
            
            // Without user info the sync stops quietly: no error is shown, nothing is persisted or
            // cached, and only the finally report runs.
            if (uInfo == null) {
                return
            }

            // 2. Fetch categories and streams; a failed request keeps the stored list
            val liveCats = try { RetrofitClient.api.getLiveCategories(username, password).body() } catch (e: Exception) { null } ?: ChannelLoader.loadCategories(activity) ?: emptyList()

            // Each list request fails on its own: an exception or an error status keeps the list
            // stored by an earlier sync, so it is not overwritten with an empty one.
            val liveStreams = try { RetrofitClient.api.getLiveStreams(username, password).body() } catch (e: Exception) { null } ?: ChannelLoader.loadChannels(activity) ?: emptyList()

            val vodCats = try { RetrofitClient.api.getVodCategories(username, password).body() } catch (e: Exception) { null } ?: ChannelLoader.loadVodCategories(activity) ?: emptyList()

            val vodStreams = try { RetrofitClient.api.getVodStreams(username, password).body() } catch (e: Exception) { null } ?: ChannelLoader.loadVodStreams(activity) ?: emptyList()

            // The mapping sits inside the try, so an error while building SeriesCategory objects
            // also falls back to the stored list.
            val sCats = try { RetrofitClient.api.getSeriesCategories(username, password).body()?.map { SeriesCategory(it.categoryId, it.categoryName, it.parentId) } } catch (e: Exception) { null } ?: ChannelLoader.loadSeriesCategories(activity) ?: emptyList()

            val seriesArr = try { RetrofitClient.api.getSeries(username, password).body() } catch (e: Exception) { null } ?: ChannelLoader.loadSeries(activity) ?: emptyList()

            // 3. Persist the fetched data
            ChannelLoader.setUserInfo(activity, uInfo)
            ChannelLoader.setLiveCategories(activity, liveCats)
            ChannelLoader.setLiveStreams(activity, liveStreams)
            ChannelLoader.setVodCategories(activity, vodCats)
            ChannelLoader.setVodStreams(activity, vodStreams)
            ChannelLoader.setSeriesCategories(activity, sCats)
            ChannelLoader.setSeries(activity, seriesArr)
            // Only the base URL and username are passed here, not the password.
            ChannelLoader.saveCredentials(activity, baseUrl, username)
            
            // Keep the data in the in-memory cache
            AppCache.userInfo = uInfo
            AppCache.liveCategories = liveCats
            AppCache.liveStreams = liveStreams
            AppCache.vodCategories = vodCats
            AppCache.vodStreams = vodStreams
            AppCache.seriesCategories = sCats
            AppCache.series = seriesArr

            // Apply runs only after both the persisted copy and AppCache hold the new data.
            withContext(Dispatchers.Main) {
                ApplySettingsCoroutine(activity)
            }
        } catch (e: Exception) {
            // Reached by failures in configureRetrofit, the user info request, its parsing or the
            // persistence calls, since each list request catches its own errors.
            withContext(Dispatchers.Main) {
                ShowSyncExceptionCoroutine(activity, e)
            }
        } finally {
            withContext(Dispatchers.Main) {
                ReportSyncStateCoroutine(activity)
            }
        }
    }
}
