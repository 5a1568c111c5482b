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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import com.calralin.mmd.components.text_field.TextFieldMMD

/**
 * Search field of the top bar. The keyboard's search key hands the typed text to [onSearch]; the
 * clear button ("Clear search") empties the field and calls [onClear]. [focusRequester] is attached
 * to the field so the caller can focus it.
 *
 * When [showFollowToggle] is set (a podcast is current), a heart toggle follows or unfollows it
 * through [onSubscribeClick]; [isPodcastSubscribed] says which of the two it shows.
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
    var query by rememberSaveable { mutableStateOf("") }
    TextFieldMMD(
        value = query,
        onValueChange = { query = it },
        modifier = modifier.focusRequester(focusRequester),
        placeholder = { Text(hint) },
        singleLine = true,
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (showFollowToggle) {
                    IconButton(onClick = onSubscribeClick) {
                        Icon(
                            if (isPodcastSubscribed) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = if (isPodcastSubscribed) "Unfollow" else "Follow"
                        )
                    }
                }
                IconButton(
                    onClick = {
                        query = ""
                        onClear()
                    }
                ) {
                    Icon(Icons.Filled.Close, contentDescription = "Clear search")
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = {
                // A blank query would only clear the results, so it is not sent.
                if (query.isNotBlank()) onSearch(query.trim())
            }
        )
    )
}
