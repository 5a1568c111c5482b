/*
 * Formats dates by passing a timestamp, a locale and one of three stored skeletons to
 * formatDateWithSkeleton. A null timestamp short-circuits to null before any formatting happens.
 * Equality compares the skeletons by reference.
 */
package com.calralin.mmd.components.time

import com.calralin.mmd.internal.date_picker.DateSkeleton
import com.calralin.mmd.internal.date_picker.formatDateWithSkeleton
import java.util.Locale

internal class DatePickerFormatterMMDImpl(
    val yearSelectionSkeleton: DateSkeleton,
    val selectedDateSkeleton: DateSkeleton,
    val selectedDateDescriptionSkeleton: DateSkeleton
) : DatePickerFormatterMMD {

    /**
     * Uses yearSelectionSkeleton, so month-year headers follow that pattern.
     */
    override fun formatMonthYear(monthMillis: Long?, locale: Locale): String? = monthMillis?.let {
        formatDateWithSkeleton(
            dateMillis = it,
            skeleton = yearSelectionSkeleton,
            locale = locale
        )
    }

    /**
     * The content-description flag picks the description skeleton over the display skeleton, and a
     * null dateMillis yields null.
     */
    override fun formatDate(dateMillis: Long?, locale: Locale, forContentDescription: Boolean) =
        dateMillis?.let {
            formatDateWithSkeleton(
                dateMillis = it,
                skeleton = if (forContentDescription)
                    selectedDateDescriptionSkeleton else
                    selectedDateSkeleton,
                locale = locale
            )
        }

    /**
     * Two formatters are equal only when each skeleton slot holds the very same instance, not
     * merely an equal one.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DatePickerFormatterMMDImpl) return false
        return (yearSelectionSkeleton === other.yearSelectionSkeleton &&
                selectedDateSkeleton === other.selectedDateSkeleton &&
                selectedDateDescriptionSkeleton === other.selectedDateDescriptionSkeleton)
    }

    /**
     * Standard 31-multiplier combination over all three skeletons in declaration order.
     */
    override fun hashCode(): Int {
        var result = yearSelectionSkeleton.hashCode()
        result = 31 * result + selectedDateSkeleton.hashCode()
        result = 31 * result + selectedDateDescriptionSkeleton.hashCode()
        return result
    }
}
