package com.example.saprmarks.ui.main

import androidx.compose.material3.DrawerState

internal suspend fun openDrawerFourth(drawerState: DrawerState) = drawerState.open()
