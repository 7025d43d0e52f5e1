/*
 * Suspends until the given navigation drawer finishes closing.
 */
package com.example.saprmarks.ui.main

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) = drawerState.close()
