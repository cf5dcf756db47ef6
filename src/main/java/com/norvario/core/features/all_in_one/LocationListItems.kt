/*
 * Builds the lazy list of agency cards: locationListItems creates a LocationListBody and runs it
 * on the receiving LazyListScope. The body emits an optional "Your Agencies" header with an edit
 * button, then one item per entry in locations, then a trailing spacer. firstNonFavorite is the
 * index in locations where non-favourites begin, and it decides whether the header shows and where
 * the "Other Agencies" label goes. The header's edit button flips the fragment's newEditFlag
 * through toggleFavoritesEditMode.
 */
package com.norvario.core.features.all_in_one

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * The main list view of all locations
 */
internal class LocationListBody(private val firstNonFavorite: Int?, private val locations: SnapshotStateList<AllInOneDepartment>, private val fragment: AllInOneFragment, private val sortIndex: Int, private val isSearchOnly: Boolean, private val searchState: String) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The header is skipped only when the first non-favourite sits at index 0, so no favourite
        // precedes it; a null index still shows the header.
        if (firstNonFavorite == null || firstNonFavorite != 0) {
            listScope.item {
                fragment.BasicSpacer(5)
                Row(modifier = Modifier.fillMaxWidth(0.9f), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    Spacer(modifier = Modifier.fillMaxWidth(0.025f))
                    Text(text = "Your Agencies", modifier = Modifier.weight(0.55f).align(Alignment.CenterVertically), textAlign = TextAlign.Start)
                    TextButton(onClick = { AllInOneFragment.Companion.toggleFavoritesEditMode(fragment) }, modifier = Modifier.weight(0.1f).align(Alignment.CenterVertically)) {
                        Icon(imageVector = Icons.Default.Edit, contentDescription = null)
                    }
                    Spacer(modifier = Modifier.fillMaxWidth(0.025f))
                }
                fragment.BasicSpacer(5)
            }
        }
        if (!locations.isEmpty()) {
            // An empty list emits no rows, but the header and trailing spacer above and below are
            // still added.
            listScope.items(locations.size) { index: Int ->
                val deptClass = locations[index]
                // The "Other Agencies" label is drawn inside the item at firstNonFavorite, above
                // that item's card. For example, with firstNonFavorite = 2, items 0 and 1 get no
                // label and item 2 gets the label, then its card. At index 0 the label is skipped,
                // just as the header is.
                if (firstNonFavorite != null && index == firstNonFavorite && index != 0) {
                    fragment.BasicSpacer(10)
                    Text(text = "Other Agencies", modifier = Modifier.fillMaxWidth(0.9f), textAlign = TextAlign.Start)
                    fragment.BasicSpacer(5)
                }
                if (deptClass.isFavorite.value) {
                    fragment.LocationFavoriteManifestCard(deptClass, sortIndex)
                } else if (!isSearchOnly || searchState != "") {
                    fragment.LocationManifestCard(deptClass)
                }
            }
        }
        // Added on every call, even for an empty list, as bottom padding.
        listScope.item() {
            fragment.BasicSpacer(15)
        }
    }
}

/**
 * The list body of LocationManifestList, drawn by LocationListBody above.
 */
internal fun LazyListScope.locationListItems(firstNonFavorite: Int?, locations: SnapshotStateList<AllInOneDepartment>, fragment: AllInOneFragment, sortIndex: Int, isSearchOnly: Boolean, searchState: String) =
    LocationListBody(firstNonFavorite, locations, fragment, sortIndex, isSearchOnly, searchState).invoke(this)

/**
 * The edit button of "Your Agencies": switches the favourites' minus buttons on or off.
 */
internal fun AllInOneFragment.Companion.toggleFavoritesEditMode(fragment: AllInOneFragment) {
    fragment.newEditFlag.value = !fragment.newEditFlag.value
}
