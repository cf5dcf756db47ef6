/*
 * Parses JSON into an ArcGisWidgetFeed with a new reflective Moshi each call; a JSON null makes
 * the !! throw.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun String.getArcGisFeed(): ArcGisWidgetFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(ArcGisWidgetFeed::class.java).fromJson(this)!!
}
