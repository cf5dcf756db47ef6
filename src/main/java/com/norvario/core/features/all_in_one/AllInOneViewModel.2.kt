package com.norvario.core.features.all_in_one

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun getAllInOneDepartmentList(str: String): AllInOneResponse{
    val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    // Throws on malformed JSON; a literal null body fails the !! check.
    return moshi.adapter(AllInOneResponse::class.java).fromJson(str)!!
}
