package sid.sdk.ui.utils.extensions

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * The height of the system status bar, in Dp, for content drawn below it.
 */
@Composable
fun getHeightStatusBar(): Dp = with(LocalDensity.current) { WindowInsets.statusBars.getTop(this).toDp() }
