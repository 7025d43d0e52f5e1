/*
 * Keeps the signed-in user, the cached subjects and ratings, and two app settings in the
 * Preferences DataStore reached through context.dataStore, and exposes each of them as a Flow.
 * Every read flow maps the whole preferences snapshot to a typed value and fills missing keys with
 * defaults. Collections are stored as JSON strings through Gson and parsed again on each emission.
 * Writes are suspend functions that each run one edit transaction, so values saved together change
 * together for collectors.
 */
package com.example.saprmarks.repositories

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.saprmarks.AppTheme
import com.example.saprmarks.RatingStudent
import com.example.saprmarks.User
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserRepo(private val context: Context) {

    private companion object {
        val LOGIN = stringPreferencesKey("login")
        val PASSWORD = stringPreferencesKey("password")
        val NAME = stringPreferencesKey("name")
        val TOKEN = stringPreferencesKey("token")
        val USER_ID = stringPreferencesKey("user_id")
        val GROUP_NAME = stringPreferencesKey("group_name")
        val GROUP_SITE_ID = stringPreferencesKey("group_site_id")
        val RATING_GROUP = stringPreferencesKey("rating_group")
        val RATING_INSTITUTE = stringPreferencesKey("rating_institute")
        val SHOW_EMPTY_LESSONS = booleanPreferencesKey("show_empty_lessons")
        val SUBJECTS = stringPreferencesKey("subjects")
        val LAST_UPDATE = stringPreferencesKey("last_update")
        val RATING_LAST_UPDATE = stringPreferencesKey("rating_last_update")
        val APP_THEME = stringPreferencesKey("app_theme")
    }
    /**
     * Shared by every read and write path, so JSON written by the save methods is parsed back by
     * the same instance.
     */
    private val gson = Gson()

    /**
     * A setting that was never stored reads as true.
     */
    val showEmptyLessonsFlow: Flow<Boolean> = context.dataStore.data.map {
        it[SHOW_EMPTY_LESSONS] ?: true
    }

    val currentUserFlow: Flow<User?> = context.dataStore.data.map { prefs ->
        val login = prefs[LOGIN] ?: ""
        // A user exists only when a non-empty login is stored, so after clearUser this emits null.
        // Other missing fields become empty strings.
        if (login.isEmpty()) null else User(
            login, prefs[PASSWORD] ?: "", prefs[NAME] ?: "", prefs[TOKEN] ?: "",
            prefs[USER_ID] ?: "", prefs[GROUP_NAME] ?: "", prefs[GROUP_SITE_ID] ?: ""
        )
    }

    val lastUpdateFlow: Flow<String?> = context.dataStore.data.map { it[LAST_UPDATE] }

    val subjectsFlow: Flow<Map<String, Map<String, String>>> = context.dataStore.data.map { prefs ->
        val json = prefs[SUBJECTS] ?: ""
        // An absent or empty value returns emptyMap without calling Gson. The anonymous TypeToken
        // keeps the nested generic types, so Gson builds string maps from the stored JSON.
        if (json.isEmpty()) emptyMap()
        else gson.fromJson(json, object : com.google.gson.reflect.TypeToken<Map<String, Map<String, String>>>() {}.type)
    }

    /**
     * This follows the same empty-or-parse rule as subjectsFlow, and ratingInstituteFlow repeats
     * it for its own key.
     */
    val ratingGroupFlow: Flow<List<RatingStudent>> = context.dataStore.data.map { prefs ->
        val json = prefs[RATING_GROUP] ?: ""
        if (json.isEmpty()) emptyList() else gson.fromJson(json, object : com.google.gson.reflect.TypeToken<List<RatingStudent>>() {}.type)
    }

    val ratingInstituteFlow: Flow<List<RatingStudent>> = context.dataStore.data.map { prefs ->
        val json = prefs[RATING_INSTITUTE] ?: ""
        if (json.isEmpty()) emptyList() else gson.fromJson(json, object : com.google.gson.reflect.TypeToken<List<RatingStudent>>() {}.type)
    }

    val ratingLastUpdateFlow: Flow<String?> = context.dataStore.data.map { it[RATING_LAST_UPDATE] }

    /**
     * An unset theme falls back to the name MIDNIGHT. valueOf throws IllegalArgumentException for
     * a stored name that matches no AppTheme constant, and that exception reaches the collector.
     */
    val appThemeFlow: Flow<AppTheme> = context.dataStore.data.map { prefs ->
        AppTheme.valueOf(prefs[APP_THEME] ?: "MIDNIGHT")
    }

    // Методы
    suspend fun saveUser(user: User) {
        // All seven user fields are written in one transaction, so currentUserFlow never emits a
        // half-saved user.
        context.dataStore.edit { prefs ->
            prefs[LOGIN] = user.login
            prefs[PASSWORD] = user.password
            prefs[NAME] = user.name
            prefs[TOKEN] = user.token
            prefs[USER_ID] = user.userId
            prefs[GROUP_NAME] = user.groupName
            prefs[GROUP_SITE_ID] = user.groupSiteId
        }
    }

    suspend fun saveSubjects(subjects: Map<String, Map<String, String>>, lastUpdate: String) {
        // The subjects and their update time are written together, and lastUpdate is stored as
        // given, with no format check.
        context.dataStore.edit { prefs ->
            prefs[SUBJECTS] = gson.toJson(subjects)
            prefs[LAST_UPDATE] = lastUpdate
        }
    }

    suspend fun saveRatings(ratingGroup: List<RatingStudent>, ratingInstitute: List<RatingStudent>, updateTime: String) {
        // Both rating lists and their shared timestamp change in one transaction.
        context.dataStore.edit { prefs ->
            prefs[RATING_GROUP] = gson.toJson(ratingGroup)
            prefs[RATING_INSTITUTE] = gson.toJson(ratingInstitute)
            prefs[RATING_LAST_UPDATE] = updateTime
        }
    }


    // Logout removes the user's data and keeps the app settings (theme, empty lessons).
    suspend fun clearUser() {
        // filter builds a separate list of keys before any remove runs. Only the theme and
        // empty-lesson keys survive.
        context.dataStore.edit { prefs ->
            prefs.asMap().keys.filter { it != SHOW_EMPTY_LESSONS && it != APP_THEME }.forEach { prefs.remove(it) }
        }
    }

    suspend fun updateShowEmptyLessons(show: Boolean) {
        context.dataStore.edit { it[SHOW_EMPTY_LESSONS] = show }
    }

    suspend fun updateAppTheme(theme: AppTheme) {
        // The enum name is stored so that appThemeFlow can read it back with valueOf.
        context.dataStore.edit { it[APP_THEME] = theme.name }
    }
}
