/*
 * Click callback for an auth dialog that reports the named button to the presenter, opens the URI
 * outside the app and then dismisses the dialog.
 */
package app.di

import android.net.Uri
import androidx.fragment.app.FragmentActivity

internal class ButtonClickAction2(
    private val fragment: AuthDialogFragment,
    private val buttonName: String,
    private val uri: Uri,
) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            val holder = presenter
            holder.value.sendClickEvent(buttonName)
            // requireActivity throws IllegalStateException when the fragment is not attached to an
            // activity.
            val activity: FragmentActivity = requireActivity()
            LinkOpener.External.open(activity, uri)
            dismiss()
        }
    }
}
