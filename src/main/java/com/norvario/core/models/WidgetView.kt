package com.norvario.core.models

import java.io.Serializable

/** One page of a widget: its type and the raw payload handed to the widget as JSON. */
data class WidgetView(val type: String?, val payload: Map<String, Any?>?) : Serializable
