/*
 * Lists where a tooltip caret points: Up, Down, or Auto.
 */
package com.calralin.mmd.components.tooltip

enum class CaretDirection {
    Up, Down,
    Auto
}
