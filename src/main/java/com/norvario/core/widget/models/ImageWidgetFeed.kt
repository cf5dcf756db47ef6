package com.norvario.core.widget.models

import com.norvario.core.models.WidgetOverlay
import java.io.Serializable

/** Payload of an "image" widget: the picture, the feature a tap runs and an optional caption. */
data class ImageWidgetFeed(val url: String?, val featureID: String?, val overlay: WidgetOverlay?) : Serializable
