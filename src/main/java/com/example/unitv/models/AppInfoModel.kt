package com.example.unitv.models

/** The app-info service's answer: the playlists offered to the user. */
data class AppInfoModel(val urls: List<UrlModel> = emptyList()) {
    /** A playlist: its name and its panel link `http://host:port/get.php?username=U&password=P&...`. */
    data class UrlModel(val name: String = "", val url: String = "")
}
