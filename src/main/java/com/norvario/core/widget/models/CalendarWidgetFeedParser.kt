/*
 * Parses JSON into a CalendarWidgetFeed with a new reflective Moshi each call; a JSON null makes
 * the !! throw.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun getCalendarFeed(str: String): CalendarWidgetFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(CalendarWidgetFeed::class.java).fromJson(str)!!
}
