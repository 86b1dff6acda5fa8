/*
 * Serializes AndroidVersionSdkData as a structure with three optional elements: "current",
 * "warning" and "error". Its descriptor, serialize, deserialize and childSerializers all use the
 * same index order. An element whose value equals its default ("" or an empty set) is written only
 * when the format asks for defaults. When an element is missing on read, the decoder keeps that
 * default.
 */
package app.di

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object AndroidVersionSdkDataSerializer : KSerializer<AndroidVersionSdkData> {
    /** The element serializers by index; only the set at index 2 needs one. */
    private val serializers: Array<KSerializer<Set<String>>?> = arrayOf(null, null, SetSerializer(String.serializer()))

    /**
     * Index 0 holds currentVersion, index 1 holds warningVersion and index 2 holds errorSet.
     * Marking every element optional lets input that lacks any of them still decode.
     */
    public override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("sid.sdk.config.domain.models.AndroidVersionSdkData") {
                    element<String>("current", isOptional = true)
                    element<String>("warning", isOptional = true)
                    element("error", serializers[2]!!.descriptor, isOptional = true)
                }

    public override fun serialize(encoder: Encoder, `value`: AndroidVersionSdkData): Unit {
        val output = encoder.beginStructure(descriptor)
        val shouldEncode0 = output.shouldEncodeElementDefault(descriptor, 0)
        // If the format skips defaults and currentVersion is "", no "current" element is written.
        // Decoding then restores "".
        if (shouldEncode0 || `value`.currentVersion != "") {
            output.encodeStringElement(descriptor, 0, `value`.currentVersion)
        }

        val shouldEncode1 = output.shouldEncodeElementDefault(descriptor, 1)
        if (shouldEncode1 || `value`.warningVersion != "") {
            output.encodeStringElement(descriptor, 1, `value`.warningVersion)
        }

        val shouldEncode2 = output.shouldEncodeElementDefault(descriptor, 2)
        // The check uses set equality, so any empty errorSet counts as the default and is skipped.
        if (shouldEncode2 || `value`.errorSet != emptySet<String>()) {
            output.encodeSerializableElement(descriptor, 2, serializers[2]!!, `value`.errorSet)
        }

        output.endStructure(descriptor)
    }

    public override fun deserialize(decoder: Decoder): AndroidVersionSdkData {
        val input = decoder.beginStructure(descriptor)
        var index = 0
        var `value` = 0
        var isMutable = true
        var local0 = ""
        var local1 = ""
        var local2 = emptySet<String>()
        // Sequential mode is only for formats that guarantee every element in index order. Here
        // the value 7 (binary 111) marks all three elements as read.
        if (input.decodeSequentially()) {
            local0 = input.decodeStringElement(descriptor, 0)
            local1 = input.decodeStringElement(descriptor, 1)
            index = 7
            local2 = input.decodeSerializableElement(descriptor, 2, serializers[2]!!, local2) as
                    Set<String>
        } else {
            while (isMutable) {
                // Indexes come in whatever order the input holds them. Each case ORs its bit into
                // index, so after "error" and "current" the value is 0b101.
                `value` = input.decodeElementIndex(descriptor)
                when (`value`) {
                    0 -> {
                        local0 = input.decodeStringElement(descriptor, 0)
                        index = index or 0b00000001
                    }
                    1 -> {
                        local1 = input.decodeStringElement(descriptor, 1)
                        index = index or 0b00000010
                    }
                    2 -> {
                        local2 = input.decodeSerializableElement(descriptor, 2, serializers[2]!!,
                                local2) as Set<String>
                        index = index or 0b00000100
                    }
                    // An index outside 0 to 2 stops decoding with a SerializationException rather
                    // than being skipped.
                    CompositeDecoder.DECODE_DONE -> isMutable = false
                    else -> throw SerializationException("An unknown field for index ${`value`}")
                }
            }
        }
        input.endStructure(descriptor)
        // The constructor arguments are positional and must match the element order 0, 1, 2.
        return AndroidVersionSdkData(local0, local1, local2)
    }

    /**
     * The serializers are returned in element index order: two string serializers, then the set
     * serializer.
     */
    public fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer(), serializers[2]!!)
    }
}
