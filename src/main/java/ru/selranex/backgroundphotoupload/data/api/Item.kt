/*
 * Gson-mapped pair of identifiers plus a hash, all held in mutable fields.
 */
package ru.selranex.backgroundphotoupload.data.api

import com.google.gson.annotations.SerializedName

internal data class Item(
    @SerializedName("id")
    var id: String,
    @SerializedName("uid")
    var uid: String,
    @SerializedName("hash")
    var hash: String
)
