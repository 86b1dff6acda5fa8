/*
 * Suspends while scrolling the state by the opposite of delta, so a delta of 30f scrolls by -30f.
 */
package app.di

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.scrollBy
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.scrollStateCoroutine(scrollState: ScrollableState, delta: Float) {
    scrollState.scrollBy(-delta)
}
