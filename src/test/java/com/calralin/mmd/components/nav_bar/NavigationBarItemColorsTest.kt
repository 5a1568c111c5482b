package com.calralin.mmd.components.nav_bar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationBarItemColorsTest {
    @get:Rule val rule = createComposeRule()

    @Test // icon and label take the selected, unselected or disabled colour (disabled wins); the bar's are onSurface, dimmed when disabled
    fun coloursByState() {
        val distinct = NavigationBarItemColors(Color(1), Color(2), Color(3), Color(4), Color(5), Color(6), Color(7))
        val states = listOf(true to true, false to true, true to false, false to false)
        val d = NavigationBarItemDefaultsMMD
        assertEquals(listOf(1, 4, 6, 6).map(::Color), states.map { (s, e) -> d.iconColor(distinct, s, e) })
        assertEquals(listOf(2, 5, 7, 7).map(::Color), states.map { (s, e) -> d.textColor(distinct, s, e) })
        lateinit var colors: NavigationBarItemColors
        var onSurface = Color.Unspecified
        rule.setContent { colors = d.colors(); onSurface = MaterialTheme.colorScheme.onSurface }
        val dim = onSurface.copy(alpha = 0.75f)
        assertEquals(listOf(onSurface, onSurface, dim, dim), states.map { (s, e) -> d.iconColor(colors, s, e) })
        assertEquals(listOf(onSurface, onSurface, dim, dim), states.map { (s, e) -> d.textColor(colors, s, e) })
    }
}
