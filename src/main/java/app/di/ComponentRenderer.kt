/*
 * Composable wrapper that hands its texts and all three callbacks unchanged to ComponentContent,
 * adding no state, layout or logic of its own.
 */
package app.di

import androidx.compose.runtime.Composable

@Composable
internal fun ComponentRenderer(
    title: String,
    subtitle: String,
    actionLabel: String,
    onAction: () -> Unit,
    hint: String,
    onFirst: () -> Unit,
    onSecond: () -> Unit,
) {
    ComponentContent(
        title = title,
        subtitle = subtitle,
        actionLabel = actionLabel,
        onAction = onAction,
        hint = hint,
        onFirst = onFirst,
        onSecond = onSecond,
    )
}
