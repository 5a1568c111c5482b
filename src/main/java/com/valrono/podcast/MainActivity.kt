/*
 * Hosts the podcast app's Compose UI and moves state between the Android activity and that UI.
 * MainActivity builds the settings manager and a picture-in-picture flag, then renders ValroNoApp
 * with them. ValroNoApp builds the view model from the database DAOs and turns its state into
 * snackbars, the keep-screen-on window flag and a playing-state callback. It then draws either the
 * picture-in-picture content or the full scaffold, which holds the top bar, the bottom navigation,
 * the NavHost and the full player drawn over it. The activity writes pipState and ValroNoApp reads
 * it; the reverse path is the onIsPlayingChanged callback, which keeps the activity's isPlaying
 * field current for onUserLeaveHint.
 */
package com.valrono.podcast

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Bundle
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import com.calralin.mmd.components.snackbar.SnackbarDurationMMD
import com.calralin.mmd.components.snackbar.SnackbarResultMMD
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.valrono.podcast.data.PodcastDatabase
import com.valrono.podcast.ui.FullPlayerScreen
import com.valrono.podcast.ui.PictureInPictureContent
import com.valrono.podcast.ui.PodcastViewModel
import com.valrono.podcast.ui.PodcastViewModelFactory
import com.valrono.podcast.ui.subscriptions.AddRSSFeedModal
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.divider.HorizontalDividerMMD
import com.calralin.mmd.components.nav_bar.NavigationBarItemMMD
import com.calralin.mmd.components.nav_bar.NavigationBarMMD
import com.calralin.mmd.components.snackbar.SnackbarHostMMD
import com.calralin.mmd.components.snackbar.SnackbarHostStateMMD
import com.calralin.mmd.components.top_app_bar.TopAppBarDefaultsMMD
import com.calralin.mmd.components.top_app_bar.TopAppBarMMD
import kotlinx.coroutines.launch

/**
 * The app's only activity. It owns the settings and the picture-in-picture state that ValroNoApp
 * takes, and enters picture-in-picture when the user leaves the app while an episode plays and
 * that setting is on.
 */
class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent, so ValroNoApp and onUserLeaveHint both see the same
     * instance.
     */
    private lateinit var settingsManager: com.valrono.podcast.data.SettingsManager
    /**
     * The very object handed to ValroNoApp, so each write in onPictureInPictureModeChanged
     * recomposes the app with the other branch.
     */
    private lateinit var pipState: MutableState<Boolean>

    // Mirrors the view model's playing state, reported by ValroNoApp
    private var isPlaying = false

    /** Creates the settings and the picture-in-picture state, then shows ValroNoApp. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsManager = com.valrono.podcast.data.SettingsManager(this)
        // Seeded from the current mode, so an activity recreated while already in
        // picture-in-picture starts with that content instead of waiting for the next mode-change
        // callback.
        pipState = mutableStateOf(isInPictureInPictureMode)
        // Foreground/background changes of this activity drive the tracker's refresh callback.
        lifecycle.addObserver(AppLifecycleTracker)
        // Runs only after both fields are assigned, because ValroNoApp takes them as arguments on
        // its first composition.
        setContent {
            MaterialTheme {
                // The callback's only job is to refresh isPlaying; until the view model's first
                // report arrives the field stays false, so leaving the app then never enters
                // picture-in-picture.
                ValroNoApp(pipState, settingsManager, onIsPlayingChanged = { isPlaying = it })
            }
        }
    }

    /** Leaving the app (Home) while an episode plays shrinks it to picture-in-picture, if enabled. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Both checks are needed: a paused episode or a disabled setting lets the app go to the
        // background normally.
        if (isPlaying && settingsManager.isPictureInPictureEnabled) {
            // A device without picture-in-picture support refuses; the app then just goes to the
            // background.
            runCatching {
                // The window ratio is fixed at 16:9 whatever the artwork shape, and any exception
                // from the call is dropped by runCatching.
                enterPictureInPictureMode(
                    PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build()
                )
            }
        }
    }

    /** Hands picture-in-picture mode changes to ValroNoApp, which swaps its content. */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // ValroNoApp tests this value, together with a current episode, to choose between the
        // small player and the normal UI.
        pipState.value = isInPictureInPictureMode
    }
}

