package com.norvario.core.models

import java.io.Serializable

/** Extra button of a page; `action` is a feature key. */
data class DetailButton(
    var buttonTitle: String? = null,
    var action: String? = null,
    var buttonTextColor: String? = null,
    var buttonBackgroundColor: String? = null
) : Serializable
