package ru.selranex.backgroundphotoupload.domain.entity

/**
 * Статус отправки фотографии/группы фотографий.
 */
enum class UploadRequestStatus {
    /// Данные добавлены, но не взяты в работу
    Added,

    /// В процессе
    InProgress,

    /// Обработка скомпрометирована ошибкой
    Failed,

    /// Обработка отменена
    Canceled,

    /// Обработка завершена успешно
    Done,

    /// Обработка не поддерживается
    Unsupported
}
