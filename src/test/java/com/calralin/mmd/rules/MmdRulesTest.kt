package com.calralin.mmd.rules

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import com.calralin.mmd.components.snackbar.SnackbarResultMMD
import com.calralin.mmd.components.tooltip.CaretDirection
import com.calralin.mmd.components.tooltip.PlainTooltipPositionProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.*
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class MmdRulesTest {
    @Test // centred above the anchor when the popup fits there (caret down), else below it (caret up)
    fun tooltipAboveOrBelow() {
        val carets = mutableListOf<CaretDirection>()
        val provider = PlainTooltipPositionProvider(8) { carets += it }
        fun at(top: Int) = provider.calculatePosition(IntRect(480, top, 520, top + 40), IntSize(1000, 2000), LayoutDirection.Ltr, IntSize(100, 50))
        assertEquals(listOf(IntOffset(450, 68), IntOffset(450, 1842), IntOffset(450, 0)), listOf(at(20), at(1900), at(58)))
        assertEquals(listOf(CaretDirection.Up, CaretDirection.Down, CaretDirection.Down), carets)
    }

    @Test // the action gives ActionPerformed, dismiss Dismissed; a second snackbar waits; cancelling removes it
    fun snackbarResults() = runTest {
        val host = SnackbarHostStateMMD()
        val first = async { host.showSnackbar("a", "Undo") }
        runCurrent()
        val second = async { host.showSnackbar("b") }
        runCurrent()
        val shown = host.currentSnackbarData!!
        assertEquals("a", shown.visuals.message)
        shown.performAction()
        shown.dismiss()
        assertEquals(SnackbarResultMMD.ActionPerformed, first.await())
        runCurrent()
        assertEquals("b", host.currentSnackbarData!!.visuals.message)
        host.currentSnackbarData!!.dismiss()
        assertEquals(SnackbarResultMMD.Dismissed, second.await())
        val third = launch { host.showSnackbar("c") }
        runCurrent()
        third.cancel()
        runCurrent()
        assertNull(host.currentSnackbarData)
    }
}
