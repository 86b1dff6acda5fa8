/*
 * Wraps a list of prepared media under one "media" JSON key.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

data class PreparedMediaList(
    @SerializedName("media")
    val media: List<PreparedMedia>,
)
