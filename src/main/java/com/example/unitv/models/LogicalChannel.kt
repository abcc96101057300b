package com.example.unitv.models

/** One channel of the list: the streams (qualities) that share its normalised name. */
data class LogicalChannel(val displayName: String, val streams: List<LiveStream>)
