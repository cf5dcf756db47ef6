/*
 * Parses JSON into a ButtonsWidgetFeed with a new reflective Moshi each call; a JSON null makes
 * the !! throw.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun getButtonsFeed(str: String): ButtonsWidgetFeed {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(ButtonsWidgetFeed::class.java).fromJson(str)!!
}
