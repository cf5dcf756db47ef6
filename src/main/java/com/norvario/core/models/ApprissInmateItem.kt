/*
 * Serializable model for one inmate entry from the feed, holding identifiers, content, custody
 * status, a date, images and optional charges.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The constructor defaults title to "Load Error" and charges to null. The images list is declared
 * non-null.
 */
data class ApprissInmateItem(
        @field:Json(name = "title") val title: String? = "Load Error",
        @field:Json(name = "content") val content: String?,
        @Json(name = "_id") val entryID: ApprissEntryID?,
        @field:Json(name = "inmateID") val inmateID: String?,
        @field:Json(name = "siteID") val siteID: String?,
        @field:Json(name = "agencyID") val agencyID: String?,
        @field:Json(name = "date") val date: ApprissInmateDate?,
        @Json(name = "custody_status_cd") val custodyStatus: String?,
        @field:Json(name = "images") val images: List<ApprissInmateImage>,
        @field:Json(name = "charges") val charges: List<String>? = null
) : Serializable
