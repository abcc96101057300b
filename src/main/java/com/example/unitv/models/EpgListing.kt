package com.example.unitv.models

/** One programme of the guide; [startTimestamp] in epoch seconds. */
data class EpgListing(val title: String?, val description: String?, val startTimestamp: Long)
