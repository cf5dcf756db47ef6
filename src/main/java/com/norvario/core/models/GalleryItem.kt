package com.norvario.core.models

import java.io.Serializable

/** Gallery picture with its title; `image` holds the small and large URLs. */
data class GalleryItem(val title: String?, val image: Image?) : Serializable {
    data class Image(val small: String?, val large: String?) : Serializable
}
