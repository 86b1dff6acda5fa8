package ru.selranex.friendsonmap.domain.repository

import android.graphics.Bitmap

interface IFriendAvatarRepo {
    /**
     * Returns null when nothing is cached. getFriendAvatar returns null when the download fails.
     */
    fun getCachedAvatar(key: String): Bitmap?
    suspend fun  getFriendAvatar(avatarUrl: String): Bitmap?
    fun getGeneratedAvatar(text: String): Bitmap
}
