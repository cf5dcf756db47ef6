package com.norvario.core.features.settings

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.norvario.core.R

/**
 * Watches the secret-PIN field: once something is typed, the red "left blank" outline that the Go
 * button puts on an empty field is replaced by the field's normal background.
 */
class PinTextWatcher(private val pin: EditText, private val fragment: SettingsFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (!s.isNullOrEmpty()) {
            pin.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.rounded_grey_stroke)
        }
    }
}
