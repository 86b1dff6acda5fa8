/*
 * Downloads a friend's avatar and decodes it into a Bitmap, giving null on an error response or on
 * any exception.
 */
package ru.selranex.friendsonmap.data.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import ru.selranex.friendsonmap.domain.repository.IFriendAvatarService
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

class FriendAvatarService(private val api: IFriendAvatarApi, private val userInfo: UserInfoProvider) :
    IFriendAvatarService {

    companion object {
        const val TAG = "Grym/FriendsOnMap/FriendAvatarService"
    }

    override suspend fun downloadAvatar(avatarUrl: String): Bitmap? {
        return try {
            // Sends the provider's user agent, or a fixed fallback string when the provider has
            // none.
            val response = api.downloadAvatar(avatarUrl, userInfo.userAgent ?: "2gis/4.0 v4-android/7.9.1.584.7")
            if (response.isSuccessful) {
                // use closes the body once it is decoded, and bytes that cannot be decoded give a
                // null Bitmap.
                response.body()!!.use { BitmapFactory.decodeStream(it.byteStream()) }
            } else {
                response.errorBody()?.close()
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "got exception while loading friend avata: ${e.message}")
            null
        }
    }
}
