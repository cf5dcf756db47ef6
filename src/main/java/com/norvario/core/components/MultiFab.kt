/*
 * A column of floating buttons built from icon and action pairs. A single pair gives one
 * normal-size button that runs its action. More pairs give one mini button each, hidden at first,
 * stacked above a normal chevron button that shows or hides them all. Tapping a mini button hides
 * the minis, then runs its action.
 */
package com.norvario.core.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.Pair
import android.view.Gravity
import android.widget.LinearLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.transactions.Delegate
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue

/**
 * A floating button in the app colour. With one option it runs that option; with more it opens a
 * column of small buttons above it, one per option, and a tap on one runs it and closes the column.
 */
class MultiFab(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    fun setFabOptions(vararg options: Pair<IconValue, Delegate>) {
        removeAllViews()
        // With one option there is nothing to expand, so no toggle is added.
        if (options.size == 1) {
            addView(fab(options[0].first, false) { options[0].second.execute() })
            return
        }
        val small = options.map { option ->
            fab(option.first, true) {
                collapse()
                option.second.execute()
            }
        }
        small.forEach { addView(it) }
        // Hides the minis before the toggle is added, so the column starts closed.
        collapse()
        addView(fab(IconValue.CHEVRON_DOWN, false) {
            // The first mini decides the state for all of them. With all minis hidden, a tap shows
            // them all; with them shown, a tap hides them all.
            val open = small[0].visibility != VISIBLE
            small.forEach { it.visibility = if (open) VISIBLE else GONE }
        })
    }

    private fun collapse() {
        // Every child is cast to a button. This holds because setFabOptions removes all views
        // before adding only buttons. Only mini-size children are hidden.
        for (i in 0 until childCount) if ((getChildAt(i) as FloatingActionButton).size == FloatingActionButton.SIZE_MINI)
            getChildAt(i).visibility = GONE
    }

    private fun fab(icon: IconValue, mini: Boolean, onClick: () -> Unit): FloatingActionButton {
        val fab = FloatingActionButton(context)
        fab.size = if (mini) FloatingActionButton.SIZE_MINI else FloatingActionButton.SIZE_NORMAL
        fab.setImageDrawable(MaterialDrawableBuilder.with(context).setIcon(icon).setColor(Color.WHITE).build())
        fab.backgroundTintList = ColorStateList.valueOf(CoordinatorActivity.appColor)
        fab.setOnClickListener { onClick() }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // 8 dp as pixels, so 16 px at density 2.0.
        params.topMargin = (8 * resources.displayMetrics.density).toInt()
        fab.layoutParams = params
        return fab
    }
}
