/*
 * Chooses the root screen from the view model's login state: a centered spinner while that state
 * is null, then a NavHost that starts at "home_flow" if logged in, else "login". Login success and
 * logout each navigate to the other route and pop the route they left.
 */
package com.example.saprmarks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.saprmarks.ui.login.LoginScreen
import com.example.saprmarks.ui.main.HomeFlow
import com.example.saprmarks.view_models.AppViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AppNavigation(appViewModel: AppViewModel = koinViewModel()) {
    // The flow is collected as Compose state, so each change to the login state recomposes this
    // function and can swap spinner for NavHost.
    val isLoggedInState by appViewModel.isUserLoggedIn().collectAsState()

    // null means the login state is not known yet
    if (isLoggedInState == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        val rootNavController = rememberNavController()
        // Comparing with true unwraps the nullable Boolean; false leads to "login".
        val startDestination = if (isLoggedInState == true) "home_flow" else "login"

        NavHost(navController = rootNavController, startDestination = startDestination) {
            composable("login") {
                LoginScreen(
                    onLoginSuccess = {
                        rootNavController.navigate("home_flow") {
                            // Inclusive pops "login" itself, so back from home never returns to
                            // the login screen.
                            popUpTo("login") { inclusive = true }
                        }
                    }
                )
            }
            composable("home_flow") {
                HomeFlow(
                    onLogout = {
                        rootNavController.navigate("login") {
                            // Likewise drops "home_flow" on logout, so back cannot reopen it.
                            popUpTo("home_flow") { inclusive = true }
                        }
                    }
                )
            }
        }
    }
}
