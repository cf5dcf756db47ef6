package com.norvario.core.models

import java.io.Serializable

/** One video of a YouTube playlist. */
data class YouTubePlaylistModel(
    val title: String?,
    val description: String?,
    val thumbURL: String?,
    val videoID: String?
) : Serializable
