package com.calralin.mmd.components.text_field

/**
 * Focus wins over emptiness: a focused field is Focused even when empty.
 */
internal enum class InputPhase {
    /**
     * Indicates that the input is currently focused.
     */
    Focused,

    /**
     * Indicates that the input is not focused and empty.
     */
    UnfocusedEmpty,

    /**
     * Indicates that the input is not focused and is not empty.
     */
    UnfocusedNotEmpty
}
