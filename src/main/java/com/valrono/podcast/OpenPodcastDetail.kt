/*
 * Click handler that resets the view model's stored podcast details and then opens that podcast's
 * detail screen.
 */
package com.valrono.podcast

import androidx.navigation.NavHostController

import com.valrono.podcast.data.Podcast
import com.valrono.podcast.ui.PodcastViewModel

class OpenPodcastDetail(
    private val viewModel: PodcastViewModel,
    private val navController: NavHostController,
) : (Podcast) -> Unit {
    override fun invoke(podcast: Podcast) {
        // Clear previous podcast details
        viewModel.clearPodcastDetails()
        // A podcast whose id is 42 navigates to the route detail/42.
        navController.navigate("detail/${podcast.id}")
    }
}
