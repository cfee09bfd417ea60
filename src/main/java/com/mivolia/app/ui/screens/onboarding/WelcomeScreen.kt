package com.mivolia.app.ui.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Church
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

@Composable
fun WelcomeScreen(appViewModel: AppViewModel, onLoginClick: () -> Unit, onCreateAccountClick: () -> Unit) {
    val theme = AppTheme.current
    // Vertical centring groups the branding and both buttons in the middle. The column does not
    // scroll, so everything must fit on one screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.primaryBackground)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Decorative icon with no content description, since the app name follows directly.
        Icon(Icons.Outlined.Church, contentDescription = null, tint = theme.gold, modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(16.dp))
        Text("MivoLia", color = theme.textPrimary, fontSize = 34.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(
            "Your church community, together in one place",
            color = theme.textSecondary,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        // A wider gap separates the branding from the two actions.
        Spacer(Modifier.height(48.dp))
        Button(
            onClick = onLoginClick,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = theme.accent)
        ) { Text("Log In", fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(12.dp))
        // The outlined style marks account creation as the secondary choice next to the filled Log
        // In button.
        OutlinedButton(
            onClick = onCreateAccountClick,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp)
        ) { Text("Create Account", color = theme.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
    }
}
