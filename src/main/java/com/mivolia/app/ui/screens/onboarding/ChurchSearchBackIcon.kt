package com.mivolia.app.ui.screens.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.mivolia.app.ui.theme.ThemeState

/** Back-navigation icon for the church search screen, tinted with the theme's primary text color. */
internal fun churchSearchBackIcon(theme: ThemeState): @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "Back", tint = theme.textPrimary) }
