/*
 * Helpers that configure and drive a WebView. Both setup routines apply identical settings, wipe
 * history, cache and form data, obtain a trust manager and install a SecureWebViewClient wired to
 * the caller's callbacks. They differ in which adapter objects they pass and in whether they
 * replace AppGlobals.handler. Smaller helpers handle back navigation and typing text into the
 * focused page input.
 */
package app.di

import android.annotation.SuppressLint
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebSettings
import android.webkit.WebView
import javax.net.ssl.X509TrustManager

/**
 * Goes back in the view's history when it has any; with a null view or an empty history it calls
 * the listener instead.
 */
fun goBackOrInvoke(view: WebView?, backButtonListener: () -> Unit) {
  if (view?.canGoBack() == true) {
    view.goBack()
  } else {
    backButtonListener()
  }
}

/**
 * Applies the same WebSettings and cleanup as setupWebViewWithDefaults, but builds an
 * SecureWebViewClient with the auth callbacks and always replaces AppGlobals.handler.
 */
@SuppressLint("SetJavaScriptEnabled")
internal fun WebView.setupWebView(
  onLoad: WebViewNavigationState,
  onError: () -> Unit,
  deeplinkWasRun: (String) -> Unit,
  onPDFLink: (String) -> Unit,
  startUpdateHost: (String, Boolean) -> Unit,
  onRedirectCT: () -> Unit,
  onRunNewWebView: SetStringValueLambda,
) {
  // The local lazy delegate yields a new holder per setup call, created when it is first read
  // below.
  val trustManagerHolder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TrustManagerHolder() }

  // Turns on JavaScript and DOM storage, turns off content and file access, and disables caching
  // so that every load goes to the network.
  settings.javaScriptEnabled = true
  settings.allowContentAccess = false
  settings.allowFileAccess = false
  settings.domStorageEnabled = true
  settings.cacheMode = WebSettings.LOAD_NO_CACHE
  // Passing true to clearCache also removes disk-cached files, so the view keeps no state from
  // earlier pages.
  clearHistory()
  clearCache(true)
  clearFormData()

  val holder = trustManagerHolder
  // The trust manager is created once and cached in the holder; a failure leaves it null
  val trustManager: X509TrustManager? = runCatching {
    holder.trustManager
      ?: holder.createTrustManager(holder.certificateSource).also { holder.trustManager = it }
  }.getOrNull()

  // A null trust manager is passed through unchanged. Both the URL-change and new-window hooks end
  // in the same onRunNewWebView callback.
  webViewClient = SecureWebViewClient(
    socketFactory = trustManager,
    onWebUrl = StringBooleanCallback(startUpdateHost),
    performError = EmptyWebViewCallback,
    onLink = WebViewLinkOpener({ deeplinkWasRun(it.toString()) }, this),
    onUrlChange = UriStringAdapter(onRunNewWebView),
    onNewWindow = NewWebViewAdapter(onRunNewWebView),
    onLoad = onLoad,
    onError = onError
  )

  // Overwrites any earlier default handler with one bound to this view.
  AppGlobals.handler = WebViewScriptRunner(this)
}

/**
 * Adapts the single-string SetStringValueLambda to the two-argument NewWebViewLink interface.
 */
private class NewWebViewAdapter(private val onRunNewWebView: SetStringValueLambda) : NewWebViewLink {
  /**
   * The realColorPC argument is dropped; only the link is passed on.
   */
  override fun onRunNewWebView(link: String, realColorPC: String) {
    this.onRunNewWebView.invoke(link)
  }
}

/**
 * Does the same settings and trust-manager setup as setupWebView, but with optional empty-callback
 * defaults. It wires PageLoadListener, an ExternalLinkOpener that honours isRedirect, a
 * PdfUrlHandler that calls onRedirectCT, and a WebAuthUriHandler that receives onLoad and
 * onPDFLink. AppGlobals.handler is replaced only when registerOnClick is true.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.setupWebViewWithDefaults(
  isRedirect: Boolean = false,
  registerOnClick: Boolean = false,
  onLoad: (Boolean) -> Unit = UiDefaults.emptyFunction1,
  onError: () -> Unit = UiDefaults.emptyFunction0,
  deeplinkWasRun: (String) -> Unit = UiDefaults.emptyFunction1,
  onPDFLink: (String) -> Unit = UiDefaults.emptyFunction1,
  onRedirectCT: () -> Unit = UiDefaults.emptyFunction0,
  startUpdateHost: (String, Boolean) -> Unit
) {
  // As in setupWebView, a fresh holder is created per call and read right away.
  val trustManagerHolder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TrustManagerHolder() }

  settings.javaScriptEnabled = true
  settings.allowContentAccess = false
  settings.allowFileAccess = false
  settings.domStorageEnabled = true
  settings.cacheMode = WebSettings.LOAD_NO_CACHE
  clearHistory()
  clearCache(true)
  clearFormData()

  val holder = trustManagerHolder
  // The trust manager is created once and cached in the holder; a failure leaves it null
  val trustManager: X509TrustManager? = runCatching {
    holder.trustManager
      ?: holder.createTrustManager(holder.certificateSource).also { holder.trustManager = it }
  }.getOrNull()

  webViewClient = SecureWebViewClient(
    socketFactory = trustManager,
    onWebUrl = StringBooleanCallback(startUpdateHost),
    performError = PageLoadListener,
    onLink = ExternalLinkOpener({ deeplinkWasRun(it.toString()) }, isRedirect, this),
    onUrlChange = PdfUrlHandler(this, onRedirectCT),
    onNewWindow = WebAuthUriHandler(onLoad, this, onPDFLink),
    onLoad = onLoad,
    onError = onError
  )
  // With registerOnClick false, any handler installed earlier stays in place, even one bound to
  // another view.
  if (registerOnClick) {
    AppGlobals.handler = WebViewScriptRunner(this)
  }
}

/**
 * Types text into the view's input connection as if entered one key at a time.
 */
fun WebView.typeText(text: String) {
  val editorInfo = EditorInfo()

  // Returns without typing when the view offers no input connection, for example when no editable
  // element is focused.
  val inputConnection: InputConnection = this.onCreateInputConnection(editorInfo) ?: return
  text.forEach {
    // Each character is committed on its own with cursor position 1, which places the cursor after
    // it; "ab" becomes two commits, "a" then "b".
    inputConnection.commitText(it.toString(), 1)
  }
}
