/*
 * Exposes ElkViewModel.reload as a no-argument callback.
 */
package app.di

internal class RefreshAction(private val target: ElkViewModel) : () -> Unit {
    override fun invoke() {
        target.reload()
    }
}
