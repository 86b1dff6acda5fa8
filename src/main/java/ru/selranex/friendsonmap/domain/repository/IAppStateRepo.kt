/*
 * Exposes one mutable flag that tells whether the app is in the foreground.
 */
package ru.selranex.friendsonmap.domain.repository

interface IAppStateRepo {
    var isForeground: Boolean
}
