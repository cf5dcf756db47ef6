package com.norvario.core.widget.models

import java.io.Serializable

/** Payload of a "header" widget; `layout` is layout1, layout2 or layout3. */
data class HeaderWidgetFeed(
    val layout: String?,
    val imageUrls: List<String>?,
    val title: String?,
    val subtitle: String?,
    val bgHex: String?,
    val titleHex: String?,
    val subtitleHex: String?
) : Serializable
