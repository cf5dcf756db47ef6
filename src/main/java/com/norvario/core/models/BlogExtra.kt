package com.norvario.core.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable

/** The `extra` object of a blog entry: a link, a feature to open and buttons. */
data class BlogExtra(val link: String?, val featureID: String?, val buttons: List<BlogButton>) : Serializable

/** Parses an extra JSON object through AnyBlogExtraMoshiAdapter; anything but an object gives null. */
fun String.parseExtra(): BlogExtra? =
    Moshi.Builder().add(AnyBlogExtraMoshiAdapter()).add(KotlinJsonAdapterFactory()).build().adapter(BlogExtra::class.java).fromJson(this)
