/*
 * Exposes a read-only, nullable last CoreLocationInfo for callers to read.
 */
package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.domain.entity.CoreLocationInfo

interface ICoreLocationInfoProvider {
    val lastNaviLocationInfo: CoreLocationInfo?
}
