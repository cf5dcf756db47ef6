package com.norvario.core.models

import java.io.Serializable

/** One choice of the manifestAPIDropdown login: shown title and manifest key. */
data class DropdownObject(val key: String?, val title: String?) : Serializable
