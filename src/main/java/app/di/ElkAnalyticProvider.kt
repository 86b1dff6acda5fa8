/*
 * Wraps the container's StorageComponents in a new AnalyticHolder on each call.
 */
package app.di

internal class ElkAnalyticProvider(
    private val container: DiContainer
) : () -> AnalyticHolder {

    override fun invoke(): AnalyticHolder {
        val repository = container.get<StorageComponents>()
        return AnalyticHolder(repository)
    }
}
