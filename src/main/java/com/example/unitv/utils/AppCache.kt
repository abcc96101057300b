package com.example.unitv.utils

import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream

/** The synced account and lists in memory, one property per thing. */
object AppCache {
    var userInfo: UserInfo? = null
    var liveCategories: List<LiveCategory> = emptyList()
    var liveStreams: List<LiveStream> = emptyList()
    var vodCategories: List<LiveCategory> = emptyList()
    var vodStreams: List<VodStream> = emptyList()
    var seriesCategories: List<SeriesCategory> = emptyList()
    var series: List<Series> = emptyList()
}
