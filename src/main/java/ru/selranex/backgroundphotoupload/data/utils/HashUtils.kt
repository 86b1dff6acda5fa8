package ru.selranex.backgroundphotoupload.data.utils

import java.io.InputStream
import java.security.MessageDigest

object HashUtils {
    private const val BUFFER_SIZE = 8192

    /**
     * Reads the stream to its end and returns the MD5 digest as lowercase hex. The stream is not
     * closed here.
     */
    @JvmStatic
    fun getMD5FromStream(inputStream: InputStream): String {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(BUFFER_SIZE)
        while (true) {
            val read = inputStream.read(buffer)
            if (read == -1) break
            digest.update(buffer, 0, read)
        }
        // Each byte becomes two lowercase hex digits, so the result is always 32 characters, even
        // for an empty stream.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
