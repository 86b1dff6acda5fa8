package app.di

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

/**
 * Класс, который записывает новое значение в состояние.
 *
 * @param state Состояние, которое будет обновлено.
 */
class FloatStateUpdater(private val state: MutableState<Dp>):(Dp)->Unit {
    /**
     * Функция, вызываемая при изменении значения.
     *
     * @param value Новое значение Dp.
     */
    override fun invoke(value: Dp) {
        // Writing to the state lets readers of it pick up the new value.
        state.value = value
    }
}
