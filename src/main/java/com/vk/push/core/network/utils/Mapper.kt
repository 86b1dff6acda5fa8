/*
 * Converts remote app records to AppInfo with a stable sort. Negating the flag makes arbiters
 * compare as false, which sorts before true, and ties keep their input order.
 */
package com.vk.push.core.network.utils

import com.vk.push.common.AppInfo
import com.vk.push.core.network.data.model.AppInfoRemote

// Arbiter apps come first
internal val List<AppInfoRemote>.sortedAppInfoListByArbiter: List<AppInfo>
    get() = sortedWith { o1, o2 ->
        compareValues(!o1.isArbiter, !o2.isArbiter)
    }.map {
        it.toAppInfo()
    }

internal fun AppInfoRemote.toAppInfo() = AppInfo(
    packageName,
    pubKey
)
