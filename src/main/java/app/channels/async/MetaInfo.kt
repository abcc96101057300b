package app.channels.async

/** A title's details from TMDB: its year and its rating. */
data class MetaInfo(val year: String?, val rating: Double?)
