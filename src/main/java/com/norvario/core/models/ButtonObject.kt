package com.norvario.core.models

import java.io.Serializable

/** Button of a blog post (filled field by field by BlogParser); `action` is the feature it runs. */
class ButtonObject : Serializable {
    @JvmField var title: String? = null
    @JvmField var textColor: String? = null
    @JvmField var backgroundColor: String? = null
    @JvmField var action: FeatureObject? = null
}
