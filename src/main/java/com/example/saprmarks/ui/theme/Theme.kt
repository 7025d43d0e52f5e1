/*
 * Maps each AppTheme value to a Material3 colour scheme and wraps the given content in
 * MaterialTheme with that scheme. Three fixed dark schemes are built once at file level, and any
 * colour they leave unset takes the darkColorScheme default. SYSTEM uses no fixed scheme; it takes
 * the library's default dark or light scheme according to the device's dark mode, which is read on
 * each composition.
 */
package com.example.saprmarks.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.saprmarks.AppTheme

// Dark blue night scheme.
private val MidnightColors = darkColorScheme(
    primary = Color(0xFF90CAF9),
    onPrimary = Color(0xFF0D1B2A),
    primaryContainer = Color(0xFF1E3A5F),
    onPrimaryContainer = Color(0xFFD6E8FF),
    secondary = Color(0xFF80DEEA),
    onSecondary = Color(0xFF0D1B2A),
    background = Color(0xFF0D1B2A),
    onBackground = Color(0xFFE0E6F0),
    surface = Color(0xFF13233A),
    onSurface = Color(0xFFE0E6F0),
    surfaceVariant = Color(0xFF1E3350),
    onSurfaceVariant = Color(0xFFC0CCDD)
)

// Dark scheme with neon magenta and cyan accents.
private val CyberpunkColors = darkColorScheme(
    primary = Color(0xFFFF2BD6),
    onPrimary = Color(0xFF1A0014),
    primaryContainer = Color(0xFF5C0A4E),
    onPrimaryContainer = Color(0xFFFFD6F5),
    secondary = Color(0xFF00F0FF),
    onSecondary = Color(0xFF00282B),
    background = Color(0xFF0B0B16),
    onBackground = Color(0xFFEDE7FF),
    surface = Color(0xFF14142A),
    onSurface = Color(0xFFEDE7FF),
    surfaceVariant = Color(0xFF24243F),
    onSurfaceVariant = Color(0xFFC9C3E6)
)

// Pure black background and surface, which saves power on OLED screens.
private val AmoledColors = darkColorScheme(
    primary = Color(0xFFBB86FC),
    onPrimary = Color.Black,
    primaryContainer = Color(0xFF3700B3),
    onPrimaryContainer = Color.White,
    background = Color.Black,
    onBackground = Color.White,
    surface = Color.Black,
    onSurface = Color.White,
    surfaceVariant = Color(0xFF1A1A1A),
    onSurfaceVariant = Color(0xFFCCCCCC)
)

/**
 * App theme: picks a Material3 colour scheme for the chosen AppTheme. SYSTEM follows the device's
 * dark mode setting.
 */
@Composable
fun SaprMarksTheme(currentTheme: AppTheme, content: @Composable () -> Unit) {
    // The device setting is read on every composition, whatever theme is chosen, but only the
    // SYSTEM branch uses it.
    val darkSystem = isSystemInDarkTheme()
    // The when covers every AppTheme value without an else, so a new enum value will not compile
    // until it gets a scheme here.
    val colorScheme: ColorScheme = when (currentTheme) {
        // Unlike the three fixed schemes, the default schemes are created anew on each
        // composition.
        AppTheme.SYSTEM -> if (darkSystem) darkColorScheme() else lightColorScheme()
        AppTheme.MIDNIGHT -> MidnightColors
        AppTheme.CYBERPUNK -> CyberpunkColors
        AppTheme.AMOLED -> AmoledColors
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
