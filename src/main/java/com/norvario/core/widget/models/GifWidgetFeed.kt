package com.norvario.core.widget.models

import java.io.Serializable

/** Payload of a "gif" widget: the GIF's URL. */
data class GifWidgetFeed(val url: String?) : Serializable
