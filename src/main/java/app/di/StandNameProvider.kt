/*
 * Supplies a kotlinx.serialization enum serializer for StandName under a fixed serial name. It
 * reaches the library's internal factory by suppressing visibility checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createSimpleEnumSerializer

private object StandNameProvider : Function0<KSerializer<StandName>> {
    override fun invoke(): KSerializer<StandName> {
        val serializer = createSimpleEnumSerializer("sid.sdk.global.models.StandName", StandName.values())
        return serializer
    }
}
