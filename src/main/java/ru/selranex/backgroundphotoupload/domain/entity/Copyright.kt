package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

/**
 * Serialized with the JSON key "code", independent of the property name.
 */
data class Copyright(
    @SerializedName(value = "code")
    var code: String,
)
