/*
 * Filters for selectable days and years, both defaulting to allowing everything.
 */
package com.calralin.mmd.components.time

interface SelectableDatesMMD {
    fun isSelectableDate(utcTimeMillis: Long): Boolean = true
    fun isSelectableYear(year: Int): Boolean = true
}
