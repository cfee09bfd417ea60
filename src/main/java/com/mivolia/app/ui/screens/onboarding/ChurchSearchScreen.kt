package com.mivolia.app.ui.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mivolia.app.data.models.Organization
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

@Composable
fun ChurchSearchScreen(
    appViewModel: AppViewModel,
    onOrgSelected: (Organization) -> Unit,
    onCodeEntry: () -> Unit,
    onBack: () -> Unit
) {
    val theme = AppTheme.current
    val searchQuery = remember { mutableStateOf("") }
    // Not keyed on the query, so old results stay listed until the next search delivers new ones.
    var results by remember { mutableStateOf<List<Organization>>(emptyList()) }

    // Restarts on every change of the query text. A blank or whitespace-only query clears the list
    // without calling the search.
    LaunchedEffect(searchQuery.value) {
        if (searchQuery.value.isBlank()) results = emptyList()
        else appViewModel.searchOrganizations(searchQuery.value) { results = it }
    }

    OnboardingForm(title = "Find Your Church", error = null, onBack = onBack) {
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            label = { Text("Church name") },
            singleLine = true,
            trailingIcon = {
                if (searchQuery.value.isNotEmpty()) {
                    // The clear button appears only while there is text to clear.
                    IconButton(onClick = churchSearchClearQuery(searchQuery), content = churchSearchClearIcon(theme))
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = theme.textPrimary,
                unfocusedTextColor = theme.textPrimary
            )
        )
        // The form column scrolls vertically, and a lazy list inside a vertically scrolling parent
        // needs a bounded height, or Compose throws.
        LazyColumn(modifier = Modifier.heightIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The list read once here, so count, keys and rows all come from the same results.
            val items = results
            val itemContent = ChurchSearchItemContent(items, onOrgSelected, theme)
            // Keys must be unique within the list, so two organizations with the same id would
            // make the LazyColumn throw. An item with a null key falls back to its index.
            val keyAt = churchSearchItemKey({ (it as Organization).id }, items)
            items(
                count = items.size,
                key = { keyAt(it) ?: it },
                contentType = churchSearchItemContentType(churchSearchNoContentType(), items)
            ) { index -> with(itemContent) { invoke(index) } }
        }
        // Offered below the results so a church that doesn't show up in search can still be joined
        // by code.
        TextButton(onClick = onCodeEntry) { Text("Have a church code? Enter it", color = theme.accent) }
    }
}
