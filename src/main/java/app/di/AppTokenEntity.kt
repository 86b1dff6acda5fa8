package app.di

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/** The app token as it is kept in storage; [createTime] is stored under "expiresTime". */
@Serializable(with = AppTokenEntitySerializer::class)
data class AppTokenEntity(
    val token: String,
    val createTime: Long,
    val typeAuth: AuthType?,
) {
    /**
     * Indices here must match write: 0 token, 1 createTime, 2 typeAuth.
     */
    companion object {
        /** The element serializers in index order; index 2 is the non-null AuthType one. */
        fun getChildSerializers(): Array<KSerializer<*>> =
            arrayOf(String.serializer(), Long.serializer(), AuthType.serializer())

        /** Writes the three elements of [value] in index order. */
        fun write(value: AppTokenEntity, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, value.token)
            output.encodeLongElement(descriptor, 1, value.createTime)
            // Written as nullable, so a token saved without an auth type keeps typeAuth null.
            output.encodeNullableSerializableElement(descriptor, 2, AuthType.serializer(), value.typeAuth)
        }
    }
}
