/*
 * Opens the current word's learn-more address in whatever activity handles a view intent, and
 * shows a short toast instead when none does.
 */
package com.norvario.core.features.ocv_game_1

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView

    class OnCreateLearnMoreAction(
            private val composeView: ComposeView,
            private val actualWordLinkDelegate: MutableState<String>
    ) : () -> Unit {

        override fun invoke() {
            try {
                // The address is read from state at call time, so it follows the word chosen by
                // the latest reset.
                val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(actualWordLinkDelegate.value)
                )
                composeView.context.startActivity(intent)
            }
            catch (e: ActivityNotFoundException) {
                Toast.makeText(
                        composeView.context, "Learn More is Unavailable for this Word", Toast.LENGTH_SHORT
                ).show()
            }
        }

    }
