/*
 * Gson model of a JSON object holding one errorInfo entry.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

internal data class Payload (

  @SerializedName("errorInfo") var errorInfo : ErrorInfo

)
