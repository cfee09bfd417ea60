package com.mivolia.app.ui.components

/** The tab the create sheet opens on. */
enum class CreateTab(val label: String) {
    POST("Post"),
    EVENT("Event"),
    TASK("Task"),
    LIVE_BLOG("Live Blog")
}
