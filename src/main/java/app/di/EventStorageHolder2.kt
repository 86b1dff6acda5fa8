package app.di

/**
 * Класс-обертка над хранилищем событий.
 *
 * @property eventStorage Хранилище событий, которое внедрено через конструктор.
 */
internal class EventStorageHolder2(
    val eventStorage: EventChannelHolder,
)
