package com.norvario.core.models

import java.io.Serializable

/** Main-menu image row; heights and sizes are numeric strings. */
data class ImageObject(
    val url: String?,
    val leftButton: String?,
    val rightButton: String?,
    val leftButtonLocation: String?,
    val rightButtonLocation: String?,
    val displayType: String?,
    val displayHeight: String?,
    val bgColorHex: String?,
    val backgroundAlpha: String?,
    val actualImageHeight: String?,
    val actualImageWidth: String?
) : Serializable
