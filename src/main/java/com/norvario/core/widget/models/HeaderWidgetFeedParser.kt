/*
 * Parses a header widget payload with a fresh reflective Moshi. Malformed or JSON null input
 * throws.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun String.getHeaderFeed(): HeaderWidgetFeed =
    Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(HeaderWidgetFeed::class.java).fromJson(this)!!
