package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Throws if the JSON is malformed or decodes to the literal null.
 */
fun getYoutubeFeed(str: String): YoutubeWidgetFeed {
    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        .adapter(YoutubeWidgetFeed::class.java)
        .fromJson(str)!!
}
