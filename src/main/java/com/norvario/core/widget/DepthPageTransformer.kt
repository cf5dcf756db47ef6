/*
 * Chooses one of three states by position: hidden beyond one page away, reset at or left of
 * centre, and shrinking and fading to the right.
 */
package com.norvario.core.widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Page transition: the leaving page fades and shrinks into the background while the next page
 * slides over it.
 */
class DepthPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.apply {
            when {
                // A page more than one page width away is made invisible.
                position < -1 || position > 1 -> alpha = 0f
                // Between -1 and 0, every property is reset, so a reused page carries nothing over
                // from an earlier transform.
                position <= 0 -> {
                    alpha = 1f
                    translationX = 0f
                    translationZ = 0f
                    scaleX = 1f
                    scaleY = 1f
                }
                else -> {
                    // At position 0.5, alpha is 0.5, translationX cancels half a width of the
                    // pager's own offset so the page stays in place, and scale is 0.75 + 0.25 ×
                    // 0.5 = 0.875.
                    alpha = 1 - position
                    translationX = width * -position
                    // A negative Z places this page beneath the one at position 0 or less.
                    translationZ = -1f
                    val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
                    scaleX = scale
                    scaleY = scale
                }
            }
        }
    }

    private companion object {
        const val MIN_SCALE = 0.75f
    }
}
