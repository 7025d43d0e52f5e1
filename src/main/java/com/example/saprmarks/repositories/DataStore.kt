package com.example.saprmarks.repositories

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's single preferences store. The delegate keeps one instance per process, which DataStore
 * requires for a given file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")
