package com.calralin.mmd.components.bottom_sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Size of the default drag handle bar. */
private val DragHandleWidth = 32.dp
private val DragHandleHeight = 4.dp

/** Height of the line along the sheet's top edge. */
private val SheetTopDividerHeight = 2.dp

/**
 * Calralin MMD Design System modal bottom sheet: a sheet that slides up from the bottom of its own
 * window over the screen, and closes on a tap on the scrim around it, on Back, or when dragged
 * down.
 *
 * On each of those it hides the sheet first and then calls [onDismissRequest]; the caller then
 * stops composing the sheet. A caller that simply stops composing it closes it at once.
 *
 * @param onDismissRequest called after the sheet has been hidden by the user.
 * @param modifier modifier applied to the sheet.
 * @param sheetState the sheet's position and animations.
 * @param tonalElevation tonal elevation of the sheet's surface.
 * @param shape shape of the sheet.
 * @param containerColor background of the sheet.
 * @param contentColor preferred colour of the content inside the sheet.
 * @param scrimColor colour laid over the screen outside the sheet.
 * @param dragHandle shown at the top of the sheet; tapping it toggles between expanded and
 *   partially expanded. Null for none.
 * @param contentWindowInsets insets the sheet pads its content by.
 * @param properties window properties of the sheet.
 * @param content the sheet's content, in a column.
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
        // DragHandle pads inside the size it is given, so the size includes both paddings.
        BottomSheetDefaultsMMD.DragHandle(
            Modifier.size(
                width = DragHandleWidth,
                height = DragHandleHeight + DragHandleTopPadding + DragHandleBottomPadding,
            )
        )
    },
    contentWindowInsets: @Composable () -> WindowInsets = {
        ModalBottomSheetMMDInsets.windowInsets
    },
    properties: ModalBottomSheetPropertiesMMD = ModalBottomSheetPropertiesMMD(),
    content: @Composable ColumnScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)

    // Each way of closing hides the sheet first and reports the dismissal only if it ended
    // hidden; a drag interrupting the hide leaves the sheet open.
    val hideThenDismiss: () -> Unit = {
        if (sheetState.confirmValueChange(SheetValueMMD.Hidden)) {
            scope.launch { ModalBottomSheetMMDHide(sheetState) }.invokeOnCompletion {
                if (!sheetState.isVisible) currentOnDismissRequest()
            }
        }
    }
    val dismissOnBack: () -> Unit = {
        if (sheetState.confirmValueChange(SheetValueMMD.Hidden)) {
            scope.launch { modalBottomSheetMMDPerformDismiss(sheetState) }.invokeOnCompletion {
                if (!sheetState.isVisible) currentOnDismissRequest()
            }
        }
    }
    val settleToDismiss: (Float) -> Unit = { velocity ->
        scope.launch { ModalBottomSheetMMDSettleToDismiss(sheetState, velocity) }
            .invokeOnCompletion { if (!sheetState.isVisible) currentOnDismissRequest() }
    }

    Dialog(
        // The dialog only asks to close on Back: outside clicks are off, as the window covers
        // the whole screen and the scrim handles taps itself.
        onDismissRequest = dismissOnBack,
        properties = DialogProperties(
            dismissOnBackPress = properties.shouldDismissOnBackPress,
            dismissOnClickOutside = false,
            securePolicy = properties.securePolicy,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // The window's own dim is switched off so that the scrim below is the only one, drawn in
        // scrimColor (transparent by default).
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        SideEffect { window?.setDimAmount(0f) }

        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(scrimColor)
                    .pointerInput(sheetState) { detectTapGestures { hideThenDismiss() } },
            )
            // Taps that miss the sheet fall through this box, which has no input of its own, to
            // the scrim.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .onSizeChanged { sheetState.updateContainerHeight(it.height.toFloat()) },
            ) {
                ModalBottomSheetContent(
                    scope = this,
                    coroutineScope = scope,
                    onDismissRequest = hideThenDismiss,
                    onValueChange = settleToDismiss,
                    modifier = modifier,
                    sheetState = sheetState,
                    tonalElevation = tonalElevation,
                    shape = shape,
                    containerColor = containerColor,
                    contentColor = contentColor,
                    elevation = BottomSheetDefaults.Elevation,
                    dragHandle = dragHandle,
                    contentWindowInsets = contentWindowInsets,
                    content = content,
                )
            }
        }
    }

    // Opens the sheet once it has been measured (SheetStateMMD waits for that).
    LaunchedEffect(sheetState) {
        if (sheetState.skipPartiallyExpanded) {
            sheetState.expand()
        } else {
            ModalBottomSheetMMDPartialExpand(sheetState)
        }
    }
}

/**
 * The sheet itself, aligned to the bottom of [scope] and moved down by [sheetState]'s offset:
 * a surface holding the drag handle and [content], which follows vertical drags.
 *
 * @param scope the box the sheet is aligned in.
 * @param coroutineScope runs the drag handle's expand / partial expand.
 * @param onDismissRequest hides the sheet and reports the dismissal; the accessibility dismiss
 *   action of the drag handle calls it.
 * @param onValueChange called with the fling velocity when a drag ends, to settle the sheet.
 * @param elevation shadow elevation of the sheet.
 */
