package app.adapters

import recycler.ItemAdapter

/** The adapter of download rows (DownloadRowHolder); no screen of the app lists downloads yet. */
abstract class DownloadAdapter : ItemAdapter()
