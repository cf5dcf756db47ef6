package com.norvario.core.models

import java.io.Serializable

/** Manifest "digest": the title and feed of the app's digest, shown by the "digest" widget. */
class DigestObject(val title: String? = null, val url: String? = null) : Serializable
