/*
 * Gson model of a JSON object holding a single id.
 */
package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

data class Owner (

  @SerializedName("id") var id : String

)
