package ru.selranex.backgroundphotoupload.domain.entity

/**
 * Enum класс для указания приоритета при отправке фотографии.
 */
enum class UploadPriority {
    /**
     * Declaration order sets ordinals: High is 0, Low is 1. Reordering changes comparisons.
     */
    High,
    Low
}
