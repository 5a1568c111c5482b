/*
 * Contract for turning millisecond timestamps into locale-aware month-year or date strings, with
 * nullable input and output.
 */
package com.calralin.mmd.components.time

import java.util.Locale

interface DatePickerFormatterMMD {

    fun formatMonthYear(
        monthMillis: Long?,
        locale: Locale
    ): String?

    fun formatDate(
        dateMillis: Long?,
        locale: Locale,
        forContentDescription: Boolean = false
    ): String?
}
