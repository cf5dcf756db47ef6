package com.norvario.core.models

import java.io.Serializable

/** Main-menu separator line: height in dp (string) and colour. */
data class LineObject(val height: String?, val hex: String?) : Serializable
