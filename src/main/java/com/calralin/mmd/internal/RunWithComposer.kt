package com.calralin.mmd.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [body] with [composer], for the restart functions that get a bare Composer: a composable
 * lambda is at runtime a (Composer, Int) -> Unit; flag 1 forces it to run rather than skip.
 */
internal fun runWithComposer(composer: Composer, body: @Composable () -> Unit) {
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit).invoke(composer, 1)
}
