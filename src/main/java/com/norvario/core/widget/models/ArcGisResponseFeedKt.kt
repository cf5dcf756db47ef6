package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun getZoneResponseFeed(str: String): ZoneResponseFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    // Malformed JSON throws from fromJson. A JSON null body returns null, and the !! then throws
    // NullPointerException.
    return moshi.adapter(ZoneResponseFeed::class.java).fromJson(str)!!
}

fun getForecastConeResponseFeed(str: String): ForecastConeResponseFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(ForecastConeResponseFeed::class.java).fromJson(str)!!
}

fun getEvacuationResponseFeed(str: String): EvacuationResponseFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(EvacuationResponseFeed::class.java).fromJson(str)!!
}
