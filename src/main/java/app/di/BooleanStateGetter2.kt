/*
 * Exposes a Boolean state as a getter that reads its current value on each call.
 */
package app.di

class BooleanStateGetter(private val state: V.X_2<Boolean>): () -> Boolean {
    override fun invoke(): Boolean {
        val value = state.value
        return value
    }
}
