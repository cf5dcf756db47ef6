package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Menu backend object deserialized with Moshi
 */
data class MenuObject(
    @Json(name = "backgroundHex") val backgroundHex: String = "#EEEEEE",
    @Json(name = "backgroundImageAlpha") val backgroundImageAlpha: String?,
    @Json(name = "backgroundImageLink") val backgroundImageLink: String?,
    @Json(name = "backgroundSlider") val backgroundSlider: MenuBackgroundSlider?,
    @Json(name = "buttonHex") val buttonHex: String = "#FFFFFF",
    @Json(name = "cellEvenHex") val cellEvenHex: String = "#EEEEEE",
    @Json(name = "cellHex") val cellHex: String?,
    @Json(name = "cellOddHex") val cellOddHex: String = "#EEEEEE",
    @Json(name = "digestSecondaryEID") val digestSecondaryEID: String?,
    @Json(name = "feed") val feed: String?,
    @Json(name = "fillHex") val fillHex: String?,
    @Json(name = "formAnalyticsID") val formAnalyticsID: String?,
    @Json(name = "formAutofillFieldID") val formAutofillFieldID: String?,
    @Json(name = "formDetailID") val formDetailID: String?,
    @Json(name = "items") val items: List<String>?,
    @Json(name = "menuColumnAmount") val menuColumnAmount: String? = "3",
    @Json(name = "rowHeight") val rowHeight: String?,
    @Json(name = "separatorHex") val separatorHex: String?,
    @Json(name = "showSearch") val showSearch: String = "no",
    @Json(name = "textHex") val textHex: String = "000000",
    @Json(name = "tileGap") val tileGap: String = "false",
    @Json(name = "title") val title: String?,
    @Json(name = "type") val type: String?,
): Serializable
