package com.mivolia.app.ui.screens.tasks

/**
 * View mode for tasks screen.
 */
internal enum class ViewMode {
    /**
     * The tasks screen shows either LIST or BOARD, never both at once.
     */
    LIST,
    BOARD
}
