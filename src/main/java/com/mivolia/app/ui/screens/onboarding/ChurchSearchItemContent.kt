/*
 * Renders one church search result as a full-width, rounded card tinted with the theme's card
 * background. The result is looked up by index in the supplied organization list, and tapping the
 * card passes that organization to the selection callback.
 */
package com.mivolia.app.ui.screens.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mivolia.app.data.models.Organization
import com.mivolia.app.ui.theme.ThemeState

/**
 * Item content composable for church search results list.
 *
 * Displays an organization card; clicking it selects the church.
 */
internal class ChurchSearchItemContent(
    private val items: List<Organization>,
    private val onChurchSelected: (Organization) -> Unit,
    private val theme: ThemeState
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be within the bounds of items, or the lookup throws.
        val org = items[index]
        // The click lambda is remembered per callback and organization, so recomposition reuses it
        // until either one changes.
        val onClick = remember(onChurchSelected, org) { { onChurchSelected(org) } }
        Card(
            modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = theme.cardBackground
            )
        ) {
            // The value returned by churchSearchResultRow is invoked with the card's content scope
            // as its argument.
            churchSearchResultRow(theme = theme, org = org)(this)
        }
    }
}
