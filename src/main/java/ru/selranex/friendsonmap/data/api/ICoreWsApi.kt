/*
 * Declares a sender that passes an info request on and returns nothing.
 */
package ru.selranex.friendsonmap.data.api

interface ICoreWsApi {
    fun sendInfoRequest(infoRequest: InfoRequest)

}
