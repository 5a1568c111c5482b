package com.valrono.podcast

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

/**
 * Draws the drawable resource [id] as an icon, announced as [description].
 */
@Composable
fun MyIcon(id: Int, description: String) {
    Icon(painterResource(id), description)
}
