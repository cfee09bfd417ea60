package com.mivolia.app.ui.screens.onboarding

import com.mivolia.app.data.models.Organization

/** Click handler for a result row: passes the row's organization to the selection callback. */
internal fun selectOrganization(onChurchSelected: (Organization) -> Unit, org: Organization): () -> Unit = { onChurchSelected(org) }
