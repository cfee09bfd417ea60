package com.mivolia.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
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
import com.mivolia.app.services.BeaconService
import com.mivolia.app.services.KCFirebaseMessagingService
import com.mivolia.app.services.LocationService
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
                // The application context: the view model outlives this activity.
                AppViewModel(api, session, LocationService(applicationContext), BeaconService(applicationContext))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appViewModel.handleDeepLink(intent?.getStringExtra("nav_destination"))
        // Check-in by location and the beacon scans need these at run time; BeaconService retries
        // its scan every cycle, so a grant given later takes effect without a restart.
        val missing = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
            .filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) requestPermissions(missing.toTypedArray(), 0)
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
