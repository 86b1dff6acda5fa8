package app.di

class ClearStringAction(private val state: V.X_2<String>) : Function0<Unit> {
    override fun invoke() {
        // Cleared to an empty string, not null, because the state holds a non-null String.
        state.value = ""
    }
}
