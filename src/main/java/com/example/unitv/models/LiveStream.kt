package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** A live channel of the panel (`get_live_streams`). */
data class LiveStream(
    @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("epg_channel_id") val epgChannelId: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
)
