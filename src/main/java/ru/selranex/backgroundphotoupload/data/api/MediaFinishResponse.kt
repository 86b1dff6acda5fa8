/*
 * Gson-mapped finish reply holding the errors the server reported.
 */
package ru.selranex.backgroundphotoupload.data.api

import com.google.gson.annotations.SerializedName

internal data class MediaFinishResponse(
    @SerializedName("errors") val errors: List<ResponseError>,
)
