package com.mivolia.app

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mivolia.app.data.api.ApiService
import com.mivolia.app.data.api.LoginRequest
import com.mivolia.app.viewmodel.AppViewModel
import com.mivolia.stubs.StubServer
import kotlinx.coroutines.runBlocking

/**
 * Starts a fresh stand-in backend on a free loopback port, points the app's base-URL setting at it
 * and, given an account, signs in as the app stores a session. Then [launch] starts MainActivity.
 */
class StandIn(email: String? = null, password: String? = null) {
    val server = StubServer().start()
    val api = ApiService.create(server.baseUrl) { token }
    var token: String? = null
    private val session = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences(MainActivity.SESSION_PREFS, Context.MODE_PRIVATE)

    init {
        // clear() drops any token from an earlier test, so a StandIn without an account starts
        // signed out. commit() writes synchronously, so MainActivity sees both values when it
        // starts.
        session.edit().clear().putString(MainActivity.BASE_URL_KEY, server.baseUrl).commit()
        if (email != null && password != null) {
            token = runBlocking { api.login(LoginRequest(email, password)) }.token
            session.edit().putString(AppViewModel.TOKEN_KEY, token).commit()
        }
    }

    /**
     * The caller must close the scenario, which the tests do with use.
     */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
}

/** The activity's own view model. */
fun ActivityScenario<MainActivity>.viewModel(): AppViewModel {
    lateinit var vm: AppViewModel
    // onActivity runs on the main thread and returns once the block is done, so vm is set before
    // return. The provider scoped to the activity returns the instance the activity itself uses.
    onActivity { vm = ViewModelProvider(it)[AppViewModel::class.java] }
    return vm
}

/** Waits until [text] shows (the app's calls to the stand-in run on other threads). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

const val ADMIN = "admin@grace.example"
const val MEMBER = "member@grace.example"
