/*
 * Acts as the close handler of an auth dialog. It gathers URLs, the session id and the app version
 * from the presenter's storages, tracks a "Close" analytics event tagged with the dialog title,
 * and only then dismisses the dialog.
 */
package app.di

class DialogCloseAction(private val owner: AuthDialogFragment, private val titleDialog: String) : Function0<Unit> {

  override fun invoke() {
    val holder = owner.presenter.value
    // The hard casts throw ClassCastException if the presenter holds other storage
    // implementations.
    val url = (holder.generalRamStorage as GeneralRamStorage2).getUrl()
    val versionName = AppInfo2.getVersionName()
    val sessionId = (holder.authRamStorage as EventDispatcher).sessionId
    val currentUrl = (holder.generalRamStorage as GeneralRamStorage2).currentUrl
    val event = AnalyticsEvent("Close", currentUrl, sessionId, versionName, url, titleDialog)
    holder.analyticCollector.track(event)
    owner.dismiss()
  }
}
