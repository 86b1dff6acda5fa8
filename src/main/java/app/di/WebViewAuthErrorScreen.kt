/*
 * Shows a full-width error panel on the bottom-sheet background, with a retry message and a retry
 * button centred in it, and an optional close button pinned to the top-start corner. The retry
 * button calls onRefreshClick and the close button calls closeButtonListener. The screen keeps no
 * state of its own, so the caller decides what retrying or closing does.
 */
package app.di

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ru.selranex.dgismobile.R

@Composable
fun WebViewAuthErrorScreen(
    color: Long,
    closeButtonListener: () -> Unit,
    onRefreshClick: () -> Unit,
    modifier: Modifier = Modifier,
    showCloseButton: Boolean = true,
) {
    // The Box lets the close button sit over the centred column through align, without moving the
    // message or the button.
    Box(
        modifier = modifier
            .background(Color.BottomSheetBackground)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.Companion.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            WebViewRepeatDescriptionText(
                text = "Давайте начнём с самого начала?\nВозможно, просто интернет слетел",
                modifier = Modifier.padding(horizontal = Dimens.contentPadding),
            )

            Spacer(modifier = Modifier.height(Dimens.itemSpacing))

            // The caller passes color as a Long, and it goes to the repeat button as its colour.
            WebViewRepeatButton(
                onClick = onRefreshClick,
                modifier = Modifier.padding(horizontal = Dimens.contentPadding),
                backgroundColor = Color(color),
            )
        }

        // When showCloseButton is false, nothing is drawn in that corner and closeButtonListener
        // is never called.
        if (showCloseButton) {
            // The right-arrow icon is rotated 180 degrees, so it points the other way.
            WebViewCloseButton(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = Dimens.closeButtonPadding, top = Dimens.contentPadding),
                rotation = 180f,
                icon = R.drawable.ic_arrow_right,
                onClick = closeButtonListener,
            )
        }
    }
}
