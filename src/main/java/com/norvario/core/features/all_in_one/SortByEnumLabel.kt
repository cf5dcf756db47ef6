/*
 * Builds the blue "Sort by …" label and the click handler of the sort control.
 */
package com.norvario.core.features.all_in_one

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SortByEnumLabel(private val sortItems: Array<String>, private val sortIndex: Int) {
    @Composable
    operator fun RowScope.invoke() {
        // sortIndex must be a valid index into sortItems, or the lookup throws.
        Text(text = "Sort by ${sortItems[sortIndex]}", color = Color(android.graphics.Color.parseColor("#0645AD")))
    }
}

/**
 * with puts the label object in scope, so its RowScope extension invoke runs on the caller's
 * RowScope.
 */
@Composable
internal fun RowScope.sortByEnumLabel(sortItems: Array<String>, sortIndex: Int) =
    with(SortByEnumLabel(sortItems, sortIndex)) { this@sortByEnumLabel.invoke() }

/**
 * Wraps increment in a new lambda that only forwards the call.
 */
internal fun sortByEnumClick(increment: () -> Unit): () -> Unit = { increment() }
