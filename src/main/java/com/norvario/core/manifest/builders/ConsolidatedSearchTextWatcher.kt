/*
 * After each edit, the full current text goes to adapter.filter, and the layout's clear view is
 * visible only while that text is non-empty.
 */
package com.norvario.core.manifest.builders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import com.norvario.core.R
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.OCVItem

/**
 * Filters the search results by the typed text and shows the clear button while there is text.
 */
class ConsolidatedSearchTextWatcher(
    private val adapter: BaseAdapter<ConsolidatedSearchBuilder.SearchViewHolder, OCVItem>,
    private val layout: ViewGroup,
    @Suppress("UNUSED_PARAMETER") builder: ConsolidatedSearchBuilder
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable is handled like empty text: the clear view is hidden and the filter is
        // given an empty string.
        val text = s?.toString() ?: ""
        layout.findViewById<View>(R.id.clear).visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        adapter.filter(text)
    }
}
