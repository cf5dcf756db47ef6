package com.norvario.core.features.all_in_one

import com.norvario.core.manifest.ManifestActivity
import kotlin.jvm.internal.Lambda

internal class AllInOneFragmentOnCreateView1_1_1(private val fragment: AllInOneFragment) : Lambda<AllInOneViewModel>(0), () -> AllInOneViewModel {
    override fun invoke(): AllInOneViewModel {
        // The cast throws ClassCastException if the host activity is not a ManifestActivity.
        return AllInOneViewModel(this.fragment.mAct as ManifestActivity)
    }
}
