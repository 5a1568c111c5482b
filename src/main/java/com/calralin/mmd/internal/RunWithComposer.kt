package com.calralin.mmd.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [body] in the composition that [composer] belongs to, for the restart functions that the
 * library's restart classes call with a bare Composer.
 *
 * A composable lambda is at runtime a Function2<Composer, Int, Unit>, so it can be invoked with
 * the Composer directly. Flag 1 forces the body to run rather than skip.
 */
internal fun runWithComposer(composer: Composer, body: @Composable () -> Unit) {
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit).invoke(composer, 1)
}
