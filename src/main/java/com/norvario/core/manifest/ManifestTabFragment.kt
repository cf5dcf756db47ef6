/*
 * A ViewPager2 with swiping disabled holds the pages, and a TabLayoutMediator links it to the tab
 * strip. Page 0 is a ManifestFragment without a toolbar that receives this fragment's ads args.
 * Each later page maps to features[position - 1]. Tab colors come from manifest.primaryHex, with
 * gray for unselected tabs.
 */
package com.norvario.core.manifest

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

/**
 * Tab-bar home: the main menu is the first tab, then one tab per feature key of manifest.tabBar.tabs.
 */
class ManifestTabFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(activity: CoordinatorActivity, args: OCVArgs): BaseFragment {
            return ManifestTabFragment().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply { putSerializable("args", args) })
            }
        }
    }

    /**
     * Holds the pager and tab strip together so they stay reachable through tabBarLayout after
     * onViewInflated.
     */
    class TabBarLayout(val pager: ViewPager2, val tabs: TabLayout)

    lateinit var tabBarLayout: TabBarLayout

    override fun setLayoutID() {
        layoutID = R.layout.manifest_tab_frag
    }

    override fun onViewInflated() {
        val manifest = (mAct as ManifestActivity).manifest
        // Tab keys with no matching feature are dropped. This keeps features indices aligned with
        // pages 1 onward.
        val features = (manifest.tabBar?.tabs ?: listOf()).mapNotNull { manifest.features[it] }
        tabBarLayout = TabBarLayout(findViewById(R.id.manifest_tab_pager), findViewById(R.id.manifest_tab_bar))
        val pager = tabBarLayout.pager
        pager.isUserInputEnabled = false
        pager.adapter = object : FragmentStateAdapter(this) {
            // The extra page is the home menu at position 0.
            override fun getItemCount() = features.size + 1
            override fun createFragment(position: Int): Fragment =
                if (position == 0) ManifestFragment.newInstance(mAct, OCVArgs(
                    SerialPair("toolbar", false),
                    SerialPair("ads", arguments.get("ads")),
                    SerialPair("adFeed", arguments.get("adFeed"))))
                else ManifestActionRunner.getInstance(mAct).getFragmentFromFeature(features[position - 1], manifest, false)
                    ?: Fragment()
        }
        val color = Color.parseColor(manifest.primaryHex)
        tabBarLayout.tabs.setSelectedTabIndicatorColor(color)
        // State lists match in order, so the selected state must come first. The empty set matches
        // every other state, which gives gray.
        tabBarLayout.tabs.tabIconTint = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(color, Color.GRAY))
        tabBarLayout.tabs.setTabTextColors(Color.GRAY, color)
        TabLayoutMediator(tabBarLayout.tabs, pager) { tab, position ->
            if (position == 0) {
                // The title falls back to the manifest_home string when the manifest has none.
                tab.text = manifest.title ?: getString(R.string.manifest_home)
                tab.setIcon(R.drawable.menu)
            } else {
                tab.text = features[position - 1].title
                tab.icon = ManifestResourceRunner.getInstance(mAct)!!.getMenuIcon(features[position - 1].image)
            }
        }.attach()
    }

    override fun onClick(v: View?) {}
}
