package com.norvario.core.utility

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Lets Moshi read and write ArrayList<String> fields, which its built-in adapters (List, Set,
 * Collection) do not cover.
 */
class StringArrayListMoshiAdapter {
    @FromJson
    fun fromJson(list: List<String>): ArrayList<String> = ArrayList(list)

    @ToJson
    fun toJson(list: ArrayList<String>): List<String> = list
}
