package com.norvario.core.models

import java.io.Serializable

/** Main-menu build order: `zero` lists the feature keys of section 0, `one` those of section 1. */
data class BuildObject(val zero: List<String>?, val one: List<String>?) : Serializable
