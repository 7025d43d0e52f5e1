/*
 * Shows one subject's checkpoints: a top bar with the subject name, a back button and a group
 * button, above a scrolling list of cards. The view model is resolved through Koin with
 * subjectName as its parameter. Its checkpointsList state is collected, so each new list it emits
 * recomposes the cards. Each card shows the score text unchanged and derives only its colour from
 * it.
 */
package com.example.saprmarks.ui.subject_details

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.saprmarks.ui.CheckpointUiModel
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun SubjectDetailsScreen(
    subjectName: String, onBackClick: () -> Unit, onGroupClick: () -> Unit,
    viewModel: SubjectDetailsViewModel = koinViewModel(parameters = { parametersOf(subjectName) }),

    ) {
    // collectAsState starts from the StateFlow's current value and stays subscribed while this
    // screen is composed.
    val checkpoints by viewModel.checkpointsList.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(text = subjectName, modifier = Modifier.basicMarquee(), maxLines = 1)
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        SubjectDetailsBackIcon()
                    }
                },
                actions =
                    {
                        TextButton(onGroupClick) {
                            SubjectDetailsGroupLabel()
                        }
                    }
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The header is the first list item, so every checkpoint card appears below it; the
            // cards carry no keys, so they are identified by position.
            item { SubjectDetailsListHeader() }
            items(checkpoints) { checkpoint -> CheckpointCard(checkpoint) }
        }
    }
}

@Composable
fun CheckpointCard(checkpoint: CheckpointUiModel) {
    // Keep only digits and dots so the score text can be parsed as a number
    val scoreValue = checkpoint.score.replace(Regex("[^\\d.]"), "").toFloatOrNull()
    // Colour comes from the parsed number, for example "12.5 pts" becomes 12.5 (green), "0.0"
    // becomes 0 (red), and "—" or "1.2.3" give null (gray); "-3" loses its minus sign and shows
    // green.
    val scoreColor = when {
        scoreValue == null -> Color.Gray
        scoreValue == 0f -> Color(0xFFE53935)
        else -> Color(0xFF43A047)
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the name all width left after the score, keeping the score at the
            // right edge.
            Text(text = checkpoint.name, modifier = Modifier.weight(1f))
            Text(
                text = checkpoint.score, modifier = Modifier.padding(start = 16.dp),
                color = scoreColor,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
