package app.di

import java.io.EOFException
import okio.Buffer

/**
 * Checks whether the buffer starts with text by copying a prefix, so this buffer is not consumed.
 */
fun Buffer.isPlainText(): Boolean {
    try {
        val buffer = Buffer()
        // At most 64 bytes are copied; a 10-byte buffer copies all 10.
        val prefixSize = size.coerceAtMost(64L)
        copyTo(buffer, 0L, prefixSize)

        // At most 16 code points are tested; an exhausted copy before that counts as text.
        repeat(16) {
            if (buffer.exhausted()) return true

            val codePoint = buffer.readUtf8CodePoint()
            // Whitespace controls such as tab and newline still count as text.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        // Управляющих символов не найдено - данные можно считать текстом
        return true
    } catch (e: EOFException) {
        // В исходном потоке недостаточно данных для проверки
        return false
    }
}
