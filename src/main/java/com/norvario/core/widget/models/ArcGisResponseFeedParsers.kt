/*
 * Three String extensions that each turn an ArcGIS JSON answer into its feed type with a freshly
 * built Moshi using Kotlin reflection. Each one throws rather than returning null.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun String.getZoneResponseFeed(): ZoneResponseFeed {
    // The reflective factory lets Moshi build the Kotlin data classes through their constructors.
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    // Malformed JSON throws from fromJson. A JSON null body returns null, and the !! then throws
    // NullPointerException.
    return moshi.adapter(ZoneResponseFeed::class.java).fromJson(this)!!
}

/**
 * Fails in the same two ways as getZoneResponseFeed.
 */
fun String.getForecastConeResponseFeed(): ForecastConeResponseFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(ForecastConeResponseFeed::class.java).fromJson(this)!!
}

/**
 * Fails in the same two ways as getZoneResponseFeed.
 */
fun String.getEvacuationResponseFeed(): EvacuationResponseFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(EvacuationResponseFeed::class.java).fromJson(this)!!
}
