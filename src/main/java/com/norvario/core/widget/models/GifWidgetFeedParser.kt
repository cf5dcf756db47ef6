/*
 * Parses a gif widget payload with a fresh reflective Moshi. Malformed or JSON null input throws.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun String.getGifFeed(): GifWidgetFeed =
    Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(GifWidgetFeed::class.java).fromJson(this)!!
