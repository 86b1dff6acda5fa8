/*
 * Converts an upload job record to and from JSON text with Gson, building a new Gson instance on
 * each call, so calls share no state.
 */
@file:JvmName("RequestsStorageWorkInfoKt")

package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.Gson

fun requestsStorageWorkToJson(workInfo: RequestsStorageWorkInfo): String {
    return Gson().toJson(workInfo)
}

fun requestsStorageWorkInfoFromJson(json: String): RequestsStorageWorkInfo {
    return Gson().fromJson(json, RequestsStorageWorkInfo::class.java)
}
