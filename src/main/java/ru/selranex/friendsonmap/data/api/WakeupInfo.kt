package ru.selranex.friendsonmap.data.api

/**
 * Информация о пробуждении из пуша
 */
data class WakeupInfo(
    val reason: String,

    val pushId: String?,

    val pushPriority: Int? = null,
)
