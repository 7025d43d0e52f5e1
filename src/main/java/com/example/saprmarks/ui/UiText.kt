/*
 * Holds display text either as a literal string or as a string resource with format arguments,
 * resolved to text during composition.
 */
package com.example.saprmarks.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

sealed class UiText {
    class StringResource(val resId: Int, vararg val args: Any) : UiText()
    data class DynamicString(val value: String) : UiText()

    @Composable
    fun asString(): String {
        /**
         * Resource text is resolved only here, because stringResource must run inside a
         * composable.
         */
        return when (this) {
            is DynamicString -> value
            is StringResource -> stringResource(resId, *args)
        }
    }
}
