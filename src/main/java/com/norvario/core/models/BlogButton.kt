package com.norvario.core.models

import java.io.Serializable

/** Button of a blog entry's extra; `action` is the feature it runs. */
data class BlogButton(
    val buttonBackgroundColor: String,
    val buttonTextColor: String,
    val buttonTitle: String,
    val action: FeatureObject
) : Serializable
