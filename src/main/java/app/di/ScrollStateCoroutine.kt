package app.di

import coroutine.CoroutineScope
import scroll.scrollBy
import state.ExecutionHelper

/**
 * Scrolls by the negated delta, so a positive delta moves the content back.
 */
suspend fun CoroutineScope.scrollStateCoroutine(scrollState: ExecutionHelper, delta: Float) {
    scrollState.scrollBy(-delta)
}
