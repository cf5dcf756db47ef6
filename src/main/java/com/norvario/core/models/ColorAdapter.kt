package com.norvario.core.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.ToJson

/** Marks an Int field that JSON holds as a "#RRGGBB" colour string. */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class HexColor

/** Moshi adapter between "#RRGGBB" / "#AARRGGBB" strings and @HexColor Int colours. */
class ColorAdapter {
    @ToJson fun toJson(@HexColor rgb: Int): String = "#%08X".format(rgb)

    @FromJson @HexColor fun fromJson(hex: String): Int = android.graphics.Color.parseColor(hex)
}
