package com.mivolia.app.ui.theme

import androidx.compose.runtime.Composable

/**
 * Convenience object for accessing theme state in Compose.
 */
object AppTheme {
    /**
     * The current theme state from composition local.
     * Updates dynamically when theme changes.
     */
    val current: ThemeState
        /**
         * Reading the composition local makes each caller recompose when the provided theme
         * changes.
         */
        @Composable
        get() = LocalThemeState.current
}
