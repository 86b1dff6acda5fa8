/*
 * Converts ConfigEntity to and from any kotlinx.serialization format through a 14-element class
 * descriptor whose indices are shared by serialize, deserialize and childSerializers. Encoding
 * skips each element that still holds its default unless the format asks for defaults; element 9
 * is the exception and is always written. Decoding either reads every element in order or loops
 * over the indices the format reports, recording each seen element as a bit in a mask. The mask
 * and all decoded values, null where absent, go to the ConfigEntity constructor.
 */
package app.di

import app.sid.ServiceEndpoint
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ConfigEntitySerializer : GeneratedSerializer<ConfigEntity> {
    override val descriptor: SerialDescriptor

    init {
        // childSerializers() runs before descriptor is assigned, which works because it reads only
        // ConfigEntity.serializers and built-in serializers, never descriptor.
        val children = childSerializers()
        val desc = buildClassSerialDescriptor("sid.sdk.config.data.models.ConfigEntity") {
            // Position in this block fixes each element's index, from blackList at 0 to stand at
            // 13; the same index must pick the matching serializer in serialize, deserialize and
            // childSerializers.
            element("blackList", children[0].descriptor, isOptional = true)
            element("sidOidcWebUrl", children[1].descriptor, isOptional = true)
            element("oidcUrlMap", children[2].descriptor, isOptional = true)
            element("toggles", children[3].descriptor, isOptional = true)
            // The serial name versions is written from the versionData property, so the key in
            // encoded data differs from the Kotlin property name.
            element("versions", children[4].descriptor, isOptional = true)
            element("ssoOpenIn", children[5].descriptor, isOptional = true)
            element("defaults", children[6].descriptor, isOptional = true)
            element("hostWhiteList", children[7].descriptor, isOptional = true)
            element("app2appDialogList", children[8].descriptor, isOptional = true)
            // The only element not marked optional; serialize writes it without a default check to
            // match.
            element("updateTimeAppToken", children[9].descriptor, isOptional = false)
            element("updateTimeAppTokenMap", children[10].descriptor, isOptional = true)
            element("sidWebViewEnabledMap", children[11].descriptor, isOptional = true)
            // The serial name cacheTime is written from the timestamp property.
            element("cacheTime", children[12].descriptor, isOptional = true)
            element("stand", children[13].descriptor, isOptional = true)
        }
        descriptor = desc
    }

    override fun serialize(encoder: Encoder, value: ConfigEntity) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // Cast so the entries can encode values typed Any; serialize uses indices 0, 2, 7, 8, 10,
        // 11 and 13, and the other elements use built-in or named serializers.
        @Suppress("UNCHECKED_CAST")
        val serializers = ConfigEntity.serializers as Array<KSerializer<Any>>
        // Each guard writes its element when the format encodes defaults or the value differs from
        // the default compared here; for blackList that default is null, so a null list is
        // omitted.
        if (output.shouldEncodeElementDefault(desc, 0) || value.blackList != null) {
            output.encodeNullableSerializableElement(desc, 0, serializers[0], value.blackList)
        }
        if (output.shouldEncodeElementDefault(desc, 1) || value.sidOidcWebUrl != null) {
            output.encodeNullableSerializableElement(desc, 1, String.serializer(), value.sidOidcWebUrl)
        }
        if (output.shouldEncodeElementDefault(desc, 2) || value.oidcUrlMap != null) {
            output.encodeNullableSerializableElement(desc, 2, serializers[2], value.oidcUrlMap)
        }
        if (output.shouldEncodeElementDefault(desc, 3) || value.toggles != null) {
            output.encodeNullableSerializableElement(desc, 3, ToggleSettingsSerializer, value.toggles)
        }
        if (output.shouldEncodeElementDefault(desc, 4) || value.versionData != null) {
            output.encodeNullableSerializableElement(desc, 4, VersionSdkData.serializer(), value.versionData)
        }
        // The ssoOpenIn default is "browser": that value is skipped, while a null value differs
        // from it and is written as an explicit null.
        if (output.shouldEncodeElementDefault(desc, 5) || value.ssoOpenIn != "browser") {
            output.encodeNullableSerializableElement(desc, 5, String.serializer(), value.ssoOpenIn)
        }
        // This default depends on ssoOpenIn: with ssoOpenIn null or "browser", a defaults value
        // equal to Defaults("browser") is skipped; any other ssoOpenIn is wrapped the same way
        // before comparing.
        if (output.shouldEncodeElementDefault(desc, 6) || value.defaults != Defaults(value.ssoOpenIn ?: "browser")) {
            output.encodeNullableSerializableElement(desc, 6, DefaultsSerializer, value.defaults)
        }
        // Empty sets here and at index 8, and empty maps at 10 and 11, count as defaults and are
        // omitted; a null collection does not equal the empty one and is written.
        if (output.shouldEncodeElementDefault(desc, 7) || value.hostWhiteList != emptySet<Any>()) {
            output.encodeNullableSerializableElement(desc, 7, serializers[7], value.hostWhiteList)
        }
        if (output.shouldEncodeElementDefault(desc, 8) || value.app2appDialogList != emptySet<Any>()) {
            output.encodeNullableSerializableElement(desc, 8, serializers[8], value.app2appDialogList)
        }
        // No default check: element 9 is always emitted, null included.
        output.encodeNullableSerializableElement(desc, 9, Int.serializer(), value.updateTimeAppToken)
        if (output.shouldEncodeElementDefault(desc, 10) || value.updateTimeAppTokenMap != emptyMap<Any, Any>()) {
            output.encodeNullableSerializableElement(desc, 10, serializers[10], value.updateTimeAppTokenMap)
        }
        if (output.shouldEncodeElementDefault(desc, 11) || value.sidWebViewEnabledMap != emptyMap<Any, Any>()) {
            output.encodeNullableSerializableElement(desc, 11, serializers[11], value.sidWebViewEnabledMap)
        }
        // -1L is the default that gets skipped; any other value, 0 included, is written.
        if (output.shouldEncodeElementDefault(desc, 12) || value.timestamp != -1L) {
            output.encodeNullableSerializableElement(desc, 12, Long.serializer(), value.timestamp)
        }
        // Only ServiceEndpoint.PROM is skipped; null or any other endpoint is written.
        if (output.shouldEncodeElementDefault(desc, 13) || value.stand != ServiceEndpoint.PROM) {
            output.encodeNullableSerializableElement(desc, 13, serializers[13], value.stand)
        }
        output.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): ConfigEntity {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        @Suppress("UNCHECKED_CAST")
        val serializers = ConfigEntity.serializers as Array<KSerializer<Any>>
        // Every local starts null, so an element absent from the input stays null and its bit in
        // the mask stays 0.
        var blackList: Set<*>? = null
        var sidOidcWebUrl: String? = null
        var oidcUrlMap: Map<*, *>? = null
        var toggles: ToggleSettings? = null
        var versions: VersionSdkData? = null
        var ssoOpenIn: String? = null
        var defaults: Defaults? = null
        var hostWhiteList: Set<*>? = null
        var app2appDialogList: Set<*>? = null
        var updateTimeAppToken: Int? = null
        var updateTimeAppTokenMap: Map<*, *>? = null
        var sidWebViewEnabledMap: Map<*, *>? = null
        var cacheTime: Long? = null
        var stand: ServiceEndpoint? = null
        // Bit i of index is set once element i has been decoded; 16383 is all 14 bits (2^14 - 1).
        // Example: input holding only blackList and updateTimeAppToken gives 1 or 512 = 513.
        var index = 0
        // A format that returns true here supplies every element in descriptor order, so each
        // element is read once with no previous value and the mask is filled completely.
        if (input.decodeSequentially()) {
            val stringSerializer = String.serializer()
            blackList = input.decodeNullableSerializableElement(desc, 0, serializers[0], null) as Set<*>?
            sidOidcWebUrl = input.decodeNullableSerializableElement(desc, 1, stringSerializer, null)
            oidcUrlMap = input.decodeNullableSerializableElement(desc, 2, serializers[2], null) as Map<*, *>?
            toggles = input.decodeNullableSerializableElement(desc, 3, ToggleSettingsSerializer, null)
            versions = input.decodeNullableSerializableElement(desc, 4, VersionSdkData.serializer(), null)
            ssoOpenIn = input.decodeNullableSerializableElement(desc, 5, stringSerializer, null)
            defaults = input.decodeNullableSerializableElement(desc, 6, DefaultsSerializer, null)
            hostWhiteList = input.decodeNullableSerializableElement(desc, 7, serializers[7], null) as Set<*>?
            app2appDialogList = input.decodeNullableSerializableElement(desc, 8, serializers[8], null) as Set<*>?
            updateTimeAppToken = input.decodeNullableSerializableElement(desc, 9, Int.serializer(), null)
            updateTimeAppTokenMap = input.decodeNullableSerializableElement(desc, 10, serializers[10], null) as Map<*, *>?
            sidWebViewEnabledMap = input.decodeNullableSerializableElement(desc, 11, serializers[11], null) as Map<*, *>?
            cacheTime = input.decodeNullableSerializableElement(desc, 12, Long.serializer(), null)
            stand = input.decodeNullableSerializableElement(desc, 13, serializers[13], null) as ServiceEndpoint?
            index = 16383
        } else {
            var keepDecoding = true
            while (keepDecoding) {
                // decodeElementIndex returns -1 when the structure ends; any other index outside 0
                // to 13 throws SerializationException.
                when (val decodeElementIndex = input.decodeElementIndex(desc)) {
                    -1 -> keepDecoding = false
                    // Each branch passes the value decoded so far as previousValue; a key seen
                    // twice replaces the variable and sets a bit that is already set, leaving the
                    // mask unchanged.
                    0 -> {
                        blackList = input.decodeNullableSerializableElement(desc, 0, serializers[0], blackList) as Set<*>?
                        index = index or 1
                    }
                    1 -> {
                        sidOidcWebUrl = input.decodeNullableSerializableElement(desc, 1, String.serializer(), sidOidcWebUrl)
                        index = index or 2
                    }
                    2 -> {
                        oidcUrlMap = input.decodeNullableSerializableElement(desc, 2, serializers[2], oidcUrlMap) as Map<*, *>?
                        index = index or 4
                    }
                    3 -> {
                        toggles = input.decodeNullableSerializableElement(desc, 3, ToggleSettingsSerializer, toggles)
                        index = index or 8
                    }
                    4 -> {
                        versions = input.decodeNullableSerializableElement(desc, 4, VersionSdkData.serializer(), versions)
                        index = index or 16
                    }
                    5 -> {
                        ssoOpenIn = input.decodeNullableSerializableElement(desc, 5, String.serializer(), ssoOpenIn)
                        index = index or 32
                    }
                    6 -> {
                        defaults = input.decodeNullableSerializableElement(desc, 6, DefaultsSerializer, defaults)
                        index = index or 64
                    }
                    7 -> {
                        hostWhiteList = input.decodeNullableSerializableElement(desc, 7, serializers[7], hostWhiteList) as Set<*>?
                        index = index or 128
                    }
                    8 -> {
                        app2appDialogList = input.decodeNullableSerializableElement(desc, 8, serializers[8], app2appDialogList) as Set<*>?
                        index = index or 256
                    }
                    9 -> {
                        updateTimeAppToken = input.decodeNullableSerializableElement(desc, 9, Int.serializer(), updateTimeAppToken)
                        index = index or 512
                    }
                    10 -> {
                        updateTimeAppTokenMap = input.decodeNullableSerializableElement(desc, 10, serializers[10], updateTimeAppTokenMap) as Map<*, *>?
                        index = index or 1024
                    }
                    11 -> {
                        sidWebViewEnabledMap = input.decodeNullableSerializableElement(desc, 11, serializers[11], sidWebViewEnabledMap) as Map<*, *>?
                        index = index or 2048
                    }
                    12 -> {
                        cacheTime = input.decodeNullableSerializableElement(desc, 12, Long.serializer(), cacheTime)
                        index = index or 4096
                    }
                    13 -> {
                        stand = input.decodeNullableSerializableElement(desc, 13, serializers[13], stand) as ServiceEndpoint?
                        index = index or 8192
                    }
                    else -> throw SerializationException("An unknown field for index $decodeElementIndex")
                }
            }
        }
        // endStructure runs before the constructor, so an error while closing the structure is
        // thrown before any ConfigEntity is built.
        input.endStructure(desc)

        // The mask is the first argument, followed by the 14 decoded values in descriptor order.
        val result = ConfigEntity(
            index,
            blackList, sidOidcWebUrl, oidcUrlMap, toggles, versions, ssoOpenIn, defaults,
            hostWhiteList, app2appDialogList, updateTimeAppToken, updateTimeAppTokenMap, sidWebViewEnabledMap,
            cacheTime, stand
        )
        return result
    }

    /**
     * Returns nullable serializers in descriptor order because every element may hold null; init
     * takes each element's descriptor from this array by index.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        @Suppress("UNCHECKED_CAST")
        val serializers = ConfigEntity.serializers as Array<KSerializer<Any>>
        val stringSerializer = String.serializer()
        return arrayOf(
            serializers[0].nullable, stringSerializer.nullable, serializers[2].nullable,
            ToggleSettingsSerializer.nullable, VersionSdkData.serializer().nullable, stringSerializer.nullable,
            DefaultsSerializer.nullable, serializers[7].nullable, serializers[8].nullable,
            Int.serializer().nullable, serializers[10].nullable, serializers[11].nullable,
            Long.serializer().nullable, serializers[13].nullable
        )
    }
}
