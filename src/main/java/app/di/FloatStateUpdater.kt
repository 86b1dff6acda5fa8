package app.di

import T0.h_2

/**
 * Класс, который записывает новое значение в состояние.
 *
 * @param state Состояние, которое будет обновлено.
 */
class FloatStateUpdater(private val state: V.X_2<h_2>):(h_2)->Unit {
    /**
     * Функция, вызываемая при изменении значения.
     *
     * @param value Новое значение h_2.
     */
    override fun invoke(value: h_2) {
        // Writing to the state lets readers of it pick up the new value.
        state.value = value
    }
}
