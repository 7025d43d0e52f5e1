/*
 * Theme choices, each tied to a string resource used as its display title.
 */
package com.example.saprmarks

import androidx.annotation.StringRes

enum class AppTheme(@StringRes val titleResId: Int) {
    SYSTEM(R.string.theme_system),
    MIDNIGHT(R.string.theme_midnight),
    CYBERPUNK(R.string.theme_cyberpunk),
    AMOLED(R.string.theme_amoled)
}
