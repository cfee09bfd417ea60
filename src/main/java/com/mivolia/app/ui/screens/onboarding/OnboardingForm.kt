package com.mivolia.app.ui.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.ui.theme.AppTheme

/** The frame the onboarding forms share: back button, title, fields, an error line. */
@Composable
internal fun OnboardingForm(title: String, error: String?, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val theme = AppTheme.current
    // The whole form scrolls, so content placed in it that is itself a vertical lazy list must cap
    // its height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.primaryBackground)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Back is always the first row of every onboarding form, above the title.
        IconButton(onClick = onBack, content = churchSearchBackIcon(theme))
        Text(title, color = theme.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        content()
        // The error line sits below all fields and only takes space when an error is set.
        error?.let { Text(it, color = theme.error, fontSize = 14.sp) }
    }
}

/**
 * A minLines of 1 gives a single-line field. Any larger value allows wrapping and grows the field
 * to at least that many lines.
 */
@Composable
internal fun OnboardingField(label: String, value: String, onValueChange: (String) -> Unit, password: Boolean = false, minLines: Int = 1) {
    val theme = AppTheme.current
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = minLines == 1,
        minLines = minLines,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = theme.textPrimary,
            unfocusedTextColor = theme.textPrimary,
            focusedLabelColor = theme.accent,
            unfocusedLabelColor = theme.textMuted,
            focusedBorderColor = theme.accent
        )
    )
}

/**
 * Disabled while loading so repeated taps cannot start a second request. The spinner replaces the
 * label during that time.
 */
@Composable
internal fun OnboardingButton(label: String, isLoading: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    val theme = AppTheme.current
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = theme.accent, disabledContainerColor = theme.accent.copy(alpha = 0.3f))
    ) {
        if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = theme.textPrimary, strokeWidth = 2.dp)
        else Text(label, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
