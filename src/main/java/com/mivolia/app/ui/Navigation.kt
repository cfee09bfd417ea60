/*
 * Drives the app's screen flow: one NavHost picks its start route from the view model's login and
 * terms flags, then runs onboarding (Welcome, Login, church search or code entry, account
 * creation, EULA), which ends by replacing itself with the Main route. After login, screen changes
 * no longer go through routes. MainScreen swaps tab content by the view model's selected tab and
 * overlays sheets that are each shown while a view-model flag is set. Every callback either
 * navigates or calls back into the same AppViewModel, so that object is the single source of state
 * shared by all screens here.
 */
package com.mivolia.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.mivolia.app.ui.components.BottomTabBar
import com.mivolia.app.ui.components.CreateSheet
import com.mivolia.app.ui.components.TopNavigationBar
import com.mivolia.app.ui.screens.bible.BibleScreen
import com.mivolia.app.ui.screens.calendar.CalendarScreen
import com.mivolia.app.ui.screens.home.HomeScreen
import com.mivolia.app.ui.screens.home.ReportSheet
import com.mivolia.app.ui.screens.messages.MessagesScreen
import com.mivolia.app.ui.screens.notifications.NotificationsSheet
import com.mivolia.app.ui.screens.onboarding.ChurchSearchScreen
import com.mivolia.app.ui.screens.onboarding.CodeEntryScreen
import com.mivolia.app.ui.screens.onboarding.CreateAccountScreen
import com.mivolia.app.ui.screens.onboarding.EULAScreen
import com.mivolia.app.ui.screens.onboarding.LoginScreen
import com.mivolia.app.ui.screens.onboarding.WelcomeScreen
import com.mivolia.app.ui.screens.profile.ProfileScreen
import com.mivolia.app.ui.screens.search.SearchScreen
import com.mivolia.app.ui.screens.tasks.TasksScreen
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

