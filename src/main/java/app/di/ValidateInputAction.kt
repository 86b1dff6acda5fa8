/*
 * Confirm action for an input check. A non-blank entry that differs from the expected value is
 * cleared. A matching entry or a blank entry goes to goBackOrInvoke with the current web view and
 * onValidated.
 */
package app.di

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class ValidateInputAction(
    private val onValidated: () -> Unit,
    private val inputState: MutableState<String>,
    private val expectedState: MutableState<String>,
    private val webViewState: MutableState<WebView?>,
) : () -> Unit {
    override fun invoke() {
        when {
            // For example, input "12" with expected "34" clears the field and does not call
            // goBackOrInvoke.
            inputState.value.isNotBlank() && inputState.value != expectedState.value ->
                inputState.value = ""
            inputState.value.isNotBlank() && inputState.value == expectedState.value ->
                goBackOrInvoke(webViewState.value, onValidated)
            else -> goBackOrInvoke(webViewState.value, onValidated)
        }
    }
}
