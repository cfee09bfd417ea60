/*
 * Lists two post modes; TEXT_POST's label reads "Create", not its name.
 */
package com.mivolia.app.ui.screens.home

enum class PostMode(val label: String) {
    REGULAR("Regular"),
    TEXT_POST("Create")
}
