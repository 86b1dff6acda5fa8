/*
 * Downloads an avatar bitmap from a URL while suspending; the result is nullable.
 */
package ru.selranex.friendsonmap.domain.repository

import android.graphics.Bitmap

interface IFriendAvatarService {
    suspend fun downloadAvatar(avatarUrl: String): Bitmap?
}
