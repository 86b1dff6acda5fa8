/*
 * Parses a JSON string into MessengerMedia with a new Gson instance on each call.
 */
package ru.selranex.messenger.domain.entity

import com.google.gson.Gson

internal fun String.toMessengerMedia(): MessengerMedia = Gson().fromJson(this, MessengerMedia::class.java)
