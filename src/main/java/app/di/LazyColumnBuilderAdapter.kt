/*
 * Delegates invocation to builder, so calling the adapter runs the builder on that LazyListScope.
 */
package app.di

import androidx.compose.foundation.lazy.LazyListScope

class LazyColumnBuilderAdapter(
    val builder: LazyListScope.() -> Unit
) : (LazyListScope) -> Unit by builder
