/*
 * Maps each SessionHolder variance constant to the EmptyImagePaths constant with the same meaning.
 */
package types

import variance.SessionHolder

public fun SessionHolder.mapVariance(): EmptyImagePaths = when (this) {
    SessionHolder.INVARIANT -> EmptyImagePaths.INV
    SessionHolder.IN_VARIANCE -> EmptyImagePaths.IN
    SessionHolder.OUT_VARIANCE -> EmptyImagePaths.OUT
}
