package app.di

import android.content.Context
import ru.selranex.dgismobile.R

/**
 * The tablet flag is read from a boolean resource, so the result follows the resource qualifiers
 * of the current configuration.
 */
object DeviceTypeUtils {

    /**
     * Метод для определения типа устройства на котором запущено приложение.
     *
     * @param context Контекст.
     * @return Возвращает строку с типом устройства: androidTablet или androidMobile
     */
    fun getDeviceType(context: Context): String =
        if (context.resources.getBoolean(R.bool.sidButtonIsTablet))
            "androidTablet"
        else "androidMobile"

}
