package com.norvario.core.models

import java.io.Serializable

/** One carousel picture: full-size image URL and thumbnail URL. */
data class CarouselItem(val image: String, val thumb: String) : Serializable
