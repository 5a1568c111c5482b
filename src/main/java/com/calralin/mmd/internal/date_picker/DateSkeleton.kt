package com.calralin.mmd.internal.date_picker

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A date format skeleton: the fields a date shows (e.g. "yMMMd"), ordered and punctuated by the
 * locale. DatePickerFormatterMMDImpl compares skeletons by identity: use the shared constants.
 */
class DateSkeleton(val skeleton: String) {
    companion object {
        /** E.g. "January 2025". */
        val YearMonth = DateSkeleton("yMMMM")

        /** E.g. "Jan 5, 2025". */
        val YearAbbrMonthDay = DateSkeleton("yMMMd")

        /** E.g. "Sunday, January 5, 2025". */
        val YearMonthWeekdayDay = DateSkeleton("yMMMMEEEEd")
    }
}

/**
 * Formats [dateMillis] with [locale]'s best pattern for [skeleton], in UTC: date pickers hold dates
 * as UTC midnights.
 */
fun formatDateWithSkeleton(dateMillis: Long, skeleton: DateSkeleton, locale: Locale): String {
    val pattern = DateFormat.getBestDateTimePattern(locale, skeleton.skeleton)
    val format = SimpleDateFormat(pattern, locale)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date(dateMillis))
}
