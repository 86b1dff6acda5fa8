/*
 * Draws a themed header bar: a spacer as tall as the status bar, then a row with an optional back
 * arrow on the left and a close cross on the right. The header reports its total height through
 * onPaddingListener, so the content below can be padded to match. Background and icon colors come
 * from a dark or a light pair, chosen by ThemeUtils.isDarkTheme. Both icons share one tint filter.
 */
package app.di

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import ru.selranex.dgismobile.R

@Composable
fun WebViewHeaderWithBackAndClose(
   isShowBack: () -> Boolean,
   modifier: Modifier = Modifier,
   onBack: () -> Unit,
   onClose: () -> Unit,
   onPaddingListener: (Dp) -> Unit,
) {
   
   // Converts the top status-bar inset from pixels to dp at the current density; for example, 72
   // px at density 3 gives 24.dp.
   val statusBarHeight = with(LocalDensity.current) { WindowInsets.statusBars.getTop(this).toDp() }
   // Runs on every composition rather than inside an effect, so the listener must tolerate
   // repeated identical calls; with a 24.dp status bar it receives 24.dp plus
   // Dimens.headerIconSize.
   onPaddingListener(statusBarHeight + Dimens.headerIconSize)
   
   val isDarkTheme = ThemeUtils.isDarkTheme(currentComposer)
   val backgroundColor = if (isDarkTheme) Color(0xFF121212) else Color(0xFFF5F5F5)
   val iconColor = if (isDarkTheme) Color(0xFFFFFFFF) else Color(0xFF000000)
   // Keyed on iconColor, so the tint filter is rebuilt only when the theme flips.
   val iconColorFilter = remember(iconColor) { mutableStateOf(ColorFilter.tint(iconColor)) }

   
   // The background also covers the status-bar spacer, so the header color runs up behind the
   // system status bar.
   Column(modifier = modifier.fillMaxWidth().background(backgroundColor)) {
      Spacer(modifier = Modifier.height(statusBarHeight).fillMaxWidth())
      
      Row(
          modifier = Modifier.fillMaxWidth(),
          verticalAlignment = Alignment.CenterVertically
      ) {
         // Evaluated on each composition; when it returns false, the back arrow is omitted and the
         // close cross sits alone at the end of the row.
         if (isShowBack()){
            Image(
               painter = painterResource(R.drawable.ic_sid_arrow_big),
               contentDescription = "Вернуться назад",
               modifier = Modifier
                  .size(Dimens.headerIconSize)
                  .clickable { onBack() },
               contentScale = ContentScale.FillWidth,
               colorFilter = iconColorFilter.value
            )
         }
         // The weighted spacer takes all free width, pushing the close cross to the right edge.
         Spacer(modifier = modifier.weight(1f))
         // Always shown; like the back arrow, it is sized to Dimens.headerIconSize, which sets the
         // row height that onPaddingListener adds.
         Image(
            painter = painterResource(R.drawable.ic_cross_without_curve),
            contentDescription = "Закрыть браузер",
            modifier = Modifier
               .size(Dimens.headerIconSize)
               .clickable { onClose() },
            contentScale = ContentScale.FillWidth,
            colorFilter = iconColorFilter.value
         )
         
      }
   }
}
