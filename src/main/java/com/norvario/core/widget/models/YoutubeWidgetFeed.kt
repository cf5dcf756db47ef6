/*
 * Decodes a youtube widget's JSON payload string into a YoutubeWidgetFeed using Moshi's reflective
 * Kotlin adapter.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * A new Moshi instance is built on each call, and the !! throws when the text is the JSON literal
 * null.
 */
fun String.getYoutubeFeed(): YoutubeWidgetFeed {
    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        .adapter(YoutubeWidgetFeed::class.java)
        .fromJson(this)!!
}

/** Payload of a "youtube" widget: a https://youtu.be/ID link. */
data class YoutubeWidgetFeed(val url: String?) : java.io.Serializable
