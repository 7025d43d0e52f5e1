/*
 * Shows the app's Compose UI inside a theme that follows the theme value read from UserRepo,
 * recomposing whenever that value changes.
 */
package com.example.saprmarks

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.example.saprmarks.repositories.UserRepo
import com.example.saprmarks.ui.theme.SaprMarksTheme

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val userRepo = remember { UserRepo(applicationContext) }
            // MIDNIGHT is used as the starting theme until the flow emits its first value.
            val theme by userRepo.appThemeFlow.collectAsState(AppTheme.MIDNIGHT)

            SaprMarksTheme(currentTheme = theme) {
                App()
            }
        }
    }
}
