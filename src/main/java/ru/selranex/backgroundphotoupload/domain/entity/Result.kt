/*
 * Holds a list of photos under the "items" JSON key.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("items")
    var items: List<Photo>,
)
