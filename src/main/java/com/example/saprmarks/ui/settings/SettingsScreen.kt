/*
 * Draws the settings page inside a scaffold whose top bar shows the settings title and whose
 * navigation button calls openDrawer. The body is one scrolling column. The column first applies
 * the scaffold's inner padding, so it clears the bar, and adds the 16 dp margin inside the scroll,
 * so the margin scrolls with the content. The column holds the show-empty-lessons switch row, a
 * divider, an appearance heading and one selectable row per AppTheme entry. Both controls only
 * mirror their parameters, so a change shows once the caller passes the new value back in.
 */
package com.example.saprmarks.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.saprmarks.AppTheme
import com.example.saprmarks.R
import com.example.saprmarks.ui.rating.RatingUiSingletons

/**
 * Settings: the show-empty-lessons switch and the theme choice. It holds no state; every change
 * goes out through the callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    showEmptyLessons: Boolean,
    onToggleShowEmptyLessons: (Boolean) -> Unit,
    selectedTheme: AppTheme,
    onThemeSelected: (AppTheme) -> Unit,
    openDrawer: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.menu_settings)) },
                navigationIcon = {
                    IconButton(onClick = openDrawer) {
                        // The icon comes from RatingUiSingletons.menuIconLambda, and the
                        // surrounding IconButton supplies the click that calls openDrawer.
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
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the label all the width the switch leaves, which pushes the
                // switch to the row's end.
                Text(
                    text = stringResource(R.string.show_empty_lessons),
                    modifier = Modifier.weight(1f)
                )
                // The switch hands the new checked value straight to the callback. It keeps
                // showing showEmptyLessons until the caller recomposes this screen with the
                // changed value.
                Switch(checked = showEmptyLessons, onCheckedChange = onToggleShowEmptyLessons)
            }

            // The 16 dp gaps on both sides of the divider separate the switch row from the
            // appearance section.
            Spacer(Modifier.height(16.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.appearance),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.theme_selection),
                style = MaterialTheme.typography.bodyMedium
            )
            // There is one row per AppTheme entry, in the enum's declared order, so a new entry
            // shows up here without changes to this screen.
            AppTheme.entries.forEach { theme ->
                // The whole row is the click target; the radio button only shows the state.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = theme == selectedTheme,
                            onClick = { onThemeSelected(theme) },
                            role = Role.RadioButton
                        )
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With onClick null the radio button adds no click handling of its own. The
                    // selectable row with Role.RadioButton therefore forms a single node that
                    // accessibility services announce as a radio button with its selected state.
                    RadioButton(selected = theme == selectedTheme, onClick = null)
                    Text(
                        text = stringResource(theme.titleResId),
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
        }
    }
}
