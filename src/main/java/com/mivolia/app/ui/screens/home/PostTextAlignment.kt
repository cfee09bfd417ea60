/*
 * Three alignments; LEFT's key is "topLeft" and RIGHT's is "bottomRight".
 */
package com.mivolia.app.ui.screens.home

enum class PostTextAlignment(val label: String, val apiValue: String) {
    LEFT("Left", "topLeft"),
    CENTER("Center", "center"),
    RIGHT("Right", "bottomRight"),
}
