package ru.selranex.backgroundphotoupload.domain.entity

/**
 * Mutable upload state: the URLs, hash, chunk size and count, and a list of remaining chunk
 * numbers.
 */
data class MediaUploadInfo(
    var id: Long,
    var hash: String,
    var uploadUrl: String,
    var finishUrl: String,
    var chunkSize: Int,
    var chunkNumber: Int,
    var remainingChunks: MutableList<Int>
)
