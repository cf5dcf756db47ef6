package com.norvario.core.features.all_in_one

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class SearchTextChange(private val fragment: AllInOneFragment, private val searchState: MutableState<String>, private val sortIndex: MutableState<Int>) : (String) -> Unit {
    override fun invoke(it: String) {
        // The state is stored first, so the filter gets the new text together with the current
        // sort index.
        searchState.value = it
        this.fragment.vm!!.searchFilterDepartments(searchState.value, sortIndex.value)
    }
}

/**
 * Done on the search keyboard only hides the keyboard: the list already follows every keystroke.
 */
internal fun onSearchAction(keyboardController: SoftwareKeyboardController?): KeyboardActionScope.() -> Unit = {
    keyboardController?.hide()
}
