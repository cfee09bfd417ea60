package com.mivolia.app.ui.screens.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.mivolia.app.viewmodel.AppViewModel

@Composable
fun LoginScreen(appViewModel: AppViewModel, onLoginSuccess: () -> Unit, onBack: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    OnboardingForm(title = "Log In", error = error, onBack = onBack) {
        OnboardingField("Email", email, { email = it })
        OnboardingField("Password", password, { password = it }, password = true)
        // No enabled condition here. Only an in-flight request disables the button.
        OnboardingButton("Log In", isLoading) {
            isLoading = true
            error = null
            appViewModel.login(email, password) { success, message ->
                isLoading = false
                // The loading flag is cleared before branching, so a failure re-enables the button
                // and shows the message.
                if (success) onLoginSuccess() else error = message
            }
        }
    }
}
