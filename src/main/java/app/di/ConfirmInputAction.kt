/*
 * Confirm action for a two-field text entry, such as a value and its repeat.
 */
package app.di

import androidx.compose.runtime.MutableState

class ConfirmInputAction(
    private val onConfirm: () -> Unit,
    private val inputState: MutableState<String>,
    private val repeatState: MutableState<String>
): () -> Unit {
    override fun invoke(){
        // Input "ab" with repeat "ac" clears only the input and skips onConfirm; matching values
        // or a blank input both call onConfirm.
        when{
            inputState.value.isNotBlank() && (inputState.value != repeatState.value) -> inputState.value = ""
            inputState.value.isNotBlank() && (inputState.value == repeatState.value) -> onConfirm()
            else -> onConfirm()
        }
    }
}
