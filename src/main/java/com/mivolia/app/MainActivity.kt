package com.mivolia.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.mivolia.app.data.api.ApiService
import com.mivolia.app.services.KCFirebaseMessagingService
import com.mivolia.app.ui.MivoLiaNavHost
import com.mivolia.app.ui.theme.LocalThemeState
import com.mivolia.app.ui.theme.ThemeManager
import com.mivolia.app.viewmodel.AppViewModel

class MainActivity : ComponentActivity() {

    private val appViewModel: AppViewModel by viewModels {
        viewModelFactory {
            initializer {
                val session = getSharedPreferences(SESSION_PREFS, MODE_PRIVATE)
                // The backend's base URL: a setting that can be changed at run time, else the resource.
                val baseUrl = session.getString(BASE_URL_KEY, null) ?: getString(R.string.api_base_url)
                val api = ApiService.create(baseUrl) { session.getString(AppViewModel.TOKEN_KEY, null) }
                KCFirebaseMessagingService.setApiService(api)
                AppViewModel(api, session)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appViewModel.handleDeepLink(intent?.getStringExtra("nav_destination"))
        setContent {
            val organization by appViewModel.currentOrganization.collectAsState()
            val notice by appViewModel.notice.collectAsState()
            LaunchedEffect(notice) {
                notice?.let {
                    Toast.makeText(this@MainActivity, it, Toast.LENGTH_LONG).show()
                    appViewModel.showNotice(null)
                }
            }
            CompositionLocalProvider(LocalThemeState provides ThemeManager.getThemeForOrganization(organization)) {
                MaterialTheme { MivoLiaNavHost(appViewModel = appViewModel) }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        appViewModel.handleDeepLink(intent.getStringExtra("nav_destination"))
    }

    companion object {
        const val SESSION_PREFS = "session"
        const val BASE_URL_KEY = "api_base_url"
    }
}
