/*
 * Installs a key listener on a WebView that runs a callback when the back key is released and
 * reports that key as handled.
 */
package app.di

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView

internal fun WebView.setBackKeyListener(listener: () -> Unit) {
    setOnKeyListener { view, keyCode, event ->
        handleBackKey(listener, view, keyCode, event)
    }
}

private fun handleBackKey(
    listener: () -> Unit,
    view: View?,
    keyCode: Int,
    event: KeyEvent?,
): Boolean =
    if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
        listener.invoke()
        // Consumes only the back release; the back press and every other key return false and pass
        // on to the view.
        true
    } else {
        false
    }
