package com.calralin.mmd

import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.calralin.mmd.components.time.DatePickerFormatterMMDImpl
import com.calralin.mmd.components.tooltip.TooltipMMD
import com.calralin.mmd.internal.date_picker.DateSkeleton
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryComponentsTest {
    @get:Rule val compose = createComposeRule()

    // A composed tooltip shows its text.
    @Test fun tooltipShowsText() {
        compose.setContent { TooltipMMD { Text("Pull to refresh") } }
        compose.onNodeWithText("Pull to refresh").assertIsDisplayed()
    }

    // The date picker's formatter writes a date as the locale does.
    @Test fun dateFormatterFormatsInLocale() {
        val f = DatePickerFormatterMMDImpl(DateSkeleton.YearMonth, DateSkeleton.YearAbbrMonthDay, DateSkeleton.YearMonthWeekdayDay)
        val day = LocalDate.of(2025, 1, 5).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        assertEquals("Jan 5, 2025", f.formatDate(day, Locale.US))
        assertEquals("Sonntag, 5. Januar 2025", f.formatDate(day, Locale.GERMANY, forContentDescription = true))
        assertEquals("January 2025", f.formatMonthYear(day, Locale.US))
    }
}
