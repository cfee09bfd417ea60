package com.mivolia.app.ui.theme

/**
 * A named color preset together with its category.
 */
data class ColorPreset(val name: String, val category: String)
