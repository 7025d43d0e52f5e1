package com.example.saprmarks.ui.subject_details

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.saprmarks.R

/**
 * Back arrow of the details top bar; auto-mirrored so it points the right way in RTL layouts.
 */
@Composable
fun SubjectDetailsBackIcon() {
    // Tests find the back button by this desc_back description.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.desc_back))
}

/**
 * Label of the button that opens the group marks.
 */
@Composable
fun SubjectDetailsGroupLabel() {
    // Tests click this label by its btn_group text.
    Text(stringResource(R.string.btn_group))
}

/**
 * First list item: a small gap between the top bar and the first card.
 */
@Composable
fun SubjectDetailsListHeader() {
    Spacer(Modifier.height(8.dp))
}
