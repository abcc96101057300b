package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** A movie of the panel (`get_vod_streams`); a series episode is shown in the same shape. */
data class VodStream(
    @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
)
