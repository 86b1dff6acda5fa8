package app.di

import android.net.Uri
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
    Content(
        appLogo = appLogo,
        deepLink = deepLink,
        serviceCode = serviceCode,
        onSetup = { authResult.onSetupClick(serviceCode, appTokenRepo) },
        size = size,
        onTryAgain = { authResult.onTryAgainClick(size, appTokenRepo) },
        onBack = { authResult.onBackClick(appLogo) },
    )
}