@Composable
internal fun ModalBottomSheetContent(
    scope: BoxScope,
    coroutineScope: CoroutineScope,
    onDismissRequest: () -> Unit,
    onValueChange: (Float) -> Unit,
    modifier: Modifier,
    sheetState: SheetStateMMD,
    tonalElevation: Dp,
    shape: Shape,
    containerColor: Color,
    contentColor: Color,
    elevation: Dp,
    dragHandle: (@Composable () -> Unit)?,
    contentWindowInsets: @Composable () -> WindowInsets = {
        ModalBottomSheetContentInsets.windowInsets
    },
    content: @Composable ColumnScope.() -> Unit,
) {
    val alignedModifier = with(scope) { modifier.align(Alignment.BottomCenter) }
    Surface(
        modifier = alignedModifier
            .widthIn(max = BottomSheetDefaultsMMD.SheetMaxWidth)
            .fillMaxWidth()
            .onSizeChanged { sheetState.updateSheetHeight(it.height.toFloat()) }
            // Until the first measurement the offset is unknown, so the sheet stays invisible
            // rather than flash at its expanded position.
            .graphicsLayer { alpha = if (sheetState.offset.isNaN()) 0f else 1f }
            .offset {
                val offset = sheetState.offset
                IntOffset(0, if (offset.isNaN()) 0 else offset.roundToInt())
            }
            .draggable(
                state = sheetState.draggableState,
                orientation = Orientation.Vertical,
                onDragStopped = { velocity -> onValueChange(velocity) },
            ),
        shape = shape,
        color = containerColor,
        contentColor = contentColor,
        tonalElevation = tonalElevation,
        shadowElevation = elevation,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(contentWindowInsets()),
        ) {
            // With the default transparent scrim, this line is what sets the sheet off from the
            // screen under it.
            HorizontalDivider(thickness = SheetTopDividerHeight, color = contentColor)
            if (dragHandle != null) {
                val expanded = sheetState.currentValue == SheetValueMMD.Expanded
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable(onClickLabel = if (expanded) "Collapse" else "Expand") {
                            coroutineScope.launch {
                                if (expanded && sheetState.hasPartiallyExpandedState) {
                                    ModalBottomSheetContentPartialExpand(sheetState)
                                } else {
                                    ModalBottomSheetContentExpand(sheetState)
                                }
                            }
                        }
                        .semantics {
                            dismiss(label = "Dismiss") {
                                onDismissRequest()
                                true
                            }
                        },
                ) {
                    dragHandle()
                }
            }
            content()
        }
    }
}
