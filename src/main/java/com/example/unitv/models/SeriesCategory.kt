package com.example.unitv.models

/** A series category as the app keeps it. */
data class SeriesCategory(
    val categoryId: String? = null,
    val categoryName: String? = null,
    val parentId: Int? = null,
)
