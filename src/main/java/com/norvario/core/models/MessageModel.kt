package com.norvario.core.models

import java.io.Serializable

/**
 * A received push message. `manifestOpen`, when present with a title, names the feature the push
 * opens.
 */
data class MessageModel(val pushID: String, val manifestOpen: OpenItem? = null) : Serializable {
    data class OpenItem(
        @JvmField val title: String = "",
        @JvmField val type: String? = null,
        @JvmField val url: String? = null,
        @JvmField val submenuID: String? = null,
        @JvmField val image: String? = null,
        @JvmField val analyticsName: String? = null,
        @JvmField val subtypes: List<String>? = null
    ) : Serializable
}
