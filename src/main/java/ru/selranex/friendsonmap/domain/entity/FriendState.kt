/*
 * Maps each friend state to a fixed integer code from 1 to 4.
 */
package ru.selranex.friendsonmap.domain.entity

enum class FriendState(val stateCode: Int) {
    ON_THE_WAY(1), // едет

    NEAR(2), // рядом
    CANCELED(3), // отменено

    LEFT_LOCATION(4); // выехал

    companion object {
        fun fromInt(stateCode: Int): FriendState {
            // Linear search over values; an unknown code such as 0 throws instead of returning
            // null.
            return values().firstOrNull { it.stateCode == stateCode }
                ?: throw IllegalArgumentException("Unknown state code: $stateCode")
        }
    }
}