// Navigation items for the bottom navigation bar
val navItems = listOf(
    Screen.Latest,
    Screen.Subscriptions,
    Screen.Search,
    Screen.Downloads,
    Screen.Settings
)

/**
 * Root composable of the app. It gets its shared state from MainActivity: pipStateHolder selects
 * the small player, settingsManager goes into the view model factory, and onIsPlayingChanged
 * receives each distinct playing value. onRefreshCallbackReady, when given, receives the same
 * refresh lambda that AppLifecycleTracker gets. Each LaunchedEffect(Unit) below starts once when
 * ValroNoApp enters composition, runs until it leaves, and collects one stream of view model
 * state, turning it into a snackbar or a callback.
 */
@Composable
fun ValroNoApp(
    pipStateHolder: MutableState<Boolean>,
    settingsManager: com.valrono.podcast.data.SettingsManager,
    onIsPlayingChanged: (Boolean) -> Unit,
    onRefreshCallbackReady: ((() -> Unit) -> Unit)? = null
) {
    // Bound to this composition, so any snackbar or undo launched from it is cancelled when
    // ValroNoApp leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered, so every snackbar in this file, the top bar actions and the nav graph all post
    // to the one host drawn in the Scaffold.
    val snackbarHostState = remember { SnackbarHostStateMMD() }
    
    // The state object itself is kept so that ValroNoTopBarActions can open the modal as well;
    // showAddRSSModal is a delegate over this same state.
    val showAddRSSModalState = remember { mutableStateOf(false) }
    var showAddRSSModal by showAddRSSModalState

    // Create ViewModel
    val context = LocalContext.current.applicationContext as android.app.Application
    // Runs on every recomposition, but the factory below is used only when the owner has no
    // PodcastViewModel yet, so later DAO lookups never reach the view model.
    val database = PodcastDatabase.getDatabase(context)
    val podcastDao = database.podcastDao()
    val playbackPositionDao = database.playbackPositionDao()
    val downloadDao = database.downloadDao()
    // Scoped to the nearest ViewModelStoreOwner (here the activity), so the same view model and
    // its playback state survive recomposition and configuration changes.
    val viewModel: PodcastViewModel = androidx.lifecycle.viewmodel.compose.viewModel(
        factory = PodcastViewModelFactory(context, podcastDao, playbackPositionDao, downloadDao, settingsManager)
    )
    
    // Register refresh callback with the app lifecycle tracker
    LaunchedEffect(Unit) {
        // The result handler is empty, so a refresh started from the lifecycle tracker runs
        // quietly, unlike the Refresh button, which shows its message.
        val refreshCallback: () -> Unit = {
            viewModel.onRefresh {}
        }
        AppLifecycleTracker.setRefreshCallback(refreshCallback)
        // Hand the callback to the caller
        onRefreshCallbackReady?.invoke(refreshCallback)
    }
    
    // Report playing state changes to the caller
    LaunchedEffect(Unit) {
        // snapshotFlow emits the current value first and afterwards only values that differ from
        // the previous one, so the activity gets a callback for each real play/pause change and
        // not for every recomposition.
        snapshotFlow { viewModel.isPlaying.value }
            .collect { playing ->
                onIsPlayingChanged(playing)
            }
    }

    // Manage keep-screen-on flag
    val activity = LocalContext.current as? Activity
    
    // Keyed on both values, so a change to either disposes the old effect, which clears the flag,
    // and then reruns the check.
    DisposableEffect(viewModel.isKeepScreenOnEnabled.value, viewModel.showFullPlayer.value) {
        // Example: keep-screen-on enabled and the full player opened gives true and adds the flag;
        // minimizing the player makes the second value false and the flag is cleared.
        val shouldKeepOn = viewModel.isKeepScreenOnEnabled.value && viewModel.showFullPlayer.value
        if (shouldKeepOn) {
            // If the context is not an Activity, activity is null and the flag is neither set nor
            // cleared.
            activity?.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Also covers ValroNoApp leaving composition, so the flag never outlives this UI.
        onDispose {
            // Clear the flag when the effect is disposed
            activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Navigation state
    val navController = rememberNavController()
    // Read through a delegate, so each back stack change recomposes everything that uses
    // currentDestination; it is null until the NavHost has set its graph.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    // Context actions of the top bar for the current page, shown by the pull tab
    val topBarActions = remember(viewModel, currentDestination) {
        // Rebuilt on each destination change, so the pull-tab menu always acts on the page now
        // shown.
        ValroNoTopBarActions(viewModel, currentDestination, showAddRSSModalState, navController, scope, snackbarHostState)
    }

    // "Fetching latest episodes" snackbar each time a fetch starts
    LaunchedEffect(Unit) {
        // The source lambda is re-read whenever the state it reads changes, and each distinct
        // value goes to the collector, which posts the snackbar through scope.
        snapshotFlow(isFetchingSource(viewModel)).collect(FetchingSnackbarCollector(scope, snackbarHostState))
    }
    // No-internet snackbar with a Downloads action for each playback error
    LaunchedEffect(Unit) {
        // The nav controller is passed in so that the snackbar's Downloads action can navigate
        // from inside the collector.
        snapshotFlow(playbackErrorSource(viewModel)).collect(playbackErrorCollector(snackbarHostState, navController, viewModel))
    }
    
    // Track if we can navigate back
    val canNavigateBack = navController.previousBackStackEntry != null
    
    // FocusRequester for search field
    val focusRequester = remember { FocusRequester() }
    
    // Auto-focus the search field when navigating to Search screen
    LaunchedEffect(currentDestination) {
        // Keyed on the destination, so focus is requested on arriving at Search, and only when
        // search mode is on, the case in which the top bar holds the search field.
        if (currentDestination?.route == "search" && viewModel.isSearchMode.value) {
            // requestFocus throws if the requester is not yet attached to a focusable composable,
            // which can happen before the search bar is first laid out; the failure is ignored.
            runCatching { focusRequester.requestFocus() }
        }
    }

    // Observe undo message and show MMD Snackbar (URL subscribe)
    LaunchedEffect(Unit) {
        // Pairing both values in one snapshot means that a change to either re-emits, and the
        // message is always read alongside the event list from the same moment.
        snapshotFlow { viewModel.feedEvents.value to viewModel.subscriptionMessage.value }
            .collect { pair ->
                val feedEvents = pair.first
                val message = pair.second

                // A null message emits nothing, so clearing the message in the view model shows no
                // snackbar.
                message?.let { msg ->
                    val latest = feedEvents.lastOrNull()
                    // Only the newest event decides: if it is Undoable, the snackbar offers Undo;
                    // any other latest event gets a plain message.
                    if (latest is FeedEvent.Undoable) {
                        // showSnackbar suspends until the snackbar is dismissed or its action is
                        // tapped, so this collector handles the next pair only after the result is
                        // known.
                        snackbarHostState.showSnackbar(
                            message = msg,
                            actionLabel = "Undo",
                            duration = SnackbarDurationMMD.Short
                        ).let { result ->
                            if (result == SnackbarResultMMD.ActionPerformed) {
                                // The same event object the snackbar was built from is passed
                                // back, so the undo restores exactly what that event recorded.
                                viewModel.undoUnsubscribe(latest)
                                // After an undo from a podcast detail page, the user is sent to
                                // Subscriptions above the start destination, so a tab tapped
                                // afterwards leaves it (restoreState would bring the page back).
                                if (navController.currentDestination?.route?.startsWith("detail/") == true) {
                                    // Only a page whose route starts with "detail/" triggers this;
                                    // on other pages the undo leaves navigation alone.
                                    navController.navigate(Screen.Subscriptions.route, ValroNoPopUpToStartOptions(navController))
                                }
                            }
                        }
                    } else {
                        snackbarHostState.showSnackbar(
                            message = msg,
                            duration = SnackbarDurationMMD.Short
                        )
                    }
                }
            }
    }

    // Observe PodcastViewModel errorMessage and show MMD Snackbar
    LaunchedEffect(Unit) {
        // Because snapshotFlow skips equal values, the same error text set twice in a row shows
        // only once unless the view model sets it to null in between.
        snapshotFlow { viewModel.errorMessage.value }
            .collect { error ->
                if (error != null) {
                    // Launched apart from the collector, so collection keeps going while the
                    // snackbar is on screen instead of waiting for it.
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            message = error,
                            duration = SnackbarDurationMMD.Short
                        )
                    }
                }
            }
    }

    // Picture-in-picture mode without a current episode falls through to the normal UI, drawn in
    // the small window.
    if (pipStateHolder.value && viewModel.currentEpisode.value != null) {
        // Render PiP content
        PictureInPictureContent(
            podcast = viewModel.currentPodcastDetails.value?.podcast,
            episode = viewModel.currentEpisode.value,
            isPlaying = viewModel.isPlaying.value,
            onPlayPause = { viewModel.togglePlayPause() },
            artworkUri = viewModel.currentArtworkUri.value
        )
    } else {
        // Render normal UI
        // RSS feed modal
        AddRSSFeedModal(
            showModal = showAddRSSModal,
            onDismiss = { showAddRSSModal = false },
            onSave = { url ->
                viewModel.subscribeToRSSUrl(url) { event ->
                    scope.launch {
                        // Each branch suspends in showSnackbar until the snackbar ends; only after
                        // that does the line below close the modal.
                        when (event) {
                            is FeedEvent.Success -> {
                                snackbarHostState.showSnackbar(
                                    message = "Subscribed to ${event.title}",
                                    duration = SnackbarDurationMMD.Short
                                )
                            }
                            is FeedEvent.Error -> {
                                snackbarHostState.showSnackbar(
                                    message = event.message,
                                    duration = SnackbarDurationMMD.Short
                                )
                            }
                            is FeedEvent.AlreadySubscribed -> {
                                snackbarHostState.showSnackbar(
                                    message = "Already subscribed to ${event.title}",
                                    duration = SnackbarDurationMMD.Short
                                )
                            }
                            is FeedEvent.Undoable -> { /* Not used for RSS adds */ }
                        }
                        // Set inside the launched coroutine, so the modal closes after every
                        // FeedEvent outcome, Undoable included.
                        showAddRSSModal = false
                    }
                }
            },
            isLoading = viewModel.isAddingRSSFeed.value
        )

        // Delete confirmation asked for by an episode row
        viewModel.episodeToDelete.value?.let { episode ->
            AlertDialog(
                onDismissRequest = { viewModel.dismissDeleteDialog() },
                title = { Text("Delete episode?") },
                text = { Text(episode.title) },
                confirmButton = { ButtonMMD(onClick = { viewModel.confirmDelete() }) { Text("Delete") } },
                dismissButton = { OutlinedButtonMMD(onClick = { viewModel.dismissDeleteDialog() }) { Text("Cancel") } }
            )
        }

        // Main content with the full player drawn over it
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The Scaffold sits inside the Box, so the full player drawn after it covers the bars
            // as well as the content.
            Scaffold(
                topBar = {
                    Column {
                        // The title slot picks one of three forms: the search field (Search route
                        // in search mode), a fixed "Subscriptions" title, or the route title from
                        // getAppBarTitle.
                        TopAppBarMMD(
                            title = {
                                if (viewModel.isSearchMode.value && currentDestination?.route == Screen.Search.route) {
                                    // Search mode: show text field
                                    PodcastSearchBar(
                                        hint = "Search podcasts...",
                                        onSearch = { query ->
                                            viewModel.searchPodcasts(query)
                                        },
                                        onClear = {
                                            viewModel.exitSearchMode()
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        isPodcastSubscribed = viewModel.isPodcastSubscribed(viewModel.podcasts.value.find { it.id == viewModel.currentPodcastDetails.value?.podcast?.id }),
                                        focusRequester = focusRequester,
                                        showFollowToggle = viewModel.currentPodcastDetails.value != null,
                                        onSubscribeClick = {
                                            viewModel.toggleSubscription(viewModel.podcasts.value.find { it.id == viewModel.currentPodcastDetails.value?.podcast?.id })
                                        }
                                    )
                                } else if (currentDestination?.route == Screen.Subscriptions.route) {
                                    // Subscriptions list: show centered title
                                    Text(
                                        text = "Subscriptions",
                                        style = MaterialTheme.typography.titleMedium,
                                        textAlign = TextAlign.Center,
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                } else {
                                    // Normal mode: show title based on route
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        modifier = Modifier.fillMaxWidth()
                                    ) {
                                        // weight(1f) makes the text fill the row, so centred text
                                        // stays centred whatever width the navigation icon and
                                        // actions take.
                                        Text(
                                            text = getAppBarTitle(currentDestination?.route, viewModel),
                                            style = MaterialTheme.typography.titleMedium,
                                            textAlign = TextAlign.Center,
                                            modifier = Modifier.weight(1f)
                                        )
                                    }
                                }
                            },
                            navigationIcon = {
                                if (canNavigateBack) {
                                    // Shown only when an entry lies below the current one, so the
                                    // start page never offers a Back button that would do nothing.
                                    IconButton(
                                        onClick = {
                                            navController.popBackStack()
                                        }
                                    ) {
                                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", Modifier.size(50.dp))
                                    }
                                }
                            },
                            actions = {
                                if (currentDestination?.route == Screen.Subscriptions.route) {
                                    // Disabled while isRefreshing is true, so a second tap cannot
                                    // start another refresh over one still running.
                                    IconButton(
                                        onClick = {
                                            // Refresh all podcasts
                                            viewModel.onRefresh { message ->
                                                // Show snackbar with result message
                                                scope.launch {
                                                    // Each refresh result message is shown through the
                                                    // shared host, unlike the quiet refresh registered
                                                    // with the lifecycle tracker.
                                                    snackbarHostState.showSnackbar(
                                                        message = message,
                                                        duration = SnackbarDurationMMD.Short
                                                    )
                                                }
                                            }
                                        },
                                        enabled = !viewModel.isRefreshing.value
                                    ) {
                                        Icon(Icons.Filled.Update, contentDescription = "Refresh", Modifier.width(40.dp))
                                    }

                                    // Only sets the flag; the AddRSSFeedModal drawn above this
                                    // Scaffold reads it and opens.
                                    IconButton(
                                        onClick = {
                                            showAddRSSModal = true
                                        }
                                    ) {
                                        MyIcon(
                                            R.drawable.baseline_playlist_add_24,
                                            "Add RSS Feed"
                                        )
                                    }
                                }

                                val currentRoute = currentDestination?.route
                                if (currentRoute?.startsWith("detail/") == true) {
                                    // Show pull tab on Podcast Detail for context menus
                                    PullDownContextMenu(isOnPodcastDetail = true) { with(topBarActions) { Content() } }
                                } else {
                                    // Show pull tab on all other screens for context menus
                                    PullDownContextMenu { with(topBarActions) { Content() } }
                                }
                            }
                        )
                        // Drawn under the top bar in the same Column, so it is part of the topBar
                        // slot and stays under the bar on every page.
                        HorizontalDividerMMD(thickness = TopAppBarDefaultsMMD.dividerLineHeight)
                    }
                },
                bottomBar = {
                    // Check if current route is podcast detail
                    val currentRoute = currentDestination?.route
                    val isOnPodcastDetail = currentRoute?.startsWith("detail/") == true

                    if (!isOnPodcastDetail) {
                        // Left out on podcast detail pages, so those pages use the whole height
                        // and leave through the Back button.
                        NavigationBarMMD {
                            navItems.forEach { screen ->
                                NavigationBarItemMMD(
                                    selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true,
                                    onClick = {
                                        navController.navigate(screen.route) {
                                            // Pops everything above the start page and saves that
                                            // state, so the stack holds at most the start page
                                            // plus one tab. Example: Latest, then Search, then a
                                            // tap on Downloads gives Latest, Downloads, with
                                            // Search's state saved.
                                            popUpTo(navController.graph.findStartDestination().id) {
                                                saveState = true
                                            }
                                            // Tapping the tab already shown does not push a second
                                            // copy of it.
                                            launchSingleTop = true
                                            // Brings back the state saved by saveState, so a tab
                                            // returns to where the user left it, the detail page
                                            // it was on included.
                                            restoreState = true
                                        }
                                    },
                                    icon = { Icon(screen.icon, contentDescription = screen.title) },
                                    label = { Text(screen.title) }
                                )
                            }
                        }
                    }
                },
                snackbarHost = {
                    Box(
                        Modifier.fillMaxWidth()
                            .background(MaterialTheme.colorScheme.background)
                    ) {
                        // The background behind the host keeps content drawn under the snackbar
                        // from showing through.
                        SnackbarHostMMD(snackbarHostState)
                    }
                }
            ) { innerPadding ->
                NavHost(
                    navController = navController,
                    startDestination = "latest",
                    modifier = Modifier.padding(innerPadding),
                    enterTransition = { EnterTransition.None },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { ExitTransition.None }
                ) {
                    // Adds the page destinations to the graph; the routes compared as strings
                    // throughout this file must match the ones registered there.
                    valroNoNavGraph(
                        viewModel = viewModel,
                        navController = navController,
                        scope = scope,
                        snackbarHostState = snackbarHostState
                    )
                }
            }
            // Drawn after the Scaffold inside the same Box, so the full player lies on top of
            // every page.
            if (viewModel.showFullPlayer.value) {
                // Handle back button to minimize player instead of navigating back
                BackHandler {
                    // This handler exists only while the full player is shown, so Back minimizes
                    // it first; once it is gone, Back goes to the navigation stack again.
                    viewModel.minimizePlayer()
                }
                // Every control is wired straight to the view model, so state changed here, such
                // as speed, sleep timer or keep-screen-on, is the same state the rest of the app
                // reads.
                FullPlayerScreen(
                    episode = viewModel.currentEpisode.value,
                    artworkUri = viewModel.currentArtworkUri.value?.toString(),
                    isPlaying = viewModel.isPlaying.value,
                    isBuffering = viewModel.isBuffering.value,
                    onPlayPause = { viewModel.togglePlayPause() },
                    onSeekForward = { viewModel.seekForward() },
                    onSeekBackward = { viewModel.seekBackward() },
                    onCollapse = { viewModel.minimizePlayer() },
                    currentPosition = viewModel.currentPosition.value,
                    duration = viewModel.duration.value,
                    onSeekTo = { positionMs -> viewModel.seekTo(positionMs) },
                    skipSeconds = viewModel.skipSeconds.value,
                    keepScreenOn = viewModel.isKeepScreenOnEnabled.value,
                    onKeepScreenOnToggle = { enabled -> viewModel.setKeepScreenOnEnabled(enabled) },
                    isSleepTimerActive = viewModel.isSleepTimerActive.value,
                    sleepTimerRemainingSeconds = viewModel.sleepTimerRemainingSeconds.value,
                    onStartSleepTimer = { viewModel.startSleepTimer() },
                    onStopSleepTimer = { viewModel.stopSleepTimer() },
                    onSetSleepTimerMinutes = { minutes -> viewModel.setSleepTimerMinutes(minutes) },
                    playbackSpeed = viewModel.playbackSpeed.value,
                    onPlaybackSpeedCycle = { viewModel.cyclePlaybackSpeed() },
                    onPlaybackSpeedChange = { speed -> viewModel.setPlaybackSpeed(speed) },
                    autoPlayNextEpisodeEnabled = viewModel.isAutoPlayNextEpisodeEnabled.value,
                    onAutoPlayNextEpisodeToggle = { enabled -> viewModel.setAutoPlayNextEpisodeEnabled(enabled) }
                )
            }
        }
    }
}

/**
 * Maps a route to its top bar title. Fixed routes give fixed titles; a route starting with
 * "detail/" gives the title of the podcast whose details are loaded, or an empty string while none
 * are; any other route, null included, gives "ValroNo".
 */
@Composable
fun getAppBarTitle(currentRoute: String?, viewModel: PodcastViewModel): String {
    return when (currentRoute) {
        "latest" -> "Latest"
        "subscriptions" -> "Following"
        "search" -> "Search"
        "downloads" -> "Downloads"
        "settings" -> "Settings"
        else -> {
            if (currentRoute?.startsWith("detail/") == true) {
                // Read from view model state, so the title updates as soon as the details for the
                // detail page finish loading.
                val details = viewModel.currentPodcastDetails.value
                details?.podcast?.title ?: ""
            } else {
                "ValroNo"
            }
        }
    }
}
