/*
 * Shows a terms-of-use screen that the user must accept before moving on. The terms sit in a
 * scrollable card that takes the leftover height, so the checkbox and button stay at the bottom.
 * Ticking the checkbox enables the button. Pressing the button sets a loading flag and calls
 * acceptTerms on the view model; when that call runs its callback, the flag is cleared and
 * onAccepted runs. TermsSection draws each numbered heading and body pair with the same spacing
 * and theme colors.
 */
package com.mivolia.app.ui.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

/**
 * Keeps two pieces of local state: agreed mirrors the checkbox, and isLoading covers the time
 * between the tap and the acceptTerms callback. The button is enabled only when agreed is true and
 * isLoading is false, so it stays disabled while a call is pending.
 */
@Composable
fun EULAScreen(appViewModel: AppViewModel, onAccepted: () -> Unit) {
    val theme = AppTheme.current
    // Both flags start false, so the screen opens with the box unticked and the button disabled.
    // They are held with remember, so they reset whenever this composable leaves composition.
    var agreed by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.primaryBackground)
            .padding(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Terms of Use",
            color = theme.textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Please review and accept our terms to continue",
            color = theme.textSecondary,
            fontSize = 15.sp
        )
        Spacer(Modifier.height(16.dp))

        // weight(1f) gives the card all the height left after the header, the checkbox row and the
        // button. Long text therefore scrolls inside the card instead of pushing the checkbox and
        // button off the screen.
        Surface(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = theme.cardBackground
        ) {
            // The scroll state is remembered here. The scroll position survives recomposition but
            // starts at the top each time the screen enters composition.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                // The sections are fixed strings shown in this order. The number is part of each
                // title, so adding or removing a section means renumbering the later titles by
                // hand.
                TermsSection("1. Acceptance of Terms", "By creating or using an account on Kingdom Connect, you agree to be bound by these Terms of Use. If you do not agree, you may not use the app.")
                TermsSection("2. No Tolerance for Objectionable Content or Abusive Users", "Kingdom Connect has zero tolerance for objectionable content, hate speech, harassment, threats of violence, sexually explicit material, spam, impersonation, or any behavior that is abusive, threatening, or defamatory.\n\nUsers who violate these standards may have their content removed and their accounts suspended or permanently banned at the sole discretion of Kingdom Connect.")
                TermsSection("3. User-Generated Content", "You are solely responsible for content you post on Kingdom Connect. By posting content, you represent that:\n\n- Your content does not violate any applicable laws.\n- You own the rights to the content you post or have permission to share it.\n- Your content does not infringe upon the intellectual property rights of others.")
                TermsSection("4. Reporting and Blocking", "Kingdom Connect provides tools for users to report content or users they believe violate these Terms. All reports are reviewed by our team.\n\nUsers can block other users to prevent further interaction. Blocked users will not be notified of the block.")
                TermsSection("5. Prayer Requests & Community", "Prayer requests must be respectful. Requests for prayer with harmful intent (e.g., soliciting non-faith-based services, fraud, or anything that endangers individuals) are prohibited. All prayer requests are moderated and may be removed if they violate community standards.")
                TermsSection("6. Account Responsibility", "You are responsible for maintaining the confidentiality of your account credentials. You must be at least 13 years of age to use Kingdom Connect.")
                TermsSection("7. Limitation of Liability", "KINGDOM CONNECT IS PROVIDED \"AS IS\" WITHOUT WARRANTIES OF ANY KIND. WE ARE NOT LIABLE FOR ANY DAMAGES ARISING FROM YOUR USE OF THE APP, USER-GENERATED CONTENT, OR INTERACTIONS WITH OTHER USERS.")
                TermsSection("8. Changes to Terms", "We reserve the right to update these Terms at any time. Continued use of the app after changes constitutes acceptance of the updated Terms.")
                TermsSection("9. Contact", "questions about these Terms: support@app.example")
            }
        }

        Spacer(Modifier.height(16.dp))

        // Checkbox
        Row(
            modifier = Modifier.padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Ticking or unticking only flips agreed. Unticking after a tap does not cancel a
            // pending acceptTerms call; it only keeps the button disabled.
            Checkbox(
                checked = agreed,
                onCheckedChange = { agreed = it },
                colors = CheckboxDefaults.colors(
                    checkedColor = theme.accent,
                    uncheckedColor = theme.textMuted
                )
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "I have read and agree to the Terms of Use and Privacy Policy",
                color = theme.textPrimary,
                fontSize = 14.sp
            )
        }

        // The flag is set before acceptTerms is called, so the spinner shows and the button
        // disables on the next frame. The callback clears isLoading before it calls onAccepted, so
        // the state is already reset if onAccepted navigates away.
        Button(
            onClick = {
                isLoading = true
                appViewModel.acceptTerms { isLoading = false; onAccepted() }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = agreed && !isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = theme.accent,
                disabledContainerColor = theme.accent.copy(alpha = 0.3f)
            )
        ) {
            // While loading, the button content switches to a small 20 dp spinner. The fixed 50 dp
            // button height keeps the layout from jumping between the two states.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = theme.textPrimary, strokeWidth = 2.dp)
            } else {
                Text("Accept & Continue", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Draws one section as a semibold title over a body with a 20 sp line height for paragraphs that
 * wrap. The 16 dp bottom padding spaces the sections apart, and it also applies after the last
 * one. Body strings carry their own blank lines and dash bullets as plain text.
 */
@Composable
private fun TermsSection(title: String, body: String) {
    val theme = AppTheme.current
    Column(modifier = Modifier.padding(bottom = 16.dp), horizontalAlignment = Alignment.Start) {
        Text(title, color = theme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(body, color = theme.textSecondary, fontSize = 14.sp, lineHeight = 20.sp)
    }
}
