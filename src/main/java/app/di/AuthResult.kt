package app.di

/**
 * Объект описывающий результат авторизации пользователя в SID.
 *
 * @property title Название ивента, фиксированное поле.
 * @property sdkVersion Версия SDK.
 * @property clientId Клиент id SDK приложения клиента.
 * @property partnerName Название партнёра.
 * @property logUid logUid текущей сессии авторизации.
 * @property authApp App2App приложение через которое произошла авторизация.
 * @property channel Канал коммуникации.
 * @property personalView Флаг персонализированной авторизации.
 * @property result Результат авторизации.
 * @property errorDescription Описание ошибки авторизации.
 * @property eventCategory Категория события.
 */
data class AuthResult(
    val sdkVersion: String?,
    val clientId: String?,
    val partnerName: String?,
    val logUid: String?,
    val authApp: String?,
    val channel: String?,
    val personalView: String?,
    val result: String?,
    val errorDescription: String?,
    val eventCategory: String?,
) : ListenerMarker {

    /**
     * The title is a class body property, so it is left out of the generated equals, hashCode,
     * copy and toString, and every instance carries the same fixed value.
     */
    val title: String = "SID Login Auth Result"

    /**
     * This empty companion object exists so extension functions can be declared on AuthResult
     * itself.
     */
    companion object
}
