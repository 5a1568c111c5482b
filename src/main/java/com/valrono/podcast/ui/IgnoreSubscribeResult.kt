/*
 * A result callback that discards every subscribe outcome, success or failure.
 */
package com.valrono.podcast.ui

internal object IgnoreSubscribeResult : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) { }
}
