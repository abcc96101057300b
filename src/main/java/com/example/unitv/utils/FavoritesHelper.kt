package com.example.unitv.utils

import android.content.Context

/** The user's favourite streams: the string set "favorites" of "UnitVPrefs". */
object FavoritesHelper {
    fun isFavorite(context: Context, streamId: String): Boolean =
        context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
            .getStringSet("favorites", null)?.contains(streamId) == true
}
