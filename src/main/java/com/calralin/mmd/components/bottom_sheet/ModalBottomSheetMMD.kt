/*
 * Shows a modal bottom sheet in a full-screen dialog window, with a tap-taking scrim under a sheet
 * that SheetStateMMD moves by an offset, a share of the sheet's height. Each close path goes
 * through closeBy, which runs the move and reports onDismissRequest only if the sheet ended
 * hidden: Back through the dialog, a scrim tap, the handle's dismiss action and the end of a drag.
 * ModalBottomSheetContent reports the sheet's height, the outer box reports the container's, and
 * the state's animations wait until both are measured.
 */
package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.*
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Calralin MMD Design System modal bottom sheet: slides up in its own window and closes on a scrim
 * tap, on Back or when dragged down, hiding first and then calling [onDismissRequest].
 */
@Composable
fun ModalBottomSheetMMD(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetStateMMD = rememberModalBottomSheetStateMMD(),
    tonalElevation: Dp = 0.dp,
    shape: Shape = BottomSheetDefaultsMMD.ExpandedShape,
    containerColor: Color = BottomSheetDefaultsMMD.ContainerColor,
    contentColor: Color = contentColorFor(containerColor),
    scrimColor: Color = BottomSheetDefaultsMMD.ScrimColor,
    dragHandle: (@Composable () -> Unit)? = {
        // DragHandle pads inside the size it is given.
        BottomSheetDefaultsMMD.DragHandle(
            Modifier.size(32.dp, 4.dp + DragHandleTopPadding + DragHandleBottomPadding)
        )
    },
    contentWindowInsets: @Composable () -> WindowInsets =
        { ModalBottomSheetMMDInsets.windowInsets },
    properties: ModalBottomSheetPropertiesMMD = ModalBottomSheetPropertiesMMD(),
    content: @Composable ColumnScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The close lambdas live in the dialog and in gesture detectors that outlive one composition,
    // so they read the latest onDismissRequest through this state.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    // Reports the dismissal only if the sheet ended hidden (a drag may interrupt a hide).
    val closeBy: (suspend () -> Unit) -> Unit = { move ->
        scope.launch { move() }.invokeOnCompletion {
            // This also runs when the move is cancelled, as when a drag stops a hide through the
            // state's mutex: a hide that reaches offset 1 makes isVisible false and reports, one
            // stopped at 0.6 reports nothing.
            if (!sheetState.isVisible) currentOnDismissRequest()
        }
    }
    // With outside clicks turned off, the dialog's own dismiss request comes only from Back, and
    // it waits on closeBy like the other close paths.
    Dialog(
        onDismissRequest = { closeBy { modalBottomSheetMMDPerformDismiss(sheetState) } },
        properties = DialogProperties(
            dismissOnBackPress = properties.shouldDismissOnBackPress,
            dismissOnClickOutside = false, // the window is full screen; the scrim takes taps
            securePolicy = properties.securePolicy,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // No window dim: the scrim below is the only one.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        // SideEffect runs after every successful composition, so the dim stays 0; without a
        // DialogWindowProvider parent, window is null and nothing is set.
        SideEffect { window?.setDimAmount(0f) }
        Box(
            Modifier
                .fillMaxSize()
                .background(scrimColor)
                .pointerInput(sheetState) {
                    detectTapGestures { closeBy { modalBottomSheetMMDHide(sheetState) } }
                },
        )
        // Taps that miss the sheet fall through this box to the scrim.
        Box(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .onSizeChanged { sheetState.containerHeight = it.height.toFloat() },
        ) {
            // Arguments go by position and must follow ModalBottomSheetContent's parameter order.
            // The insets lambda is passed explicitly, so that function's own default is not used.
            // Both callbacks go through closeBy, so only a move that ends at offset 1 reports a
            // dismissal.
            ModalBottomSheetContent(
                this, scope, { closeBy { modalBottomSheetMMDHide(sheetState) } },
                { closeBy { modalBottomSheetMMDSettleToDismiss(sheetState, it) } },
                modifier, sheetState, tonalElevation, shape, containerColor, contentColor,
                BottomSheetDefaults.Elevation, dragHandle, contentWindowInsets, content,
            )
        }
    }
    // Keyed on sheetState, this runs when the sheet enters composition and again only for a
    // different state object; a new SheetStateMMD starts at offset 1, off screen.
    LaunchedEffect(sheetState) { modalBottomSheetMMDPartialExpand(sheetState) }
}

/**
 * The sheet at the bottom of [scope], pushed down by [sheetState]; a drag's end calls
 * [onDragStopped] with its velocity.
 */
@Composable
internal fun ModalBottomSheetContent(
    scope: BoxScope,
    coroutineScope: CoroutineScope,
    onDismissRequest: () -> Unit,
    onDragStopped: (Float) -> Unit,
    modifier: Modifier,
    sheetState: SheetStateMMD,
    tonalElevation: Dp,
    shape: Shape,
    containerColor: Color,
    contentColor: Color,
    elevation: Dp,
    dragHandle: (@Composable () -> Unit)?,
    contentWindowInsets: @Composable () -> WindowInsets =
        { ModalBottomSheetContentInsets.windowInsets },
    content: @Composable ColumnScope.() -> Unit,
) {
    // Each pixel delta goes to dragBy as a share of the sheet's height: dragging 200 px down on an
    // 800 px sheet adds 0.25 to offset.
    val dragState = remember(sheetState) { DraggableState(sheetState::dragBy) }
    // Order matters: onSizeChanged sees the untranslated height, graphicsLayer then moves the
    // drawn sheet down by offset times height (0.5 × 800 px = 400 px), and draggable, coming after
    // it, moves with the sheet. Starting a drag stops a running animation.
    Surface(
        modifier = with(scope) { modifier.align(Alignment.BottomCenter) }
            .widthIn(max = BottomSheetDefaultsMMD.SheetMaxWidth)
            .fillMaxWidth()
            .onSizeChanged { sheetState.sheetHeight = it.height.toFloat() }
            .graphicsLayer { translationY = sheetState.offset * size.height }
            .draggable(
                dragState,
                Orientation.Vertical,
                onDragStarted = { sheetState.stop() },
                onDragStopped = { onDragStopped(it) },
            ),
        shape = shape,
        color = containerColor,
        contentColor = contentColor,
        tonalElevation = tonalElevation,
        shadowElevation = elevation,
    ) {
        Column(Modifier.fillMaxWidth().windowInsetsPadding(contentWindowInsets())) {
            // Sets the sheet off from the screen under the transparent scrim.
            HorizontalDivider(thickness = 2.dp, color = contentColor)
            if (dragHandle != null) {
                Box(
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable {
                            coroutineScope.launch {
                                // Only an offset of exactly 0 counts as expanded, so a sheet
                                // between positions expands. A partial position needs the sheet
                                // taller than half the container: 1000 px in 1600 px gives
                                // partialOffset 1 − 800/1000 = 0.2, while 700 px gives 0.
                                val expanded = sheetState.offset == 0f
                                if (expanded && sheetState.hasPartiallyExpandedState) {
                                    modalBottomSheetContentPartialExpand(sheetState)
                                } else {
                                    modalBottomSheetContentExpand(sheetState)
                                }
                            }
                        }
                        .semantics { dismiss { onDismissRequest(); true } },
                ) { dragHandle() }
            }
            content()
        }
    }
}
