/*
 * Decodes and encodes Defaults as a structure with one optional string element, ssoOpenIn, at
 * index 0. Decoding tracks whether that element was present and passes this flag to the Defaults
 * constructor. Encoding leaves the element out when its value is "browser", unless the format asks
 * for defaults to be written.
 */
package app.di

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
public object DefaultsSerializer : GeneratedSerializer<Defaults> {
    public override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("sid.sdk.config.domain.models.Defaults") {
            element<String>("ssoOpenIn", isOptional = true)
        }

    public override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer())

    public override fun deserialize(decoder: Decoder): Defaults {
        val serialDesc = this.descriptor
        val local = decoder.beginStructure(serialDesc)
        // Seen starts at 1 for the sequential path, where the decoder supplies every element in
        // order, so the field is always present.
        var seen = 1
        var ssoOpenIn: String? = null
        if (local.decodeSequentially()) {
            ssoOpenIn = local.decodeStringElement(serialDesc, 0)
        } else {
            // In the indexed path the field may be absent, so seen resets to 0 and becomes 1 only
            // when index 0 arrives. For example, input {} leaves seen at 0 and ssoOpenIn null.
            seen = 0
            var decoding = true
            while (decoding) {
                val index = local.decodeElementIndex(serialDesc)
                if (index == -1) {
                    decoding = false
                } else {
                    // Only index 0 is known. Any other non-negative index fails rather than being
                    // skipped.
                    if (index != 0) {
                        throw SerializationException("An unknown field for index $index")
                    }

                    ssoOpenIn = local.decodeStringElement(serialDesc, 0)
                    seen = 1
                }
            }
        }

        local.endStructure(serialDesc)
        return Defaults(seen, ssoOpenIn)
    }

    public override fun serialize(encoder: Encoder, value: Defaults) {
        val serialDesc = this.descriptor
        val local = encoder.beginStructure(serialDesc)
        // With encodeDefaults off, "browser" writes nothing while "app" writes the field; with it
        // on, both are written.
        if (local.shouldEncodeElementDefault(serialDesc, 0) || value.ssoOpenIn != "browser") {
            local.encodeStringElement(serialDesc, 0, value.ssoOpenIn)
        }

        local.endStructure(serialDesc)
    }
}
