package com.mivolia.app.ui.screens.onboarding

import androidx.compose.runtime.MutableState

/** Resets the search query to an empty string. */
internal fun churchSearchClearQuery(searchQuery: MutableState<String>): () -> Unit = { searchQuery.value = "" }
