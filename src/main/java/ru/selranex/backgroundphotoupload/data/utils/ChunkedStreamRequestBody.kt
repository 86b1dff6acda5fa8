/*
 * Sends one fixed-size slice of an InputStream as an OkHttp request body. The constructor skips to
 * the start of the slice and marks it there, and every writeTo resets to that mark, so a repeated
 * write sends the same bytes.
 */
package ru.selranex.backgroundphotoupload.data.utils

import java.io.BufferedInputStream
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

internal class ChunkedStreamRequestBody(
    stream: InputStream,
    private val chunkSize: Int,
    private val chunkNumber: Int,
    private val mediaType: MediaType?,
    private val length: Int
) :
    RequestBody() {
    var bufferedInputStream: BufferedInputStream = BufferedInputStream(stream, chunkSize)

    init {
        // The offset is chunkNumber*chunkSize, so chunk 2 of 1000-byte chunks starts at byte 2000.
        // Because skip may return 0, one read decides between the end of the stream and one more
        // byte of progress.
        var toSkip = (chunkNumber * chunkSize).toLong()
        while (toSkip > 0) {
            val skipped = bufferedInputStream.skip(toSkip)
            if (skipped > 0) {
                toSkip -= skipped
            } else if (bufferedInputStream.read() == -1) {
                break
            } else {
                toSkip--
            }
        }
        bufferedInputStream.mark(chunkSize)
    }

    override fun contentLength(): Long {
        // Only the final chunk is shorter: with length 2500, size 1000 and chunk 2, the result is
        // 2500-2000=500.
        if ((chunkNumber + 1) * chunkSize > length) {
            val lengthLastChunk = (length - chunkNumber * chunkSize).toLong()
            return lengthLastChunk
        }
        return chunkSize.toLong()
    }

    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun writeTo(sink: BufferedSink) {
        bufferedInputStream.reset()
        sink.write(bufferedInputStream.source(), contentLength())
    }
}
