/*
 * Parses a JSON string into an ImageWidgetFeed through Moshi; a null parse result throws.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun String.getImageFeed(): ImageWidgetFeed =
    Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ImageWidgetFeed::class.java).fromJson(this)!!
