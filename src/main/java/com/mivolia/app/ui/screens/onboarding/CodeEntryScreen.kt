package com.mivolia.app.ui.screens.onboarding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.mivolia.app.data.models.Organization
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

@Composable
fun CodeEntryScreen(appViewModel: AppViewModel, onCodeValidated: (Organization) -> Unit, onBack: () -> Unit) {
    val theme = AppTheme.current
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    OnboardingForm(title = "Enter Church Code", error = error, onBack = onBack) {
        Text("Ask your church for its join code", color = theme.textSecondary)
        OnboardingField("Join code", code, { code = it })
        // Blank or whitespace-only codes keep the button disabled. The loading flag also disables
        // it while a check is running.
        OnboardingButton("Continue", isLoading, enabled = code.isNotBlank()) {
            isLoading = true
            // Clears the previous attempt's error before the new request starts.
            error = null
            appViewModel.validateJoinCode(code) { org, message ->
                isLoading = false
                // The loading flag is reset before branching, so the button comes back on failure.
                // On failure the view model's message is shown.
                if (org != null) onCodeValidated(org) else error = message
            }
        }
    }
}
