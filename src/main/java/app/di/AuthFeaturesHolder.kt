package app.di

/**
 * Класс, принимающий функциональность авторизации.
 *
 * @param sidAuthFeatures Функциональность авторизации, передаваемая через конструктор.
 * @see SidAuthFeatures
 */
internal class AuthFeaturesHolder(
    @Suppress("UNUSED_PARAMETER")
    sidAuthFeatures: SidAuthFeatures,
)
