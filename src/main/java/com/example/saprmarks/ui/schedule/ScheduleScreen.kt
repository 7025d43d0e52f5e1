/*
 * Shows the schedule held by ScheduleViewModel and sends the user's choices back to it. The screen
 * reads six flows and keeps only one piece of state of its own: whether the filter dialog is open.
 * The week buttons call the view model's week selectors. The dialog writes the filter kind and
 * value straight into the view model, and its confirm button calls loadSchedule. The list shows
 * each day's title followed by its lesson cards; small helpers turn day numbers and lesson-type
 * codes into text.
 */
package com.example.saprmarks.ui.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.saprmarks.FilterType
import com.example.saprmarks.Lesson
import com.example.saprmarks.R
import com.example.saprmarks.ui.rating.RatingUiSingletons

/**
 * Schedule of one group, teacher or classroom: week buttons above, days with their lessons below,
 * and a filter dialog opened from the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleScreen(viewModel: ScheduleViewModel, openDrawer: () -> Unit) {
    // The flows are independent: schedule already reflects the selected week, while selectedWeek
    // itself only decides which week button is filled.
    val schedule by viewModel.schedule.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val selectedWeek by viewModel.selectedWeek.collectAsState()
    val filterType by viewModel.selectedFilterType.collectAsState()
    val selectedValue by viewModel.selectedValue.collectAsState()
    val filterOptions by viewModel.filterOptions.collectAsState()

    // Plain remember is used, so whether the dialog is open is lost when the activity is
    // recreated, while the filter itself lives in the view model.
    var showFilterDialog by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.title_schedule)) },
                navigationIcon = {
                    IconButton(onClick = openDrawer) {
                        // Draws the same drawer icon as the other screens through menuIconLambda.
                        RatingUiSingletons.menuIconLambda()
                    }
                },
                actions = {
                    IconButton(onClick = { showFilterDialog = true }) {
                        // The search icon only opens the dialog; nothing is loaded until its
                        // confirm button is pressed.
                        Icon(Icons.Default.Search, contentDescription = stringResource(R.string.desc_filter))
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
            // Odd and even are set apart when chosen; "current" only switches to one of them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // selectedWeek stays null until the first schedule answer arrives, so at first
                // neither the odd nor the even button is filled.
                WeekButton(
                    text = stringResource(R.string.btn_odd),
                    selected = selectedWeek == "odd",
                    onClick = { viewModel.selectOddWeek() },
                    modifier = Modifier.weight(1f)
                )
                WeekButton(
                    text = stringResource(R.string.btn_even),
                    selected = selectedWeek == "even",
                    onClick = { viewModel.selectEvenWeek() },
                    modifier = Modifier.weight(1f)
                )
                // Once a schedule has loaded, this fills whichever button matches the current
                // week. For example, a week_data of 7 gives 7 % 2 = 1, so the odd button turns on.
                WeekButton(
                    text = stringResource(R.string.btn_current),
                    selected = false,
                    onClick = { viewModel.selectCurrentWeek() },
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // The spinner sits above the list rather than replacing it, so the previous schedule
            // stays visible while a new one loads.
            if (isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            // weight(1f) gives the list the height left under the buttons and spinner, so it
            // scrolls within that space.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Each day adds a header item and then its lessons as separate items. The header
                // keys stay unique because the day names come from the keys of one week's map.
                schedule.forEach { day ->
                    item(key = "day_${day.dayName}") {
                        // A day name outside the six known numbers is shown as it is; for example,
                        // "7" stays "7".
                        Text(
                            text = dayTitle(day.dayName),
                            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    // Lessons have no keys and are tracked by their position in the list.
                    items(day.lessons) { lesson ->
                        LessonCard(lesson)
                    }
                }
            }
        }
    }

    // The dialog is rebuilt from the current flows on each recomposition, so after a kind change
    // it lists that kind's names at once.
    if (showFilterDialog) {
        // Names are sorted alphabetically. Before the filter choices arrive, the map has no entry
        // for the kind, so the list is empty. Confirming closes the dialog even when loadSchedule
        // returns at once because no value is chosen.
        FilterDialog(
            filterType = filterType,
            selectedValue = selectedValue,
            values = filterOptions[filterType].orEmpty().keys.sorted(),
            onFilterTypeChange = { viewModel.selectFilterType(it) },
            onValueChange = { viewModel.selectValue(it) },
            onConfirm = {
                viewModel.loadSchedule()
                showFilterDialog = false
            },
            onDismiss = { showFilterDialog = false }
        )
    }
}

/**
 * Filled when selected and outlined otherwise. Both styles share the same slim padding and a
 * one-line label, so three buttons fit side by side.
 */
