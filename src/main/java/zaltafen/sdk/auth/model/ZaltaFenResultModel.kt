/*
 * Mutable holder for a success flag, nonce, code and error details, all defaulting to null.
 */
package zaltafen.sdk.auth.model

data class ZaltaFenResultModel @JvmOverloads constructor(
    var isSuccess: Boolean? = null,
    var nonce: String? = null,
    var authCode: String? = null,
    var errorDescription: String? = null,
    var error_code : String? = null
)
