package app.di

import androidx.browser.customtabs.CustomTabsCallback

/**
 * The callback the Custom Tabs session is created with ([CustomTabServiceConnection]).
 */
class ServiceCallback : CustomTabsCallback()
