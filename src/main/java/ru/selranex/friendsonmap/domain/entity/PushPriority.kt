package ru.selranex.friendsonmap.domain.entity

/**
 * Priority of the push that carried a command; the values are those of the push message priority
 * (unknown 0, high 1, normal 2).
 */
enum class PushPriority(val value: Int) {
    PRIORITY_UNKNOWN(0),
    PRIORITY_HIGH(1),
    PRIORITY_NORMAL(2);

    companion object {
        /**
         * Throws IllegalArgumentException for a value outside the known ones, never returns null.
         */
        fun getByValue(value: Int): PushPriority {
            // An unknown number throws rather than falling back to PRIORITY_UNKNOWN. Callers
            // parsing push data must handle that exception.
            return values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown push priority: $value")
        }
    }
}
