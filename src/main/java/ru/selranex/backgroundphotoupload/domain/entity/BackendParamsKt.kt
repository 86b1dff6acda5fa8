package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.Gson

fun backendParamsFromJson(json: String): BackendParams {
    val params = Gson().fromJson(json, BackendParams::class.java)
    // Making sure the url ends with a slash
    if (!params.backendUrl.endsWith('/')) {
        params.backendUrl += "/"
    }
    return params!!
}
