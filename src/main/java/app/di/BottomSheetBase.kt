/*
 * A base bottom sheet fragment that uses one fixed theme, opens fully expanded and runs a callback
 * the caller sets when it is detached.
 */
package app.di

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.selranex.dgismobile.R

open class BottomSheetBase : BottomSheetDialogFragment() {
    /**
     * Called from onDetach; by default it does nothing.
     */
    var onDismiss: () -> Unit = {}

    final override fun getTheme(): Int {
        return R.style.SIDBottomSheetDialogTheme
    }

    final override fun onDetach() {
        super.onDetach()
        this.onDismiss.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = this.getDialog()
        // The as? cast skips the behavior setup if the dialog is missing or is not a
        // BottomSheetDialog.
        val bottomSheetDialog = dialog as? BottomSheetDialog
        if (bottomSheetDialog != null) {
            // 3 is BottomSheetBehavior.STATE_EXPANDED. With skipCollapsed set, dragging the sheet
            // down goes straight to hidden and does not stop at collapsed.
            bottomSheetDialog.behavior.state = 3
            bottomSheetDialog.behavior.skipCollapsed = true
        }
    }
}
