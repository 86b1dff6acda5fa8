package app.di

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.CompositeDecoder

/**
 * Serializer for ToggleSettings (a Java class, so the plugin makes none) with its four optional
 * switches at indices 0 to 3. A switch that is absent takes the ToggleSettings default, through
 * the bit mask its constructor reads (bit i set when element i was read).
 */
object ToggleSettingsSerializer : KSerializer<ToggleSettings> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("sid.sdk.config.domain.models.Toggles") {
            val boolean = Boolean.serializer().descriptor
            element("sidWebViewEnabled", boolean, isOptional = true)
            element("sidDOIDC2AppEnabled", boolean, isOptional = true)
            element("sidAppTokenEnabled", boolean, isOptional = true)
            element("app2appDialogEnabled", boolean, isOptional = true)
        }

    override fun deserialize(decoder: Decoder): ToggleSettings {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        val values = BooleanArray(4)
        var seen = 0
        // Sequential decoding gives every element in order, so all four bits are set: 15 is
        // 0b1111.
        if (input.decodeSequentially()) {
            for (i in 0 until 4) values[i] = input.decodeBooleanElement(desc, i)
            seen = 15
        } else {
            while (true) {
                val index = input.decodeElementIndex(desc)
                if (index == CompositeDecoder.DECODE_DONE) break
                // Unknown indices are rejected, not skipped, since the descriptor has exactly four
                // elements.
                if (index !in 0 until 4) throw SerializationException("An unknown field for index $index")
                values[index] = input.decodeBooleanElement(desc, index)
                // Reading only elements 0 and 2 gives seen 0b0101 = 5, so switches 1 and 3 take
                // their defaults.
                seen = seen or (1 shl index)
            }
        }
        // Must run after the last element is read and before the result is returned.
        input.endStructure(desc)
        // Unread slots are false here; the mask, not these values, decides which switches get
        // defaults.
        return ToggleSettings(seen, values[0], values[1], values[2], values[3])
    }

    override fun serialize(encoder: Encoder, value: ToggleSettings) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // Each switch is written only when it differs from its default or the format asks for
        // defaults: sidWebViewEnabled false, sidDOIDC2AppEnabled true, sidAppTokenEnabled true,
        // app2appDialogEnabled false.
        if (output.shouldEncodeElementDefault(desc, 0) || value.sidWebViewEnabled) {
            output.encodeBooleanElement(desc, 0, value.sidWebViewEnabled)
        }
        // Negated because this switch defaults to true; index 2 is the same, while 0 and 3 default
        // to false.
        if (output.shouldEncodeElementDefault(desc, 1) || !value.sidDOIDC2AppEnabled) {
            output.encodeBooleanElement(desc, 1, value.sidDOIDC2AppEnabled)
        }
        if (output.shouldEncodeElementDefault(desc, 2) || !value.sidAppTokenEnabled) {
            output.encodeBooleanElement(desc, 2, value.sidAppTokenEnabled)
        }
        if (output.shouldEncodeElementDefault(desc, 3) || value.app2appDialogEnabled) {
            output.encodeBooleanElement(desc, 3, value.app2appDialogEnabled)
        }
        output.endStructure(desc)
    }
}
