package com.norvario.core.models

import java.io.Serializable

/**
 * A submenu. New-format submenus list `sections`; old ones list feature keys in `items` (with an
 * optional `slider` feed) and are converted to sections on first show.
 */
data class SubmenuObject(
    var sections: List<SubmenuItem>? = null,
    val items: List<String>? = null,
    val slider: String? = null,
    val bgHex: String? = null,
    var backgroundHex: String = "",
    val imageURL: String? = null,
    var backgroundImageURL: String? = null,
    val imageAlpha: String = "",
    var backgroundImageAlpha: Double = 1.0,
    val buttonHex: String? = null,
    val fillHex: String? = null,
    val textHex: String? = null,
    val circleHex: String? = null
) : Serializable
