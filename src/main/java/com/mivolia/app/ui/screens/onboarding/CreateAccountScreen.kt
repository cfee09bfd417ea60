package com.mivolia.app.ui.screens.onboarding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

@Composable
fun CreateAccountScreen(
    appViewModel: AppViewModel,
    prefilledOrgId: String?,
    prefilledOrgName: String?,
    onSuccess: () -> Unit,
    onBack: () -> Unit
) {
    val theme = AppTheme.current
    val selectedOrganization by appViewModel.selectedOrganization.collectAsState()
    // Prefilled values take precedence over the view model's selected organization. If both are
    // absent, orgId is null when passed to register.
    val orgId = prefilledOrgId ?: selectedOrganization?.id
    val orgName = prefilledOrgName ?: selectedOrganization?.name
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    // Every field must hold a non-whitespace character. A field of only spaces counts as empty and
    // keeps the button disabled.
    val complete = listOf(firstName, lastName, email, username, password).all { it.isNotBlank() }

    OnboardingForm(title = "Create Account", error = error, onBack = onBack) {
        // The "Joining" line is left out when no organization name is known.
        orgName?.let { Text("Joining $it", color = theme.accent, fontWeight = FontWeight.SemiBold) }
        OnboardingField("First name", firstName, { firstName = it })
        OnboardingField("Last name", lastName, { lastName = it })
        OnboardingField("Email", email, { email = it })
        OnboardingField("Username", username, { username = it })
        OnboardingField("Password", password, { password = it }, password = true)
        OnboardingButton("Create Account", isLoading, enabled = complete) {
            isLoading = true
            error = null
            appViewModel.register(firstName, lastName, email, username, password, orgId) { success, message ->
                isLoading = false
                // The loading flag is cleared on both outcomes, so a failed attempt can be retried
                // with the message shown below the form.
                if (success) onSuccess() else error = message
            }
        }
    }
}
