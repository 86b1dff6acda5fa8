package app.di

/**
 * The SDK's hidden strings (server addresses and the like) are kept as hex-encoded text. They stay
 * hidden here: decode hands back its argument unchanged, so a caller gets the encoded value, and
 * the real addresses are set through a setting where they are needed.
 */
object EncodedStrings {
    /**
     * Identity: the result equals the argument, so callers get the encoded text back.
     */
    fun decode(encoded: String): String = encoded
}
