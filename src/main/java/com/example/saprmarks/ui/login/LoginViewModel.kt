/*
 * Drives the login screen: keystrokes update one LoginUIState flow, and loginUser checks the
 * inputs, calls the login API in viewModelScope, saves the resulting user through the repository
 * and only then calls the navigation callback. Blank input and failures show up as a UiText error
 * in that same state instead of escaping as exceptions.
 */
package com.example.saprmarks.ui.login

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.saprmarks.R
import com.example.saprmarks.User
import com.example.saprmarks.net.ApiLogin
import com.example.saprmarks.net.models.LoginRequest
import com.example.saprmarks.repositories.UserRepo
import com.example.saprmarks.ui.UiText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(private val apiLogin: ApiLogin, private val userRepository: UserRepo) : ViewModel() {
    private val tag: String = "login-view-model"

    /**
     * Only this class writes the state; the UI observes the read-only uiState below.
     */
    private val _uiState: MutableStateFlow<LoginUIState> = MutableStateFlow(LoginUIState())
    val uiState: StateFlow<LoginUIState> = _uiState.asStateFlow()

    /**
     * An edit to either field clears any error that is showing.
     */
    fun onLoginChanged(newLogin: String) {
        _uiState.update { currentUI ->
            currentUI.copy(loginInput = newLogin, error = null)
        }
    }
    fun onPasswordChanged(newPassword: String) {
        _uiState.update { currentUI ->
            currentUI.copy(passwordInput = newPassword, error = null)
        }
    }
    fun loginUser(onNavigateToMain: () -> Unit) {
        // The credentials are read once here, so edits made while the request runs do not change
        // what is sent or saved.
        val currentState = _uiState.value
        // isBlank also rejects input made only of whitespace, such as three spaces, and no network
        // call is made in that case.
        if (currentState.loginInput.isBlank() || currentState.passwordInput.isBlank()) {
            _uiState.update {
                it.copy(
                    error = UiText.StringResource(R.string.error_empty_credentials)
                )
            }
            return
        }
        _uiState.update {
            it.copy(isLoading = true, error = null)
        }
        viewModelScope.launch {
            try {
                val request = LoginRequest(
                    login = currentState.loginInput,
                    password = currentState.passwordInput
                )
                val response = apiLogin.login(request)
                // The typed credentials are stored together with the server's name, token, user
                // and group fields.
                val userToSave = User(
                    login = currentState.loginInput,
                    password = currentState.passwordInput,
                    name = response.name,
                    token = response.token,
                    userId = response.user_id,
                    groupName = response.group_name,
                    groupSiteId = response.group_site_id
                )
                Log.d(tag, "Saving logged-in user")
                userRepository.saveUser(userToSave)
                _uiState.update {
                    it.copy(isLoading = false)
                }
                // This runs only after saveUser returns without throwing.
                onNavigateToMain()
            } catch (e: Exception) {
                // Any exception from login or saveUser ends up here, and a null message becomes
                // the Unknown error argument.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = UiText.StringResource(R.string.error_authority, e.localizedMessage ?: "Unknown error")
                    )
                }
            }
        }
    }
}
