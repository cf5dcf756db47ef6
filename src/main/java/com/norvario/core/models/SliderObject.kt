/*
 * Describes one slider's JSON settings for Moshi; the delay, ratio and text-and-icon flag stay
 * strings, while sliderShowsSettings is a Boolean.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Java serialization works only when each non-null nested object is Serializable; constructor
 * defaults give a "5.0" delay and the string "false".
 */
data class SliderObject(
    @Json(name = "asButtonKey")
    val asButtonKey    : String?,
    @Json(name = "overlay")
    val overlay        : SliderOverlayHeaderFooterObject?,
    @Json(name = "sliderDelay")
    val sliderDelay    : String = "5.0",
    @Json(name = "sliderLink")
    val sliderLink     : String?,
    @Json(name = "sliderRatio")
    val sliderRatio    : String?,

    @Json(name = "sliderShowsSettings")
    val sliderShowsSettings : Boolean = false,
    @Json(name = "sliderShowsSettingsHex")
    val sliderShowsSettingsHex     : String?,
    @Json(name = "sliderShowsSettingsPosition")
    val sliderShowsSettingsPosition      : String?,
    @Json(name = "sliderShowsSettingsTextAndIcon")
    val sliderShowsSettingsTextAndIcon    : String = "false",
    @Json(name = "withButtons")
    val withButtons    : SliderButtonsObject?,
    @Json(name = "wthHeaderOrFooter")
    val withHeaderOrFooter: SliderOverlayHeaderFooterObject?

): Serializable
