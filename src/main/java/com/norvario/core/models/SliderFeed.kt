package com.norvario.core.models

import java.io.Serializable

/** A slider feed: its image URLs. */
data class SliderFeed(val data: List<String>?) : Serializable
