/*
 * Holds reusable composable lambdas for labels, a search placeholder and a search icon. They are
 * stored as values so callers can pass them straight into other composables' content slots.
 */
package com.norvario.core.features.all_in_one

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.norvario.core.R

internal object AllInOneSharedComposables {
    /**
     * The RowScope receiver lets this lambda fill a row-scoped content slot, such as a button's
     * content.
     */
    val getStartedLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Get Started")
    }

    val privacyPolicyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "privacy policy")
    }

    /**
     * The hex string is parsed by Android's color parser and wrapped in a Compose Color, and the
     * text is aligned to the end.
     */
    val editLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Edit",
            color = Color(android.graphics.Color.parseColor("#0645AD")),
            textAlign = TextAlign.End
        )
    }

    /**
     * searchPlaceholder and searchIcon take no RowScope receiver, unlike the three above.
     */
    val searchPlaceholder: @Composable () -> Unit = {
        Text(text = "Search...", color = Color.Gray)
    }

    /**
     * The drawable is shown at a fixed 25 dp, and screen readers announce it as "search".
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.search),
            contentDescription = "search",
            modifier = Modifier.size(25.dp)
        )
    }
}
