package app.di

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable

@Composable
public fun App2AppSheetContent(
    appLogo: String,
    deepLink: String,
    serviceCode: String,
    size: String,
    authResult: AuthDialogFragment,
    appTokenRepo: Uri,
) {
    // Each callback forwards to the fragment with the inputs it needs.
    Column {
        BottomSheetContent(
            subtitle = appLogo,
            title = deepLink,
            primaryLabel = serviceCode,
            onPrimaryClick = ButtonClickAction2(authResult, serviceCode, appTokenRepo),
            secondaryLabel = size,
            onSecondaryClick = ButtonClickAction2(authResult, size, appTokenRepo),
            onDismiss = DialogCloseAction(authResult, appLogo),
        )(this)
    }
}
