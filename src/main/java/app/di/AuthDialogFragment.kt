/*
 * Builds the content of a bottom sheet dialog as a Compose view. onCreateView prepares the title,
 * description and button texts and reads the required uri argument. It then records a Show
 * analytics event and passes the texts, the fragment itself and the uri to App2AppSheetContent.
 * Without a uri the dialog is dismissed before any event is tracked or content is set.
 */
package app.di

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.text.HtmlCompat
import ru.selranex.dgismobile.R

/**
 * Реализация BottomSheetBase, которая отвечает за логику открытия shared bottom sheet.
 */
class AuthDialogFragment : BottomSheetBase() {

    internal val presenter: Lazy<AuthAnalyticsHolder> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, UserSessionProvider)

    /**
     * Возвращает ViewModel привязанную к фрагменту.
     *
     * @return ViewModel, связанная с фрагментом.
     */
    private val viewModel: UiViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelStoreProvider(this, FragmentProvider(this))
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = this.requireContext()

        // Инициализируем ComposeView.
        val composeView = ComposeView(context)
        // The composition is disposed when the view tree's lifecycle owner is destroyed.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        // Готовим тексты диалога.
        val dialogTitle =
            getString(R.string.sid_open_sb_title).visibleSpace()
        // The resource is parsed as HTML and flattened to plain text, so markup is dropped while
        // the text still serves as the format pattern.
        val descriptionFormat =
            HtmlCompat.fromHtml(
                getString(R.string.sid_open_sb_description).visibleSpace(),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            ).toString()
        // When the stored partner name is null, a generic partner string from resources fills the
        // placeholder.
        val description = String.format(
            descriptionFormat,
            viewModel.uiRamStorage.getProperties().partnerName
                ?: composeView.context.getString(R.string.sid_open_sb_service_partner)
        )
        val dialogContinue = getString(R.string.sid_ds_continue)
        val dialogCancel = getString(R.string.sid_auth_by_continue)
        // API 33 and later use the typed getParcelable overload, and older versions use the
        // untyped one.
        val uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable("uri", Uri::class.java)
            } else {
                arguments?.getParcelable<Uri>("uri")
            }
                ?: run {
                    // With no uri, the sheet closes even if state was already saved, and the empty
                    // view is returned.
                    this.dismissAllowingStateLoss()
                    return composeView
                }

        val analyticEvent = AnalyticsEvent(
            type = "Show",
            sbUrl = (presenter.value.generalRamStorage as GeneralRamStorage2).currentUrl,
            sessionId = (presenter.value.authRamStorage as EventDispatcher).sessionId,
            sdkVersion = AppInfo2.getVersionName(),
            clientId = presenter.value.generalRamStorage.currentClientId,
            title = dialogTitle
        )
        presenter.value.analyticCollector.track(analyticEvent)

        // Устанавливаем содержимое Composable
        composeView.setContent {
            App2AppSheetContent(
                dialogTitle,
                description,
                dialogContinue,
                dialogCancel,
                this@AuthDialogFragment,
                uri
            )
        }
        return composeView
    }

    companion object {

        const val defaultFlags: Int = 0
    }
}
