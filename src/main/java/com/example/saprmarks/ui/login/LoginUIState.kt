/*
 * Login form state: typed credentials, loading flag and optional error message.
 */
package com.example.saprmarks.ui.login

import com.example.saprmarks.ui.UiText

data class LoginUIState (
    val loginInput: String = "",
    val passwordInput: String = "",
    val isLoading: Boolean = false,
    val error: UiText? = null
)
