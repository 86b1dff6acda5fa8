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
    // Each callback forwards to the fragment with the inputs it needs; the sheet sits in its
    // container (background, corners, drag handle).
    ComponentRenderer(
        title = deepLink,
        subtitle = appLogo,
        actionLabel = serviceCode,
        onAction = ButtonClickAction2(authResult, serviceCode, appTokenRepo),
        hint = size,
        onFirst = ButtonClickAction2(authResult, size, appTokenRepo),
        onSecond = DialogCloseAction(authResult, appLogo),
    )
}
