package app.di

/**
 * Binds each one- or two-letter word to the word after it with a non-breaking space, so a line
 * never ends on a short preposition or conjunction.
 */
fun String.visibleSpace(): String =
    replace(Regex("(?<=(^|\\s)\\p{L}{1,2}) "), "\u00A0")
