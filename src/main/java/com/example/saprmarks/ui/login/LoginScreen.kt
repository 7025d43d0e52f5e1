/*
 * Shows the sign-in form and mirrors LoginViewModel's state. Each keystroke goes to onLoginChanged
 * or onPasswordChanged, and the fields show back the values held in uiState, so the view model
 * owns the text. The button hands onLoginSuccess to loginUser. While isLoading is true the button
 * is off and a spinner shows, and a non-null error appears in red under the form.
 */
package com.example.saprmarks.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.saprmarks.R
import org.koin.androidx.compose.koinViewModel

/**
 * Sign-in form. The view model checks the fields and calls the server; onLoginSuccess runs only
 * after the user has been saved.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = koinViewModel()
) {
    // collectAsState recomposes the screen on each new state and uses the flow's current value for
    // the first frame.
    val uiState by viewModel.uiState.collectAsState()
    // A local copy lets the nullable error be smart-cast below.
    val error = uiState.error

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.enter_to_system),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center
        )
        // The value comes only from uiState, so typing changes nothing on screen until
        // onLoginChanged has updated the state.
        OutlinedTextField(
            value = uiState.loginInput,
            onValueChange = viewModel::onLoginChanged,
            label = { Text(stringResource(R.string.login)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // PasswordVisualTransformation masks only what is drawn; the state still holds the plain
        // text that is sent on sign-in.
        OutlinedTextField(
            value = uiState.passwordInput,
            onValueChange = viewModel::onPasswordChanged,
            label = { Text(stringResource(R.string.password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // Disabled while a request runs, so a second tap cannot send another one.
        Button(
            onClick = { viewModel.loginUser(onLoginSuccess) },
            enabled = !uiState.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.enter))
        }
        if (uiState.isLoading) {
            CircularProgressIndicator()
        }
        // The message disappears as soon as the state's error becomes null again.
        if (error != null) {
            Text(
                text = error.asString(),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )
        }
    }
}
