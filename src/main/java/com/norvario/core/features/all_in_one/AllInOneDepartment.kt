package com.norvario.core.features.all_in_one

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** A department of the all-in-one list, with the state its card shows. */
class AllInOneDepartment(
    val title: String,
    val subtitle: String,
    val id: String,
    val image: String?,
    val lat: Double,
    val long: Double
) {
    /** Miles from the user. */
    var formattedDistance = 0.0
    val isFavorite: MutableState<Boolean> = mutableStateOf(false)
    val isPushRegistered: MutableState<Boolean> = mutableStateOf(false)
}
