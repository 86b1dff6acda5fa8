/*
 * Supplies a TempFileCleaner bound to the given ElkViewModel as the dispose result of a
 * DisposableEffect, ignoring the scope.
 */
package app.di

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class DisposableEffectFactory(private val state: ElkViewModel) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
    return TempFileCleaner(state)
  }
}
