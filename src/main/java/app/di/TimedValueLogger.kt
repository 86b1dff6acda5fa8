/*
 * Measures how long one prepare, trim and process pass over the value takes, then returns the
 * elapsed time together with the result.
 */
package app.di

import kotlin.time.TimeSource

internal class TimedValueLogger(
    private val value: String,
) : () -> String {
    override fun invoke(): String {
        val mark = TimeSource.Monotonic.markNow()
        ValueTools.prepare(value).trim().let(ValueTools::process)
        val time = mark.elapsedNow()
        // The result is computed again here, so the reported time covers only the first pass.
        return "FROM - time -$time value - ${ValueTools.prepare(value).trim().let(ValueTools::process)}"
    }
}
