package com.calralin.mmd.internal.date_picker

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A date format skeleton: the fields a formatted date shows (for example "yMMMd" for year,
 * abbreviated month and day), without their order or separators. The order and punctuation come
 * from the locale when the date is formatted.
 *
 * A plain class rather than a value class, because DatePickerFormatterMMDImpl compares skeletons by
 * identity; use the shared constants below so equal formatters hold the same instances.
 *
 * @property skeleton the skeleton in ICU / CLDR field letters.
 */
class DateSkeleton(val skeleton: String) {

    override fun toString(): String = "DateSkeleton($skeleton)"

    companion object {
        /** Year and full month name, e.g. "January 2025" in English. */
        val YearMonth = DateSkeleton("yMMMM")

        /** Year, abbreviated month and day, e.g. "Jan 5, 2025" in English. */
        val YearAbbrMonthDay = DateSkeleton("yMMMd")

        /** Year, full month, weekday and day, e.g. "Sunday, January 5, 2025" in English. */
        val YearMonthWeekdayDay = DateSkeleton("yMMMMEEEEd")
    }
}

/**
 * Formats [dateMillis] with the locale's best pattern for [skeleton].
 *
 * Date pickers hold dates as UTC midnight millis, so the date is formatted in UTC; formatting in
 * the device time zone would show the previous day west of Greenwich.
 *
 * @param dateMillis the date as UTC milliseconds since the epoch.
 * @param skeleton the fields to show.
 * @param locale the locale that orders and spells the fields.
 * @return the formatted date, e.g. "Jan 5, 2025" for [DateSkeleton.YearAbbrMonthDay] in English.
 */
fun formatDateWithSkeleton(dateMillis: Long, skeleton: DateSkeleton, locale: Locale): String {
    val pattern = DateFormat.getBestDateTimePattern(locale, skeleton.skeleton)
    val format = SimpleDateFormat(pattern, locale)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date(dateMillis))
}
