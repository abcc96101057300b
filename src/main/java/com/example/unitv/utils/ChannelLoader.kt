package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Persists the synced account and lists as Gson JSON in SharedPreferences; a load is null when absent. */
object ChannelLoader {
    private const val PREFS = "UnitVData"
    private val gson = Gson()

    private fun save(context: Context, key: String, value: Any) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, gson.toJson(value)).apply()
    }

    private inline fun <reified T> load(context: Context, key: String): T? {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null) ?: return null
        return gson.fromJson(json, object : TypeToken<T>() {}.type)
    }

    fun setUserInfo(context: Context, info: UserInfo) = save(context, "user_info", info)
    fun setLiveCategories(context: Context, list: List<LiveCategory>) = save(context, "live_categories", list)
    fun setLiveStreams(context: Context, list: List<LiveStream>) = save(context, "live_streams", list)
    fun setVodCategories(context: Context, list: List<LiveCategory>) = save(context, "vod_categories", list)
    fun setVodStreams(context: Context, list: List<VodStream>) = save(context, "vod_streams", list)
    fun setSeriesCategories(context: Context, list: List<SeriesCategory>) = save(context, "series_categories", list)
    fun setSeries(context: Context, list: List<Series>) = save(context, "series", list)

    /** Which account the persisted lists belong to. */
    fun saveCredentials(context: Context, baseUrl: String, username: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("baseUrl", baseUrl).putString("username", username).apply()
    }

    fun loadUserInfo(context: Context): UserInfo? = load(context, "user_info")
    fun loadCategories(context: Context): List<LiveCategory>? = load(context, "live_categories")
    fun loadChannels(context: Context): List<LiveStream>? = load(context, "live_streams")
    fun loadVodCategories(context: Context): List<LiveCategory>? = load(context, "vod_categories")
    fun loadVodStreams(context: Context): List<VodStream>? = load(context, "vod_streams")
    fun loadSeriesCategories(context: Context): List<SeriesCategory>? = load(context, "series_categories")
    fun loadSeries(context: Context): List<Series>? = load(context, "series")
}
