/*
 * Supplies a composable lambda that draws a Close icon, announced to accessibility as "Clear".
 */
package com.mivolia.app.ui.screens.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.mivolia.app.ui.theme.ThemeState

/**
 * The tint comes from the captured theme's muted color.
 */
internal fun churchSearchClearIcon(theme: ThemeState): @Composable () -> Unit = { Icon(Icons.Default.Close, "Clear", tint = theme.textMuted) }
