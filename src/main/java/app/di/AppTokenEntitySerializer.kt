/*
 * Converts AppTokenEntity to and from kotlinx.serialization as a three-element structure of token,
 * expiresTime and nullable typeAuth. serialize lets AppTokenEntity.write fill the elements inside
 * one structure. deserialize reads them either in order or by index, records each arrival in a bit
 * mask, and fails unless all three appeared. The element order in the descriptor fixes the indices
 * 0, 1 and 2 that both directions use.
 */
package app.di

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.throwMissingFieldException

object AppTokenEntitySerializer : KSerializer<AppTokenEntity> {
    /**
     * The serial name is a fixed string, so the encoded form does not depend on this object's
     * package or name.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("sid.sdk.app_token.data.models.entities.AppTokenEntity") {
                element<String>("token")
                element<Long>("expiresTime")
                element("typeAuth", AuthType.serializer().nullable.descriptor)
            }

    override fun serialize(
        encoder: Encoder,
        value: AppTokenEntity,
    ) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        AppTokenEntity.write(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    @OptIn(InternalSerializationApi::class)
    override fun deserialize(decoder: Decoder): AppTokenEntity {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        val fields: Array<KSerializer<*>> = AppTokenEntity.getChildSerializers()
        var querie: String? = null
        var expiresTime: Long = 0L
        var typeAuth: AuthType? = null
        // Bit mask of the elements that were read
        var seen = 0
        // Formats that decode sequentially promise every element in descriptor order, so all three
        // are read directly and every mask bit (1, 2 and 4, together 7) is set.
        if (composite.decodeSequentially()) {
            querie = composite.decodeStringElement(descriptor, 0)
            expiresTime = composite.decodeLongElement(descriptor, 1)
            typeAuth = composite.decodeNullableSerializableElement(descriptor, 2, fields[2], null) as AuthType?
            seen = 7
        } else {
            var loop = true
            while (loop) {
                // Elements may arrive in any order here; each sets its own bit, and an index
                // outside 0..2 throws.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        querie = composite.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        expiresTime = composite.decodeLongElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        typeAuth =
                            composite.decodeNullableSerializableElement(
                                descriptor,
                                2,
                                fields[2],
                                typeAuth,
                            ) as AuthType?
                        seen = seen or 4
                    }

                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        composite.endStructure(descriptor)
        // typeAuth is required even though it may be null: input with only token and typeAuth
        // gives seen = 1 or 4 = 5, and 5 and 7 is not 7, so expiresTime is reported as missing.
        if ((seen and 7) != 7) {
            throwMissingFieldException(seen, 7, descriptor)
        }
        // The decoded expiresTime becomes createTime; the token assertion holds because bit 1
        // proves it was read.
        return AppTokenEntity(
            token = querie!!,
            createTime = expiresTime,
            typeAuth = typeAuth,
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun childSerializers(): Array<KSerializer<*>> {
        // Only the typeAuth serializer comes from the entity, made nullable to match the
        // descriptor.
        val fields: Array<KSerializer<*>> = AppTokenEntity.getChildSerializers()
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            Long.serializer(),
            (fields[2] as KSerializer<Any>).nullable,
        )
    }
}
