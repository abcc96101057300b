package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** A series of the panel (`get_series`). */
data class Series(
    @SerializedName("series_id") val seriesId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("cover") val cover: String = "",
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
)
