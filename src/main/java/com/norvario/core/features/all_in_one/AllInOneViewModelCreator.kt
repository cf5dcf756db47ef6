/*
 * Supplies a factory function that builds the fragment's AllInOneViewModel from its host activity,
 * cast to ManifestActivity.
 */
package com.norvario.core.features.all_in_one

import com.norvario.core.manifest.ManifestActivity

internal class AllInOneViewModelCreator(private val fragment: AllInOneFragment) : () -> AllInOneViewModel {
    override fun invoke(): AllInOneViewModel {
        return AllInOneViewModel(this.fragment.mAct as ManifestActivity)
    }
}
