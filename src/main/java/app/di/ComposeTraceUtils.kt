package app.di

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Intrinsics

/** Checks the receiver, opens a replaceable group and reports whether composition tracing is on. */
fun isComposeTracing(receiver: Color.Companion?, parameterName: String, composer: Composer, key: Int): Boolean {
  // Throws if the receiver is null, before any group is opened.
  Intrinsics.checkNotNullParameter(receiver, parameterName)
  // The caller has to close this replaceable group, including when the result is false.
  composer.startReplaceableGroup(key)
  return isTraceInProgress()
}
