/*
 * Shows a bottom sheet where the user types an RSS feed URL, passes it to onSave, and closes the
 * sheet once the caller's save finishes. Two remembered values, the typed URL and a flag set by
 * Save, are shared by the buttons and two LaunchedEffects keyed on showModal and isLoading. Hiding
 * the sheet clears both values. While the flag is set, isLoading turning false calls onDismiss.
 * The sheet closes on its own only if isLoading changes to false after Save is pressed; if it
 * never changes, the sheet stays open until dismissed.
 */
package com.valrono.podcast.ui.subscriptions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calralin.mmd.components.bottom_sheet.ModalBottomSheetMMD
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.text_field.TextFieldMMD

@Composable
fun AddRSSFeedModal(
    showModal: Boolean,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
    isLoading: Boolean = false,
) {
    // Cleared on hide and by Cancel, so reopening the sheet starts with an empty field.
    var feedUrl by remember { mutableStateOf("") }
    // Track if we've initiated a subscription from this session
    var hasCalledOnSave by remember { mutableStateOf(false) }

    // Reset feedUrl and hasCalledOnSave when the modal is hidden
    LaunchedEffect(showModal) {
        // The effect also runs on first composition; with showModal false it only resets values
        // that are already empty.
        if (!showModal) {
            feedUrl = ""
            hasCalledOnSave = false
        }
    }

    // Dismiss the modal once the save started here has finished
    // Track when we call onSave and dismiss when isLoading becomes false after having been true
    LaunchedEffect(isLoading) {
        // The effect restarts only when isLoading changes value. Example: Save sets the flag,
        // isLoading goes false to true (no action), then true to false, and now the flag is set,
        // so the sheet is dismissed. On first composition isLoading is false but the flag is
        // false, so nothing happens.
        if (!isLoading && hasCalledOnSave) {
            // Subscription completed (success or error), dismiss modal and reset the flag
            onDismiss()
            // Clearing the flag keeps a later isLoading change from calling onDismiss again.
            hasCalledOnSave = false
        }
    }

    if (showModal) {
        // onDismiss is passed straight through, so closing the sheet by its own gesture skips the
        // Cancel button's loading check.
        ModalBottomSheetMMD(
            onDismiss
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Modal Title
                Text(
                    text = "Add Custom Podcast",
                    modifier = Modifier.padding(bottom = 16.dp),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )

                // Disabled while loading, so the URL already sent cannot be edited mid-save.
                TextFieldMMD(
                    value = feedUrl,
                    onValueChange = { feedUrl = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    enabled = !isLoading,
                    label = { Text("RSS Feed URL") },
                    placeholder = { Text("https://podcast.example/feed.xml") },
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Cancel Button
                OutlinedButtonMMD(
                    onClick = {
                        if (isLoading) return@OutlinedButtonMMD
                        feedUrl = ""
                        onDismiss()
                    },
                    modifier = Modifier
                        .fillMaxWidth(),
                    enabled = !isLoading,
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 16.dp),
                ) {
                    Text("Cancel")
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Save Button
                ButtonMMD(
                    content = {
                        if (isLoading) {
                            // While loading, Loader replaces the Save label.
                            Loader()
                        } else {
                            Text("Save")
                        }
                    },
                    onClick = {
                        if (feedUrl.isNotBlank()) {
                            // The flag is set before onSave, so a fast save that flips isLoading
                            // back to false still finds it set. The URL is sent untrimmed: " a "
                            // passes isNotBlank and is sent with its spaces.
                            hasCalledOnSave = true
                            onSave(feedUrl)
                            // Don't dismiss immediately - wait for subscription to complete
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(),
                    enabled = !isLoading && feedUrl.isNotBlank(),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 16.dp),
                )

                // Adds 32 dp below Save inside the scrolling column, after the navigation bar
                // padding.
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}
