package com.example.unitv.models

import app.adapters.CategoryInfo
import com.google.gson.annotations.SerializedName

/** A category of the panel; live, movie and series categories share this shape. */
data class LiveCategory(
    @SerializedName("category_id") override val categoryId: String? = null,
    @SerializedName("category_name") override val categoryName: String? = null,
    @SerializedName("parent_id") val parentId: Int? = null,
) : CategoryInfo
