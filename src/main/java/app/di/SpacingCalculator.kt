package app.di

import androidx.compose.runtime.MutableState

/**
 * Калькулятор, вычисляющий расстояние между элементами.
 *
 * @param spacing Известно расстояние между элементами.
 * @param itemCount Состояние, содержащее количество элементов.
 */
class SpacingCalculator(private val spacing: Float, private val itemCount: MutableState<*>):()->Any {
    /**
     * Вычисляет расстояние между элементами на основе количества элементов и заданного расстояния.
     *
     * @return Вычисленное расстояние между центрами элементов.
     */
    override fun invoke(): Any {
        val count = (itemCount.value as Number).toFloat()
        // With 5 items and a spacing of 8, the result is (5-1)*8/2 = 16, which is half the span
        // between the first and last centres. With 0 items, the result is negative.
        return (count - 1) * spacing / 2
    }
}
