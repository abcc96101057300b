package channels

/** Stream quality groups; StallRecoveryRunnable switches to a neighbouring group by this order. */
enum class VideoQuality { SD, HD, FHD, HEVC }
