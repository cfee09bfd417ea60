package com.mivolia.app.ui.screens.onboarding

/** Default content type for list items: every item maps to `null`. */
internal fun churchSearchNoContentType(): (Any?) -> Nothing? = { null }
