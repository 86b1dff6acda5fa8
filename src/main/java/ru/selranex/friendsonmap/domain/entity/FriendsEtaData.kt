/*
 * Holds one friend's ETA display data; timestamp defaults to creation time, state to ON_THE_WAY.
 */
package ru.selranex.friendsonmap.domain.entity

data class FriendsEtaData(
    val timestamp: Long = System.currentTimeMillis(),
    val state: FriendState = FriendState.ON_THE_WAY,
    val status: String,
    val friendId: String,
    val initials: String,
    val avatarUrl: String = "",
    val eta: String = "",
    val progress: Int = 0
)
