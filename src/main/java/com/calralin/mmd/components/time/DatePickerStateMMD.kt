/*
 * Mutable picker state: selection, shown month, year bounds, display mode and selectability rules.
 */
package com.calralin.mmd.components.time

interface DatePickerStateMMD {
    var selectedDateMillis: Long?
    var displayedMonthMillis: Long
    val yearRange: IntRange

    var displayMode: DisplayModeMMD

    val selectableDates: SelectableDatesMMD
}
