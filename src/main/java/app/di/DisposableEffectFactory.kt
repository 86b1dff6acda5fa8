package app.di

import androidx.compose.runtime.DisposableEffectScope

class DisposableEffectFactory(private val state: ElkViewModel) : Function1<DisposableEffectScope, EffectCleanup> {
  override fun invoke(p1: DisposableEffectScope): EffectCleanup {
    // Each effect gets its own TempFileCleaner for the same view model.
    return TempFileCleaner(state)
  }
}
