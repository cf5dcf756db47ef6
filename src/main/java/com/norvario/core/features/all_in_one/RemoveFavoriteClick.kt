/*
 * Click handler that removes a department from the favourites and then re-sorts the list; vm must
 * be set, or the !! calls throw.
 */
package com.norvario.core.features.all_in_one

import com.norvario.core.manifest.ManifestActivity

internal class RemoveFavoriteClick(private val deptClass: AllInOneDepartment, private val fragment: AllInOneFragment, private val sortIndex: Int) : () -> Unit {
    override fun invoke() {
        // The flag is cleared first, then the view model drops the cache entry and the push
        // registration.
        deptClass.isFavorite.value = false
        this.fragment.vm!!.removeFavoriteFromCache(this.fragment.mAct as ManifestActivity, deptClass)
        this.fragment.vm!!.removePushRegistration(this.fragment.mAct as ManifestActivity, deptClass)
        // sortIndex 0, 1 and 2 map to TITLE, CITY and LOCATION; any other value falls back to
        // TITLE.
        this.fragment.vm!!.sortDepartmentList(when (sortIndex) {
            0 -> DepartmentSortType.TITLE
            1 -> DepartmentSortType.CITY
            2 -> DepartmentSortType.LOCATION
            else -> DepartmentSortType.TITLE
        })
    }
}

internal fun onFavoriteEditClick(deptClass: AllInOneDepartment, fragment: AllInOneFragment, sortIndex: Int): () -> Unit =
    RemoveFavoriteClick(deptClass, fragment, sortIndex)
