/*
 * Shows one of two ready-made rating lists, chosen by a tab, with the signed-in student's line
 * marked. RatingsScreen only picks the list and hands each entry to RatingRow. It does no sorting
 * or filtering, so rows appear in the order the caller passes them. The institute tab also shows
 * each student's group. An empty list for the chosen tab shows a not-loaded message instead of the
 * table.
 */
package com.example.saprmarks.ui.rating

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.saprmarks.R
import com.example.saprmarks.RatingStudent

/**
 * Group and institute ratings on two tabs. The signed-in student's row is highlighted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RatingsScreen(
    openDrawer: () -> Unit,
    ratingGroup: List<RatingStudent>,
    ratingInstitute: List<RatingStudent>
) {
    // 0 is the group tab, 1 the institute tab.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // The same flag picks the list and turns on the group line in RatingRow, so the group appears
    // only on the institute tab.
    val isInstitute = selectedTab == 1
    val students = if (isInstitute) ratingInstitute else ratingGroup

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.menu_rating)) },
                navigationIcon = {
                    IconButton(onClick = openDrawer) {
                        RatingUiSingletons.menuIconLambda()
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
            // selectedTabIndex must match the order of the Tab calls below: the group tab first
            // (0), the institute tab second (1).
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                Tab(
                    selected = selectedTab == 0,
                    onClick = { selectedTab = 0 },
                    text = { Text(stringResource(R.string.rating_group)) }
                )
                Tab(
                    selected = selectedTab == 1,
                    onClick = { selectedTab = 1 },
                    text = { Text(stringResource(R.string.rating_inst)) }
                )
            }
            // Only the chosen tab's list is checked, so an empty group list shows the message even
            // when institute data is present.
            if (students.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.rating_not_loaded),
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Every row is followed by a divider, the last one included.
                    items(students) { student ->
                        RatingRow(student = student, showGroup = isInstitute)
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

/**
 * One rating line: place, name (with the group in the institute list) and rating.
 */
@Composable
private fun RatingRow(student: RatingStudent, showGroup: Boolean) {
    // isMe drives three things: bold weight, the onPrimaryContainer text colour and the
    // primaryContainer background. Together they keep the user's row readable on its tinted fill.
    val weight = if (student.isMe) FontWeight.Bold else FontWeight.Normal
    // Unspecified keeps the inherited content colour for everyone but the user.
    val textColor = if (student.isMe) MaterialTheme.colorScheme.onPrimaryContainer else Color.Unspecified
    // The background modifier comes before fillMaxWidth and padding, so the tint covers the whole
    // row including its padding.
    val rowModifier = if (student.isMe) {
        Modifier.background(MaterialTheme.colorScheme.primaryContainer)
    } else {
        Modifier
    }
    Row(
        modifier = rowModifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 40 dp column lines the places up under each other whatever their length.
        Text(
            text = student.num,
            fontWeight = weight,
            color = textColor,
            modifier = Modifier.width(40.dp)
        )
        // The name column takes the width left between the place and the rating, so the rating
        // stays at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = student.name, fontWeight = weight, color = textColor)
            if (showGroup) {
                // On the user's row the group keeps the highlight colour; other rows use the muted
                // onSurfaceVariant.
                Text(
                    text = student.groupName,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (student.isMe) textColor else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Text(
            text = student.rating,
            fontWeight = weight,
            color = textColor,
            modifier = Modifier.padding(start = 16.dp)
        )
    }
}
