package com.norvario.core.models

import java.io.Serializable

/** Button of the Narcan screen; `action` is a feature key. */
data class NarcanButton(val title: String?, val action: String) : Serializable
