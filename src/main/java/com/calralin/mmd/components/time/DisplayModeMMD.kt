/*
 * Inline wrapper over an Int that distinguishes picker and input modes; toString maps any other
 * value to Unknown.
 */
package com.calralin.mmd.components.time

@JvmInline
value class DisplayModeMMD internal constructor(@Suppress("unused") private val value: Int) {
    override fun toString() =
        when (this) {
            Picker -> "Picker"
            Input -> "Input"
            else -> "Unknown"
        }

    companion object {
        val Picker = DisplayModeMMD(0)
        val Input = DisplayModeMMD(1)
    }
}
