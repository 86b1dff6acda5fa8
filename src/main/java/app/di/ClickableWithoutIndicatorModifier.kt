/*
 * Wraps a click handler into a Modifier factory whose clicks show no ripple or other press
 * indication.
 */
package app.di

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

class ClickableWithoutIndicatorModifier(
    private val onClick: () -> Unit
) {
    fun create(modifier: Modifier): Modifier = modifier.composed {
        // composed gives each use site its own remembered MutableInteractionSource; indication =
        // null turns visual feedback off.
        this.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick
        )
    }
}
