package com.norvario.core.models

import java.io.Serializable

/** Tab-bar home: the feature keys of its tabs. */
data class TabBarObject(val tabs: List<String>?) : Serializable
