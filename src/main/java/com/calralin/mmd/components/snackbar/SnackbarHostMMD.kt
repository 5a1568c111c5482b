/*
 * SnackbarHostMMD draws whatever SnackbarHostStateMMD.currentSnackbarData holds. showSnackbar sets
 * that value, then suspends until dismiss or performAction resumes it. The host is where timeouts
 * happen. A LaunchedEffect keyed on the data waits out the duration and then calls dismiss, so a
 * Short or Long snackbar only ends on its own while this host is composed. The action button and
 * the close button end the suspended call directly, with ActionPerformed or Dismissed. The text
 * layout reports its line count back into state, and that count chooses the row's minimum height.
 */
package com.calralin.mmd.components.snackbar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Shows [hostState]'s current snackbar in [SnackbarDefaultsMMD]'s style (message, action, close
 * button, under a divider) and dismisses it when its duration is up.
 */
@Composable
fun SnackbarHostMMD(hostState: SnackbarHostStateMMD, modifier: Modifier = Modifier) {
    // With no snackbar nothing is composed, and leaving composition cancels any pending timeout
    // effect.
    val data = hostState.currentSnackbarData ?: return
    val visuals = data.visuals
    // The timeout runs in composition, so it counts on Compose's clock while the snackbar shows.
    LaunchedEffect(data) {
        // The effect is keyed on data, so a new snackbar restarts the timer, while recomposing the
        // same snackbar does not.
        when (visuals.duration) {
            SnackbarDurationMMD.Short -> delay(4_000L)
            SnackbarDurationMMD.Long -> delay(10_000L)
            // An Indefinite snackbar ends only through its buttons or by cancelling the coroutine
            // that called showSnackbar.
            SnackbarDurationMMD.Indefinite -> return@LaunchedEffect
        }
        // dismiss resumes only an active continuation, so if a button already ended the snackbar,
        // this call does nothing.
        data.dismiss()
    }
    // The count starts at 1 for each new snackbar. A message that wraps reports lineCount 2 after
    // its first layout, which recomposes the row with twoLinesContainerHeight as its minimum.
    var lines by remember(data) { mutableIntStateOf(1) }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = SnackbarDefaultsMMD.shape,
        color = SnackbarDefaultsMMD.color,
        contentColor = SnackbarDefaultsMMD.contentColor,
        shadowElevation = SnackbarDefaultsMMD.elevation,
    ) {
        Column {
            HorizontalDivider(
                thickness = SnackbarDefaultsMMD.dividerLineHeight,
                color = SnackbarDefaultsMMD.dividerColor,
            )
            Row(
                Modifier
                    .heightIn(
                        min = if (lines > 1) SnackbarDefaultsMMD.twoLinesContainerHeight
                        else SnackbarDefaultsMMD.singleLineContainerHeight,
                    )
                    .padding(start = 16.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the message whatever width the buttons leave. maxLines = 2 caps
                // lineCount at 2, so lines only ever picks between the two heights.
                Text(
                    visuals.message,
                    Modifier.weight(1f).padding(vertical = 8.dp),
                    style = SnackbarDefaultsMMD.supportingTextFont,
                    maxLines = 2,
                    onTextLayout = { lines = it.lineCount },
                )
                // The action button appears only when actionLabel is non-null, and tapping it
                // resumes showSnackbar with ActionPerformed.
                visuals.actionLabel?.let { label ->
                    TextButton(
                        onClick = data::performAction,
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = SnackbarDefaultsMMD.actionContentColor,
                        ),
                    ) { Text(label, style = SnackbarDefaultsMMD.actionLabelTextFont) }
                }
                if (visuals.withDismissAction) {
                    // The close button resumes showSnackbar with Dismissed, the same result a
                    // timeout gives.
                    IconButton(onClick = data::dismiss) {
                        val tint = SnackbarDefaultsMMD.dismissActionContentColor
                        Icon(Icons.Filled.Close, "Dismiss", tint = tint)
                    }
                }
            }
        }
    }
}
