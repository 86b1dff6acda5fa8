package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.annotations.SerializedName

/**
 * creationTime stays a raw string; no date parsing happens during deserialization.
 */
data class Photo (

  @SerializedName("id") var id : String,
  @SerializedName("creation_time") var creationTime : String,
  @SerializedName("owner") var owner : Owner,
  @SerializedName("copyright") var copyright : Copyright

)
