/*
 * Renders a bottom-sheet body from a ColumnScope. It draws a header row with the subtitle and a
 * translucent close button, then the title text, then two full-width buttons stacked vertically.
 * The three constructor callbacks go straight to the close button and the two buttons. The class
 * holds no state of its own.
 */
package app.di

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import ru.selranex.dgismobile.R

internal class BottomSheetContent(
    private val title: String,
    private val primaryLabel: String,
    private val secondaryLabel: String,
    private val subtitle: String,
    private val onPrimaryClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row {
            // weight(1f) lets the text take all the row width left after the close button's box is
            // measured, so long subtitles wrap instead of pushing the button off screen.
            DsTitleText(modifier = Modifier.weight(1f), text = subtitle)
            Box(
                modifier = Modifier.padding(top = Dimens.verticalPadding, end = Dimens.horizontalPadding),
                contentAlignment = Alignment.TopEnd,
            ) {
                // clip comes before background so the half-transparent white fill is drawn with
                // the rounded corners.
                Box(
                    modifier =
                        Modifier
                            .size(Dimens.closeButtonSize)
                            .clip(RoundedCornerShape(Dimens.closeButtonCornerRadius))
                            .background(Color.White.copy(alpha = 0.5f))
                            // Close click without ripple indication
                            .composed {
                                // Using remember inside composed keeps one interaction source per
                                // modifier instance across recompositions rather than creating a
                                // new one each time.
                                clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = onDismiss,
                                )
                            },
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_cross),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth,
                    )
                }
            }
        }
        // The title sits below the header row, as the second line of text in the sheet.
        DsDescriptionText(text = title)
        // The primary button has smallPadding at its bottom and the secondary button has
        // smallPadding at its top, so the gap between them is twice smallPadding.
        SidButton(
            onClick = onPrimaryClick,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.horizontalPadding,
                        top = Dimens.buttonTopPadding,
                        end = Dimens.horizontalPadding,
                        bottom = Dimens.smallPadding,
                    ),
            backgroundColor = Color.PrimaryGreen,
            text = primaryLabel,
        )
        // The secondary button inverts the palette: a SecondaryGreen fill with PrimaryGreen text.
        // Its bottom verticalPadding is the last spacing in the sheet.
        SidButton(
            onClick = onSecondaryClick,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.horizontalPadding,
                        top = Dimens.smallPadding,
                        end = Dimens.horizontalPadding,
                        bottom = Dimens.verticalPadding,
                    ),
            backgroundColor = Color.SecondaryGreen,
            text = secondaryLabel,
            textColor = Color.PrimaryGreen,
        )
    }
}
