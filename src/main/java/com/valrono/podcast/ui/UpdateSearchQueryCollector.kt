/*
 * Writes search results from a flow into the view model's state. A success replaces the search
 * results, and a failure sets the error message and keeps the old results. Both paths clear the
 * loading flag.
 */
package com.valrono.podcast.ui

import com.valrono.podcast.data.Podcast

import kotlinx.coroutines.flow.FlowCollector

internal class UpdateSearchQueryCollector(
    private val model: PodcastViewModel
) : FlowCollector<Result<List<Podcast>>> {
    override suspend fun emit(value: Result<List<Podcast>>) {
        value.onSuccess { podcasts ->
            model._searchResults.value = podcasts
            model._isLoading.value = false
        }.onFailure { exception ->
            model._errorMessage.value = exception.message
            model._isLoading.value = false
        }
    }
}
