/*
 * Builds the contents of the app's navigation drawer: a header with the logo and the passed-in
 * user name, four route entries, three action entries and a logout entry held at the bottom. The
 * function keeps no state of its own. `currentRoute` decides which route entry is highlighted, and
 * `isParsing` decides how the mark-parsing entry looks and whether it reacts. Taps go out only
 * through the callbacks, as route or action strings. Every entry except mark-parsing then calls
 * `onCloseDrawer` so the caller can hide the drawer.
 */
package com.example.saprmarks.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.saprmarks.R

/**
 * Route entries send the same string literals to `onNavigate` that they compare with
 * `currentRoute`. So if `currentRoute` matches none of "main", "schedule", "ratings" or
 * "settings", no entry is highlighted.
 */
@Composable
fun AppDrawerContent(
    userName: String,
    isParsing: Boolean,
    currentRoute: String,
    onCloseDrawer: () -> Unit,
    onNavigate: (String) -> Unit,
    onAction: (String) -> Unit, // "parse_marks", "credentials", "about"
    onLogout: () -> Unit
) {
    ModalDrawerSheet {
        Spacer(Modifier.height(24.dp))
        // The header column has 16dp of horizontal padding and centres both the logo and the user
        // name. An empty `userName` simply shows no text under the logo.
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = stringResource(id = R.string.desc_logo),
                modifier = Modifier.size(96.dp)
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = userName,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(16.dp))
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        // Each route entry calls `onNavigate` before `onCloseDrawer`, so the caller gets the new
        // route before it is asked to close the drawer.
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.menu_main)) },
            selected = currentRoute == "main",
            onClick = { onNavigate("main"); onCloseDrawer() },
            modifier = Modifier.padding(horizontal = 12.dp),
            icon = { Icon(Icons.Default.Home, contentDescription = null) }
        )
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.title_schedule)) },
            selected = currentRoute == "schedule",
            onClick = { onNavigate("schedule"); onCloseDrawer() },
            modifier = Modifier.padding(horizontal = 12.dp),
            icon = { Icon(Icons.Default.DateRange, contentDescription = null) }
        )
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.menu_rating)) },
            selected = currentRoute == "ratings",
            onClick = { onNavigate("ratings"); onCloseDrawer() },
            modifier = Modifier.padding(horizontal = 12.dp),
            icon = { Icon(Icons.Default.Star, contentDescription = null) }
        )
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.menu_settings)) },
            selected = currentRoute == "settings",
            onClick = { onNavigate("settings"); onCloseDrawer() },
            modifier = Modifier.padding(horizontal = 12.dp),
            icon = { Icon(Icons.Default.Settings, contentDescription = null) }
        )
        // A second divider separates the navigation entries above from the command-style entries
        // below.
        Spacer(Modifier.height(8.dp))
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        // This entry is never shown as selected. While `isParsing` is true its taps are ignored,
        // so a second parse cannot be started from the drawer during a running one. It also never
        // calls `onCloseDrawer`, which leaves the drawer open with the spinner in view.
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.menu_parse_marks)) },
            selected = false,
            onClick = { if (!isParsing) onAction("parse_marks") },
            modifier = Modifier.padding(horizontal = 12.dp),
            icon = {
                if (isParsing) {
                    // The 24dp indicator matches the default `Icon` size, so the icon slot stays
                    // the same size in both parsing states.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    // When not parsing, the refresh icon stands for starting a new parse.
                    Icon(Icons.Default.Refresh, contentDescription = null)
                }
            }
        )
        // The credentials and about entries always close the drawer after reporting their action
        // key, whatever the caller does with it.
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.menu_credentials)) },
            selected = false,
            onClick = { onAction("credentials"); onCloseDrawer() },
            modifier = Modifier.padding(horizontal = 12.dp),
            icon = { Icon(Icons.Default.Lock, contentDescription = null) }
        )
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.menu_about)) },
            selected = false,
            onClick = { onAction("about"); onCloseDrawer() },
            modifier = Modifier.padding(horizontal = 12.dp),
            icon = { Icon(Icons.Default.Info, contentDescription = null) }
        )
        // `ModalDrawerSheet` lays out its content as a column, so this weighted spacer takes up
        // all remaining height. That pushes the logout entry to the bottom of the sheet.
        Spacer(Modifier.weight(1f))
        // Logout gets extra vertical padding to stand apart at the bottom. It calls `onLogout`
        // before `onCloseDrawer`, matching the order used by the other entries.
        NavigationDrawerItem(
            label = { Text(stringResource(id = R.string.menu_logout)) },
            selected = false,
            onClick = { onLogout(); onCloseDrawer() },
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 16.dp),
            icon = { Icon(Icons.Default.ExitToApp, contentDescription = null) }
        )
    }
}
