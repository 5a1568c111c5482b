/*
 * Binds a PodcastViewModel receiver as a one-argument function reference to its isSubscribed
 * check, usable as a String lambda.
 */
package com.valrono.podcast

import kotlin.jvm.internal.FunctionReferenceImpl

import com.valrono.podcast.ui.PodcastViewModel

class IsSubscribed(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PodcastViewModel::class.java,
    "isSubscribed",
    "isSubscribed(Ljava/lang/String;)Z",
    0
), Function1<String, Any?> {
    override fun invoke(podcastId: String): Boolean {
        // The receiver is cast on every call, so a receiver other than PodcastViewModel throws
        // ClassCastException here.
        return (this.receiver as PodcastViewModel).isSubscribed(podcastId)
    }
}
