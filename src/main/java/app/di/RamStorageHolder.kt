package app.di

/**
 * Класс, принимающий общее хранилище данных в оперативной памяти.
 *
 * @param generalRamStorage Общее хранилище данных в оперативной памяти.
 */
class RamStorageHolder(
    generalRamStorage: GeneralRamStorage,
)
