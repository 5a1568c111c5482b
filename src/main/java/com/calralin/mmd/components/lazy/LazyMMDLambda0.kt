/*
 * Holds the arguments of one call and exposes them as a (Composer, Int) -> Unit function object,
 * so the call can be passed wherever such a function is expected.
 */
package com.calralin.mmd.components.lazy

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

class LazyMMDLambda0(
    private val modifier: Modifier,
    private val coroutineScope: CoroutineScope,
    private val info: LazyListLayoutInfo,
    private val state: LazyListState,
    private val onScrollTo: (Int) -> Unit,
    private val dirty1: Int,
    private val dirty: Int,
) : (Composer, Int) -> Unit {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Passes every captured value unchanged and in constructor order, followed by the composer
        // and changed values, to lazyMMDLambda0.
        lazyMMDLambda0(modifier, coroutineScope, info, state, onScrollTo, dirty1, dirty, composer, changed)
    }
}
