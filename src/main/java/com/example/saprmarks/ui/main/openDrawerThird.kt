package com.example.saprmarks.ui.main

import androidx.compose.material3.DrawerState

internal suspend fun openDrawerThird(drawerState: DrawerState) = drawerState.open()
