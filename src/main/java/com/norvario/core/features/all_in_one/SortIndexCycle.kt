/*
 * Click handler that cycles the sort index through the sortItems labels and re-sorts the view
 * model's list to match.
 */
package com.norvario.core.features.all_in_one

import androidx.compose.runtime.MutableState

internal class SortIndexCycle(private val sortItems: Array<String>, private val fragment: AllInOneFragment, private val sortIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // With three labels, index 2 wraps to 0 and gives TITLE. Indexes above 2 match no branch
        // and leave the order as it is.
        if (sortIndex.value < sortItems.size - 1) {
            val i = sortIndex.value
            sortIndex.value = i + 1
        } else {
            sortIndex.value = 0
        }
        when (sortIndex.value) {
            0 -> fragment.vm!!.sortDepartmentList(DepartmentSortType.TITLE)
            1 -> fragment.vm!!.sortDepartmentList(DepartmentSortType.CITY)
            2 -> fragment.vm!!.sortDepartmentList(DepartmentSortType.LOCATION)
        }
    }
}
