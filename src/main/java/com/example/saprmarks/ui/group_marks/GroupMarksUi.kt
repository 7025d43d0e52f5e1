/*
 * Draws one subject's marks for a group of students as a table under an app bar whose back button
 * calls onBackClick. GroupMarksScreen shows the subject title, then either an empty-state message
 * or a table in two parts: a fixed name column on the left and a horizontally scrolling grid of
 * checkpoint columns on the right. TableCell and MarkTableCell both draw bordered cells 56dp high,
 * which keeps each name row level with its marks row. MarkTableCell picks a text colour from the
 * number it finds in the mark.
 */
package com.example.saprmarks.ui.group_marks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.saprmarks.R
import com.example.saprmarks.ui.StudentRowUiModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupMarksScreen(
    subjectName: String,
    studentsList: List<StudentRowUiModel>,
    checkpoints: List<String>,
    onBackClick: () -> Unit
) {
    // Both scroll states are remembered, so scroll positions survive recomposition. The vertical
    // one serves the whole table and the horizontal one only the checkpoint grid.
    val verticalScrollState = rememberScrollState()
    val horizontalScrollState = rememberScrollState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.desc_back))
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(8.dp)
        ) {
            Text(
                text = subjectName,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                    .padding(16.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Only the student list is checked here; with students but no checkpoints, the names
            // still show beside an empty grid.
            if (studentsList.isEmpty()) {

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.no_data_about_group),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                // The vertical scroll sits on the Row holding both columns, so names and marks
                // scroll up and down together and stay aligned.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(verticalScrollState)
                ) {
                    // 150dp equals TableCell's default width, so the name cells fill this column
                    // exactly.
                    Column(
                        modifier = Modifier.width(150.dp)
                    ) {
                        // This header takes the same 56dp as the checkpoint header row, so the
                        // first student lines up with the first marks row.
                        TableCell(text = stringResource(R.string.student), isHeader = true)
                        studentsList.forEach { student ->
                            TableCell(text = student.name, isHeader = true)
                        }
                    }
                    // Only this column scrolls sideways, which keeps student names in view while
                    // the checkpoints move.
                    Column(
                        modifier = Modifier.horizontalScroll(horizontalScrollState)
                    ) {
                        Row {
                            // Header order follows the checkpoints list, and the mark rows below
                            // walk the same list, so each mark falls under its own header.
                            checkpoints.forEach { ch ->
                                TableCell(text = ch, isHeader = true, width = 120.dp)
                            }
                        }

                        studentsList.forEach { student ->
                            Row {
                                checkpoints.forEach { ch ->
                                    val mark = student.marks[ch] ?: "-"
                                    MarkTableCell(mark = mark, width = 120.dp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
@Composable
fun TableCell(text: String, isHeader: Boolean = false, width: androidx.compose.ui.unit.Dp = 150.dp) {
    Box(
        modifier = Modifier
            .width(width)
            .height(56.dp)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant)
            .padding(8.dp),
        contentAlignment = androidx.compose.ui.Alignment.CenterStart
    ) {
        // At most two lines are drawn, so long names wrap inside the fixed 56dp height.
        Text(
            text = text,
            fontWeight = if (isHeader) FontWeight.Bold else FontWeight.Normal,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
fun MarkTableCell(mark: String, width: androidx.compose.ui.unit.Dp = 120.dp) {

    // Every character except digits and dots is stripped before parsing, so "12 pts" becomes "12"
    // and gives 12f, while text with no digits or with several dots, such as "1.2.3", gives null.
    val numericValue = mark.replace(Regex("[^\\d.]"), "").toFloatOrNull()

    // A null value keeps the theme's onSurface colour, exactly zero is drawn red, and any other
    // parsed number is drawn green.
    val color = when {
        numericValue == null -> MaterialTheme.colorScheme.onSurface
        numericValue == 0f -> Color(0xFFE53935)
        else -> Color(0xFF43A047)
    }

    Box(
        modifier = Modifier
            .width(width)
            .height(56.dp)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant)
            .padding(8.dp),
        contentAlignment = androidx.compose.ui.Alignment.Center
    ) {
        // The original mark string is shown, not the stripped number, so units or other text stay
        // visible.
        Text(
            text = mark,
            color = color,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
