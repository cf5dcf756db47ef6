package com.norvario.core.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable

/** Answer of the manifest service: `{"results": {"manifestKey": ..., "manifest": {...}}}`. */
data class ManifestAPIResponse(val results: Results) : Serializable {
    data class Results(val manifestKey: String?, val manifest: MainManifestFeed?) : Serializable
}

/** Parses a manifest service answer; malformed JSON throws (JsonDataException/JsonEncodingException). */
fun String.getManifestFeed(): ManifestAPIResponse =
    Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ManifestAPIResponse::class.java).fromJson(this)!!