@Composable
private fun WeekButton(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val padding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
    if (selected) {
        Button(onClick = onClick, modifier = modifier, contentPadding = padding) {
            Text(text, maxLines = 1)
        }
    } else {
        OutlinedButton(onClick = onClick, modifier = modifier, contentPadding = padding) {
            Text(text, maxLines = 1)
        }
    }
}

/**
 * One lesson: its number in a fixed 32 dp column, the name, type and teacher stacked in the
 * middle, and the room at the right end.
 */
@Composable
private fun LessonCard(lesson: Lesson) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = lesson.number,
                modifier = Modifier.width(32.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // An empty slot has only its number; its empty texts are left out.
            Column(modifier = Modifier.weight(1f)) {
                if (lesson.name.isNotEmpty()) {
                    Text(
                        text = lesson.name,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                // lessonTypeText turns an empty type into an empty string, so this check also
                // hides a missing type.
                val type = lessonTypeText(lesson.type)
                if (type.isNotEmpty()) {
                    Text(text = type, style = MaterialTheme.typography.bodyMedium)
                }
                if (lesson.teacher.isNotEmpty()) {
                    Text(
                        text = lesson.teacher,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // The room sits outside the weighted column, so it keeps its own width and the middle
            // column shrinks instead.
            if (lesson.room.isNotEmpty()) {
                Text(
                    text = lesson.room,
                    modifier = Modifier.padding(start = 8.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * Changes go straight to the view model; the confirm button then loads the schedule.
 */
@Composable
private fun FilterDialog(
    filterType: FilterType,
    selectedValue: String?,
    values: List<String>,
    onFilterTypeChange: (FilterType) -> Unit,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // expanded lives inside the dialog, so each time the dialog opens the menu starts closed.
    var expanded by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.btn_get_schedule)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.btn_close)) }
        },
        text = {
            Column {
                // One radio row is drawn per FilterType entry, in the enum's order. A new entry
                // shows up here by itself but also needs a branch in filterTypeText.
                FilterType.entries.forEach { type ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = type == filterType,
                                onClick = { onFilterTypeChange(type) },
                                role = Role.RadioButton
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row handles the click, so the button itself takes none.
                        RadioButton(selected = type == filterType, onClick = null)
                        Text(text = filterTypeText(type), modifier = Modifier.padding(start = 8.dp))
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                Box {
                    // Shows the chosen name, or the placeholder once a kind change has cleared it,
                    // for example after switching from group to teacher.
                    OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(selectedValue ?: stringResource(R.string.placeholder_select_value))
                    }
                    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        // Picking a name stores it in the view model and closes the menu; the
                        // schedule is fetched only when the dialog is confirmed.
                        values.forEach { name ->
                            DropdownMenuItem(
                                text = { Text(name) },
                                onClick = {
                                    onValueChange(name)
                                    expanded = false
                                }
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * The when has no else branch, so adding a FilterType entry fails to compile until it gets a text
 * here.
 */
@Composable
private fun filterTypeText(type: FilterType): String = when (type) {
    FilterType.GROUP -> stringResource(R.string.filter_group)
    FilterType.TEACHER -> stringResource(R.string.filter_teacher)
    FilterType.CLASSROOM -> stringResource(R.string.filter_classroom)
}

// The server numbers days "1".."6" from Monday.
@Composable
private fun dayTitle(dayName: String): String = when (dayName) {
    "1" -> stringResource(R.string.day_mon)
    "2" -> stringResource(R.string.day_tues)
    "3" -> stringResource(R.string.day_wednes)
    "4" -> stringResource(R.string.day_thurs)
    "5" -> stringResource(R.string.day_fri)
    "6" -> stringResource(R.string.day_satur)
    else -> dayName
}

/**
 * Codes other than lec, lab and prac are shown raw; for example, "sem" stays "sem", and an empty
 * code stays empty.
 */
@Composable
private fun lessonTypeText(type: String): String = when (type) {
    "lec" -> stringResource(R.string.lesson_lec)
    "lab" -> stringResource(R.string.lesson_lab)
    "prac" -> stringResource(R.string.lesson_prac)
    else -> type
}
