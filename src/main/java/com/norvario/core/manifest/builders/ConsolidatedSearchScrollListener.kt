package com.norvario.core.manifest.builders

import androidx.recyclerview.widget.RecyclerView

/**
 * Hides the keyboard once the user starts dragging the search results.
 */
class ConsolidatedSearchScrollListener(private val builder: ConsolidatedSearchBuilder) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) builder.mAct.hideKeyboard()
    }
}