@Composable
fun MivoLiaNavHost(
    appViewModel: AppViewModel,
    navController: NavHostController = rememberNavController()
) {
    // collectAsState re-runs this composable whenever the flag changes, which both re-evaluates
    // startDest and restarts the LaunchedEffect below.
    val isLoggedIn by appViewModel.isLoggedIn.collectAsState()
    val needsTermsAcceptance by appViewModel.needsTermsAcceptance.collectAsState()

    // Login is checked first, so a logged-out user lands on Welcome even if needsTermsAcceptance
    // is true; isLoggedIn=true with needsTermsAcceptance=true gives EULA, and both settled gives
    // Main.
    val startDest = when {
        !isLoggedIn -> Screen.Welcome.route
        needsTermsAcceptance -> Screen.EULA.route
        else -> Screen.Main.route
    }

    // Logging out (or a rejected token) clears isLoggedIn; the open back stack is replaced by
    // Welcome, since the start destination alone does not move it.
    LaunchedEffect(isLoggedIn) {
        // The effect also runs on first composition; the route check stops a logged-out launch,
        // already at Welcome, from navigating to Welcome again.
        if (!isLoggedIn && navController.currentDestination?.route != Screen.Welcome.route) {
            // Popping up to the graph id inclusively empties the whole back stack, so Back from
            // Welcome cannot return to Main.
            navController.navigate(Screen.Welcome.route) { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }

    NavHost(navController = navController, startDestination = startDest) {

        // Onboarding flow
        composable(Screen.Welcome.route) {
            // Welcome is the root of onboarding; Login and ChurchSearch are pushed above it, which
            // is why their onBack just pops.
            WelcomeScreen(
                appViewModel = appViewModel,
                onLoginClick = { navController.navigate(Screen.Login.route) },
                onCreateAccountClick = { navController.navigate(Screen.ChurchSearch.route) }
            )
        }
        composable(Screen.Login.route) {
            // On success, popping up to Welcome inclusively removes Welcome and Login, leaving
            // Main alone on the stack so Back exits the app.
            LoginScreen(
                appViewModel = appViewModel,
                onLoginSuccess = { navController.navigate(Screen.Main.route) { popUpTo(Screen.Welcome.route) { inclusive = true } } },
                onBack = { navController.popBackStack() }
            )
        }
        composable(Screen.ChurchSearch.route) {
            // The chosen organization is stored in the view model and also encoded into the
            // CreateAccount route, so the account screen can read it from either place.
            ChurchSearchScreen(
                appViewModel = appViewModel,
                onOrgSelected = { org ->
                    appViewModel.setSelectedOrganization(org)
                    navController.navigate(Screen.CreateAccount.createRoute(org.id, org.name))
                },
                onCodeEntry = { navController.navigate(Screen.CodeEntry.route) },
                onBack = { navController.popBackStack() }
            )
        }
        composable(Screen.CodeEntry.route) {
            // A validated code converges on the same CreateAccount route as a search pick, with
            // the same view-model update.
            CodeEntryScreen(
                appViewModel = appViewModel,
                onCodeValidated = { org ->
                    appViewModel.setSelectedOrganization(org)
                    navController.navigate(Screen.CreateAccount.createRoute(org.id, org.name))
                },
                onBack = { navController.popBackStack() }
            )
        }
        composable(Screen.CreateAccount.route) { backStack ->
            // "none" is the placeholder for a missing organization
            val orgId = backStack.arguments?.getString("orgId")?.takeIf { it != "none" }
            // A missing argument and the "none" placeholder both become null, so
            // CreateAccountScreen sees no prefill in either case.
            val orgName = backStack.arguments?.getString("orgName")?.takeIf { it != "none" }
            // The inclusive pop to Welcome clears the whole stack built by onboarding, e.g.
            // Welcome, ChurchSearch, CodeEntry, CreateAccount, before Main is shown.
            CreateAccountScreen(
                appViewModel = appViewModel,
                prefilledOrgId = orgId,
                prefilledOrgName = orgName,
                onSuccess = { navController.navigate(Screen.Main.route) { popUpTo(Screen.Welcome.route) { inclusive = true } } },
                onBack = { navController.popBackStack() }
            )
        }
        composable(Screen.EULA.route) {
            // Acceptance pops EULA itself, so Main becomes the only entry whether EULA was the
            // start destination or reached later.
            EULAScreen(
                appViewModel = appViewModel,
                onAccepted = { navController.navigate(Screen.Main.route) { popUpTo(Screen.EULA.route) { inclusive = true } } }
            )
        }

        // Main app
        composable(Screen.Main.route) {
            // Main has no nested routes; tab switching and overlays are all driven by view-model
            // state inside MainScreen.
            MainScreen(appViewModel = appViewModel)
        }
    }
}

@Composable
fun MainScreen(appViewModel: AppViewModel) {
    // BottomTabBar writes through selectTab and the content below reads this same flow, so bar and
    // content cannot disagree.
    val selectedTab by appViewModel.selectedTab.collectAsState()
    val showMessages by appViewModel.showMessagesSheet.collectAsState()
    val showNotifications by appViewModel.showNotificationsSheet.collectAsState()
    // A null value means no report sheet; a non-null value is destructured into content and user
    // ids further down.
    val showReportSheet by appViewModel.showReportSheet.collectAsState()
    val theme = AppTheme.current

    Scaffold(
        topBar = { TopNavigationBar(appViewModel = appViewModel) },
        bottomBar = {
            BottomTabBar(
                appViewModel = appViewModel,
                selectedTab = selectedTab,
                onTabSelected = { appViewModel.selectTab(it) }
            )
        },
        containerColor = theme.primaryBackground
    ) { paddingValues ->
        when (selectedTab) {
            // Each tab receives the Scaffold padding so its content sits between the top and
            // bottom bars.
            AppViewModel.Tab.HOME -> HomeScreen(appViewModel = appViewModel, modifier = Modifier.padding(paddingValues))
            AppViewModel.Tab.CALENDAR -> CalendarScreen(appViewModel = appViewModel, modifier = Modifier.padding(paddingValues))
            AppViewModel.Tab.TASKS -> TasksScreen(appViewModel = appViewModel, modifier = Modifier.padding(paddingValues))
            AppViewModel.Tab.SEARCH -> SearchScreen(appViewModel = appViewModel, modifier = Modifier.padding(paddingValues))
            AppViewModel.Tab.PROFILE -> ProfileScreen(appViewModel = appViewModel, modifier = Modifier.padding(paddingValues))
            AppViewModel.Tab.BIBLE -> BibleScreen(appViewModel = appViewModel, modifier = Modifier.padding(paddingValues))
            else -> {}
        }
    }

    // Bottom sheet overlays
    if (showMessages) {
        // Sheets are composed after the Scaffold so they draw over it; onDismiss clears the flag,
        // which removes the sheet on the next recomposition.
        MessagesScreen(appViewModel = appViewModel, onDismiss = { appViewModel.showMessages(false) })
    }
    if (showNotifications) {
        NotificationsSheet(appViewModel = appViewModel, onDismiss = { appViewModel.showNotifications(false) })
    }
    showReportSheet?.let { (contentId, userId) ->
        ReportSheet(appViewModel = appViewModel, contentId = contentId, reportedUserId = userId, onDismiss = { appViewModel.dismissReportSheet() })
    }
    if (appViewModel.showCreate) {
        // CreateSheet gets no dismiss callback here, so closing it is left to CreateSheet and the
        // view model.
        CreateSheet(appViewModel = appViewModel)
    }
}
