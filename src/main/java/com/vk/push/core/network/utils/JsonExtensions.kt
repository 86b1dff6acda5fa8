/*
 * Maps every element of a JSON array to a value and returns a read-only list in array order.
 */
package com.vk.push.core.network.utils

import okhttp3.internal.toImmutableList
import org.json.JSONArray
import org.json.JSONObject

internal fun <T> JSONArray.map(transform: (JSONObject) -> T): List<T> {
    val list = ArrayList<T>(length())
    for (i in 0 until length()) {
        // Throws if an element is not a JSON object.
        val jsonObject = getJSONObject(i)
        list.add(transform.invoke(jsonObject))
    }
    return list.toImmutableList()
}
