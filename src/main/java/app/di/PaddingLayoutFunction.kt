/*
 * Builds a content transition that pairs a vertical slide in from SlideInOffset plus a fade in
 * with a vertical slide out to SlideOutOffset plus a fade out. It also builds a size transform
 * that clips content while it resizes.
 */
package app.di

import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith

class PaddingLayoutFunction : Function1<Any?, Any?> {

  override fun invoke(p1: Any?): Any? {
    (slideInVertically(initialOffsetY = SlideInOffset) + fadeIn()) togetherWith
      (slideOutVertically(targetOffsetY = SlideOutOffset) + fadeOut())
    SizeTransform(clip = true)
    // Always fails; the built transforms are discarded
    throw NullPointerException()
  }
}
