package com.mivolia.app.ui

import android.net.Uri

/** Routes of the nav host in Navigation.kt. */
sealed class Screen(val route: String) {
    data object Welcome : Screen("welcome")
    data object Login : Screen("login")
    data object ChurchSearch : Screen("church_search")
    data object CodeEntry : Screen("code_entry")
    data object CreateAccount : Screen("create_account/{orgId}/{orgName}") {
        fun createRoute(orgId: String?, orgName: String?) = "create_account/${Uri.encode(orgId ?: "none")}/${Uri.encode(orgName ?: "none")}"
    }
    data object EULA : Screen("eula")
    data object Main : Screen("main")
}
