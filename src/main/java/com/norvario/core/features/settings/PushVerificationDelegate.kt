package com.norvario.core.features.settings

import com.norvario.core.dialog.OCVDialog
import com.norvario.core.transactions.ReturnDelegate

/**
 * Shows the push service's answer to "Verify Push Registration" over the settings screen.
 */
class PushVerificationDelegate(private val fragment: SettingsFragment) : ReturnDelegate<String> {
    override fun receive(value: String) {
        fragment.mAct.runOnUiThread { OCVDialog.createAlertDialog(fragment.mAct, value) }
    }

    override fun error(error: String) {
        receive(error)
    }
}
