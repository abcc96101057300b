package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** A series' episodes by season number (`get_series_info`). */
data class SeriesInfo(val episodes: Map<String, List<Episode>>? = null) {
    data class Episode(
        @SerializedName("id") val id: String = "",
        @SerializedName("title") val title: String = "",
        @SerializedName("container_extension") val containerExtension: String? = null,
        @SerializedName("info") val info: Map<String, Any?>? = null,
    ) {
        fun toVodStream() = VodStream(
            streamId = id.toIntOrNull() ?: 0,
            name = title,
            streamIcon = info?.get("movie_image") as? String,
            containerExtension = containerExtension,
        )
    }
}
