package app.di

import kotlinx.coroutines.CoroutineScope

// Intentionally does nothing
suspend fun CoroutineScope.EmptySuspendAction() {
}
