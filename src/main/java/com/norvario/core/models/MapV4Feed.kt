package com.norvario.core.models

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import com.norvario.core.R
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable

/**
 * A map feed: its pins, filters, tags and pin types, plus the search state the map screens keep
 * on it. minDate/maxDate are epoch seconds, or false when the feed has no date range.
 */
class MapV4Feed(
    val points: MutableList<MapPoint> = ArrayList(),
    @Json(name = "filters") val parsedFilters: List<MapFilter>? = null,
    @Json(name = "tags") val parsedTags: List<MapTag>? = null,
    val pinTypes: MutableMap<String, PinType>? = null,
    val minDate: Any? = null,
    val maxDate: Any? = null
) : Serializable {
    var filteredPins: MutableList<MapPoint> = ArrayList()
    var isFiltering = false
    var searchText = ""
    var searchFavoritesOnly = false
    var userStartDate = 0L
    var userEndDate = 0L

    /** The secondary filters of the checked primary filters. */
    val secondaryFilters: List<MapFilter>
        get() = parsedFilters.orEmpty().filter { it.isChecked }.flatMap { it.secondaryFilters.orEmpty() }

    /** The type of a pin; types the feed does not list get a plain one named after the key. */
    fun getPinType(key: String?): PinType = pinTypes?.get(key) ?: PinType(key, null)
}

/** A kind of pin: its legend title and marker colour. */
data class PinType(val title: String?, val color: String?, var isChecked: Boolean = false) : Comparable<PinType>, Serializable {
    override fun compareTo(other: PinType) = title.orEmpty().compareTo(other.title.orEmpty())

    /** The pin drawable tinted with this type's colour. */
    fun getMarker(resources: Resources): Bitmap {
        val pin = ResourcesCompat.getDrawable(resources, R.drawable.pin, null)!!.mutate()
        color?.let { pin.setTint(Color.parseColor(it)) }
        val bitmap = Bitmap.createBitmap(pin.intrinsicWidth, pin.intrinsicHeight, Bitmap.Config.ARGB_8888)
        pin.setBounds(0, 0, bitmap.width, bitmap.height)
        pin.draw(Canvas(bitmap))
        return bitmap
    }
}

/** A primary (e.g. county) filter value, with its secondary (e.g. city) values. */
data class MapFilter(val value: String, val secondaryFilters: List<MapFilter>? = null, var isChecked: Boolean = false) : Comparable<MapFilter>, Serializable {
    override fun compareTo(other: MapFilter) = value.compareTo(other.value)
}

data class MapTag(val value: String, var isChecked: Boolean = false) : Comparable<MapTag>, Serializable {
    override fun compareTo(other: MapTag) = value.compareTo(other.value)
}

/** The part of a pin's extra the map reads. */
data class MapExtra(val featureID: String?)

fun parseMapExtra(json: String): MapExtra? =
    Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(MapExtra::class.java).fromJson(json)
