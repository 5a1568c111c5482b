package com.calralin.mmd.components.snackbar

import androidx.compose.foundation.layout.Box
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
 * Shows the snackbar that [hostState] currently holds, and dismisses it when its duration is up.
 *
 * The timeout runs here, in composition, so it follows Compose's clock and only counts while the
 * snackbar is actually on screen.
 *
 * @param hostState the state whose snackbars are shown.
 * @param modifier modifier applied to the host.
 * @param snackbar draws one snackbar; [SnackbarMMD] by default.
 */
@Composable
fun SnackbarHostMMD(
    hostState: SnackbarHostStateMMD,
    modifier: Modifier = Modifier,
    snackbar: @Composable (SnackbarDataMMD) -> Unit = { SnackbarMMD(it) },
) {
    val currentData = hostState.currentSnackbarData
    LaunchedEffect(currentData) {
        if (currentData != null) {
            val timeoutMillis = currentData.visuals.duration.timeoutMillis()
            if (timeoutMillis != null) {
                delay(timeoutMillis)
                currentData.dismiss()
            }
        }
    }
    Box(modifier = modifier) {
        if (currentData != null) {
            snackbar(currentData)
        }
    }
}

/**
 * One snackbar in [SnackbarDefaultsMMD]'s style: the message, then the action and the close
 * button when it has them, under a divider line.
 *
 * @param snackbarData the snackbar to show; its action and close buttons call its
 *   [SnackbarDataMMD.performAction] and [SnackbarDataMMD.dismiss].
 * @param modifier modifier applied to the snackbar.
 */
@Composable
fun SnackbarMMD(
    snackbarData: SnackbarDataMMD,
    modifier: Modifier = Modifier,
) {
    val visuals = snackbarData.visuals
    // Two-line messages get the taller container; the count comes from the last text layout.
    var messageLines by remember(visuals) { mutableIntStateOf(1) }
    val minHeight = if (messageLines > 1) {
        SnackbarDefaultsMMD.twoLinesContainerHeight
    } else {
        SnackbarDefaultsMMD.singleLineContainerHeight
    }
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
                modifier = Modifier
                    .heightIn(min = minHeight)
                    .padding(start = 16.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = visuals.message,
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp),
                    style = SnackbarDefaultsMMD.supportingTextFont,
                    maxLines = 2,
                    onTextLayout = { messageLines = it.lineCount },
                )
                val actionLabel = visuals.actionLabel
                if (actionLabel != null) {
                    TextButton(
                        onClick = { snackbarData.performAction() },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = SnackbarDefaultsMMD.actionContentColor,
                        ),
                    ) {
                        Text(text = actionLabel, style = SnackbarDefaultsMMD.actionLabelTextFont)
                    }
                }
                if (visuals.withDismissAction) {
                    IconButton(onClick = { snackbarData.dismiss() }) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Dismiss",
                            tint = SnackbarDefaultsMMD.dismissActionContentColor,
                        )
                    }
                }
            }
        }
    }
}

/** How long a snackbar of this duration stays before it dismisses itself; null for never. */
private fun SnackbarDurationMMD.timeoutMillis(): Long? = when (this) {
    SnackbarDurationMMD.Short -> 4_000L
    SnackbarDurationMMD.Long -> 10_000L
    SnackbarDurationMMD.Indefinite -> null
}
