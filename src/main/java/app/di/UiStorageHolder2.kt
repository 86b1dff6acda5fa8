package app.di

// Класс-обёртка над хранилищем UI
class UiStorageHolder2(val uiRamStorage: SessionManager)
