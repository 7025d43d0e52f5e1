/*
 * Keeps one shared composable lambda that draws the menu icon with a localized content
 * description, so callers reuse the same instance for icon slots.
 */
package com.example.saprmarks.ui.rating

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.saprmarks.R

object RatingUiSingletons {
    val menuIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = stringResource(R.string.desc_menu)
        )
    }
}
