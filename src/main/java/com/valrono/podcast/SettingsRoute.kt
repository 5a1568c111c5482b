/*
 * Renders the settings screen straight from the view model. Each setting's current value is read
 * from the view model when this composes. That value goes to the screen together with a lambda
 * that forwards the user's change to the matching view-model setter. No setting state is kept
 * here, so every change goes through the view model.
 */
package com.valrono.podcast

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.podcast.ui.SettingsScreen

/** Content of the settings destination, wiring each setting to the view model. */
internal class SettingsRoute(private val viewModel: PodcastViewModel) {
    /**
     * The parameter list matches a navigation destination's animated content lambda, so an
     * instance can be passed where that lambda is expected.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments come in value and callback pairs. External-storage availability is the only
        // value passed without a callback, so from here the screen can show it but not change it.
        SettingsScreen(
            isPictureInPictureEnabled = viewModel.isPictureInPictureEnabled.value,
            onPictureInPictureToggle = { enabled -> viewModel.setPictureInPictureEnabled(enabled) },
            isAutoDownloadEnabled = viewModel.isAutoDownloadEnabled.value,
            onAutoDownloadToggle = { enabled -> viewModel.setAutoDownloadEnabled(enabled) },
            skipSeconds = viewModel.skipSeconds.value,
            onSkipSecondsChange = { seconds -> viewModel.setSkipSeconds(seconds) },
            isKeepScreenOnEnabled = viewModel.isKeepScreenOnEnabled.value,
            onKeepScreenOnToggle = { enabled -> viewModel.setKeepScreenOnEnabled(enabled) },
            removeHorizontalDividers = viewModel.removeHorizontalDividers.value,
            onRemoveHorizontalDividersToggle = { enabled -> viewModel.setRemoveHorizontalDividers(enabled) },
            sleepTimerEnabled = viewModel.sleepTimerEnabled.value,
            onSleepTimerEnabledChange = { enabled -> viewModel.setSleepTimerEnabled(enabled) },
            sleepTimerMinutes = viewModel.sleepTimerMinutes.value,
            onSleepTimerMinutesChange = { mins -> viewModel.setSleepTimerMinutes(mins) },
            downloadLocation = viewModel.downloadLocation.value,
            onDownloadLocationChange = { location -> viewModel.setDownloadLocation(location) },
            isExternalStorageAvailable = viewModel.isExternalStorageAvailable.value,
            playbackSpeed = viewModel.playbackSpeed.value,
            onPlaybackSpeedChange = { speed -> viewModel.setPlaybackSpeed(speed) },
            isAutoPlayNextEpisodeEnabled = viewModel.isAutoPlayNextEpisodeEnabled.value,
            onAutoPlayNextEpisodeToggle = { enabled -> viewModel.setAutoPlayNextEpisodeEnabled(enabled) },
            isWiFiOnlyDownloadsEnabled = viewModel.isWiFiOnlyDownloadsEnabled.value,
            onWiFiOnlyDownloadsToggle = { enabled -> viewModel.setWiFiOnlyDownloadsEnabled(enabled) }
        )
    }
}
