package app.di

import V.X_2

class FlagSettingAction(
    private val action: () -> Unit,
    private val flag: X_2<Boolean>
) : () -> Unit {

    /**
     * The flag is set only after action returns; if action throws, it stays unchanged.
     */
    override fun invoke() {
        action()
        flag.value = true
    }

}
