/*
 * PodcastSearchBar wraps TextFieldMMD around a query held in its own saveable state. The caller
 * never sees the text as it is typed, only the trimmed query when the keyboard's search key is
 * pressed, or an onClear call. The trailing row holds an optional follow heart, which shows the
 * caller's isPodcastSubscribed, and a clear button. Focus is driven by the focusRequester passed
 * in, or by one remembered here if none is given.
 */
package com.valrono.podcast

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import com.calralin.mmd.components.text_field.TextFieldMMD

/**
 * Top-bar search field: the search key sends the text to [onSearch], "Clear search" empties it and
 * calls [onClear]; with [showFollowToggle], a heart follows or unfollows the current podcast.
 */
@Composable
fun PodcastSearchBar(
    hint: String,
    onSearch: (String) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    isPodcastSubscribed: Boolean = false,
    focusRequester: FocusRequester = remember { FocusRequester() },
    onSubscribeClick: () -> Unit = {},
    showFollowToggle: Boolean = false
) {
    // rememberSaveable keeps the typed text across configuration changes. No parameter sets it, so
    // only typing and the clear button change it.
    var query by rememberSaveable { mutableStateOf("") }
    // singleLine with ImeAction.Search turns the keyboard's action key into search, and the query
    // is trimmed before sending, so "  news " arrives as "news".
    TextFieldMMD(
        value = query,
        onValueChange = { query = it },
        modifier = modifier.focusRequester(focusRequester),
        placeholder = { Text(hint) },
        singleLine = true,
        trailingIcon = {
            Row {
                // The heart does not flip by itself. It changes only once the caller's
                // isPodcastSubscribed changes after onSubscribeClick.
                if (showFollowToggle) IconButton(onSubscribeClick) {
                    Icon(
                        if (isPodcastSubscribed) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        if (isPodcastSubscribed) "Unfollow" else "Follow"
                    )
                }
                IconButton({
                    // The field is emptied here before onClear runs, so it clears even if the
                    // caller's onClear does nothing.
                    query = ""
                    onClear()
                }) {
                    Icon(Icons.Filled.Close, "Clear search")
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        // A blank query would only clear the results, so it is not sent.
        keyboardActions = KeyboardActions(onSearch = { if (query.isNotBlank()) onSearch(query.trim()) })
    )
}
