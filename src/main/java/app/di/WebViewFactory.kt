package app.di

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Фабрика для предоставления настроенного веб-просмотра.
 *
 * @param context Контекст, в котором создается веб-просмотр.
 * @property onLoad Действие, вызываемое по нажатию на кнопку "назад".
 * @return Сконфигурированный экземпляр веб-просмотра с добавленным на него слушателем нажатия на кнопку "назад".
 * @see WebView
 */
internal class WebViewFactory(
    private val onLoad: () -> Unit,
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return WebView(context).apply {
            // A 1 by 1 size keeps the view almost invisible until a parent gives it other layout
            // params.
            layoutParams = ViewGroup.LayoutParams(1, 1)
            // Focus lets the view receive key events, which the back key listener needs.
            requestFocus()
            setBackKeyListener(onLoad)
        }
    }
}
