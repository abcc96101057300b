package com.example.unitv.utils

import android.content.Context
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream

/**
 * Sort keys of the "where to watch" list: built with the activity, favourites first; kind 3, the
 * channel name.
 */
class ChannelFilterStage private constructor(private val context: Context?, private val kind: Int) :
    (LiveStream) -> Comparable<*>? {

    constructor(activity: MainActivity) : this(activity, 0)

    constructor(kind: Int) : this(null, kind)

    override fun invoke(stream: LiveStream): Comparable<*>? = when (kind) {
        0 -> !FavoritesHelper.isFavorite(context!!, stream.streamId.toString())
        else -> stream.name
    }
}
