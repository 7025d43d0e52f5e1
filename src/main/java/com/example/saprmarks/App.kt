package com.example.saprmarks

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Root composable of the app. MainActivity wraps it in SaprMarksTheme; the surface gives every
 * screen the theme's background and text colours.
 */
@Composable
fun App() {
    // AppNavigation draws every screen inside this surface, so no screen needs to set its own
    // background.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        AppNavigation()
    }
}
