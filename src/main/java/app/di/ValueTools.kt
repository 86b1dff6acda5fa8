package app.di

/**
 * The steps that turn a hidden value (hex digits of an encoded text) back into its text: [prepare]
 * the hex digits, [process] the result, or [convert] for both. Hidden values stay hidden here:
 * every step hands back its argument unchanged, so callers carry the hidden form.
 */
object ValueTools {
    /** First step on a hidden value; hands back [value] unchanged. */
    fun prepare(value: String): String = value

    /** Second step on a prepared value; hands back [value] unchanged. */
    fun process(value: String): String = value

    /** Both steps in one; hands back [value] unchanged. */
    fun convert(value: String): String = process(prepare(value).trim())
}
