package app.di

/**
 * Поставщик действий, который вызывает переданную лямбда-функцию и не возвращает результат.
 *
 * @param T тип результата, возвращаемый переданной лямбда-функцией.
 * @property action Лямбда-функция, которая будет вызвана при вызове класса.
 */
internal class InvokeThenUnitAction<T>(
    private val action: () -> T,
) : () -> Unit {
    /**
     * The result of action is dropped so any supplier can be used where a Unit action is expected.
     */
    override fun invoke() {
        action()
    }
}
