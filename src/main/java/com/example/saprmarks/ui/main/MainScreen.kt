/*
 * Lists the signed-in user's subjects with their total scores, driven by three MainViewModel
 * flows: the subject list, the last-update value and a refreshing flag. The refresh action only
 * calls refreshData. The screen just reflects the flows, so the progress bar and the list change
 * when the view model publishes new values. The menu button calls openDrawer, and a tapped card
 * passes its subjectName to navigateToDetails.
 */
package com.example.saprmarks.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.saprmarks.R
import com.example.saprmarks.ui.rating.RatingUiSingletons
import org.koin.androidx.compose.koinViewModel

/**
 * The user's subjects with their totals. A tap on a subject passes its name to navigateToDetails.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    openDrawer: () -> Unit,
    navigateToDetails: (String) -> Unit,
    viewModel: MainViewModel = koinViewModel()
) {
    // The three values are read independently, so a refresh can be under way while the old
    // subjects are still listed.
    val subjects by viewModel.subjectsList.collectAsState()
    val lastUpdate by viewModel.lastUpdate.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.my_marks)) },
                navigationIcon = {
                    IconButton(onClick = openDrawer) {
                        // The drawer button's content comes from
                        // RatingUiSingletons.menuIconLambda, the same call the ratings and
                        // schedule screens use, so a change there changes all three top bars.
                        RatingUiSingletons.menuIconLambda()
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.refreshData() }) {
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // The bar sits above the update line and takes space only while isRefreshing is true,
            // so the text and list below shift down during a refresh.
            if (isRefreshing) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // A null lastUpdate shows the no_last_update text; otherwise its value is passed as
            // the format argument of R.string.updated.
            val updateText = lastUpdate?.let { stringResource(R.string.updated, it) }
                ?: stringResource(R.string.no_last_update)
            Text(
                text = updateText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // items adds one card per subject in list order; with no keys given, cards are
                // tracked by their position.
                items(subjects) { subject ->
                    Card(
                        onClick = { navigateToDetails(subject.subjectName) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The name takes the free width, so a long name cannot push the total
                            // off the card.
                            Text(
                                text = subject.subjectName,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f)
                            )
                            // totalScore is shown exactly as given; the start padding keeps it
                            // apart from a name that fills all of its weighted width.
                            Text(
                                text = subject.totalScore,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
