package com.norvario.core.models

import java.io.Serializable

/** Main-menu text label; height, alpha and numLines are numeric strings. */
data class LabelObject(
    val height: String?,
    val text: String?,
    val textHex: String?,
    val backgroundHex: String?,
    val alpha: String?,
    val numLines: String?,
    val alignment: String?
) : Serializable
