package app.di

/**
 * Представляет ошибку SID индентификации.
 *
 * @property errorMessage Сообщение с кодом и описанием ошибки.
 * @property errorCode Код ошибки.
 * @property errorDetails Детализация ошибки.
 */
public class SidAuthException(
    public val errorMessage: String,
    public val errorCode: Int,
    public val errorDetails: String?,
) : ApiException(httpCode = errorCode)
