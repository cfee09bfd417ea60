package com.mivolia.app.ui.screens.bible

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.BibleVerse
import com.mivolia.app.ui.components.FilterPill
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

/** Pick a book (the server's list) and a chapter number, then Read shows its verses. */
@Composable
fun BibleScreen(appViewModel: AppViewModel, modifier: Modifier = Modifier) {
    val theme = AppTheme.current
    var books by remember { mutableStateOf<List<String>>(emptyList()) }
    var book by remember { mutableStateOf<String?>(null) }
    var chapter by remember { mutableStateOf("1") }
    var title by remember { mutableStateOf("") }
    var verses by remember { mutableStateOf<List<BibleVerse>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        appViewModel.loadBibleBooks { books = it; if (book == null) book = it.firstOrNull() }
    }

    Column(modifier = modifier.fillMaxSize()) {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(books) { b -> FilterPill(title = b, isSelected = b == book, onClick = { book = b }) }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = chapter,
                onValueChange = { chapter = it.filter(Char::isDigit) },
                label = { Text("Chapter") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = theme.textPrimary,
                    unfocusedTextColor = theme.textPrimary
                )
            )
            Button(
                onClick = {
                    val b = book
                    val n = chapter.toIntOrNull()
                    if (b != null && n != null) {
                        appViewModel.loadBibleChapter(b, n) { result, message ->
                            // A refused chapter clears the verses and shows the server's message instead.
                            verses = result.orEmpty()
                            error = message
                            title = "$b $n"
                        }
                    }
                },
                enabled = book != null && chapter.toIntOrNull() != null,
                colors = ButtonDefaults.buttonColors(containerColor = theme.accent)
            ) { Text("Read") }
        }
        error?.let { Text(it, color = theme.error, fontSize = 15.sp, modifier = Modifier.padding(16.dp)) }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (verses.isNotEmpty()) {
                item { Text(title, color = theme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
            }
            items(verses) { verse ->
                Text(
                    buildAnnotatedString {
                        withStyle(SpanStyle(color = theme.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)) { append("${verse.id} ") }
                        append(verse.text)
                    },
                    color = theme.textPrimary,
                    fontSize = 16.sp,
                    lineHeight = 24.sp
                )
            }
        }
    }
}
