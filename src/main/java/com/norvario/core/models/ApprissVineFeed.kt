/*
 * Serializable feed page holding a required entries list and optional pagination data.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ApprissVineFeed(
        @field:Json(name = "pagination") val pagination: ApprissPagination?,
        @field:Json(name = "entries") val entries: List<ApprissInmateItem>
) : Serializable
