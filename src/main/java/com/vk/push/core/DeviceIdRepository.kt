package com.vk.push.core

import kotlinx.coroutines.flow.Flow

/**
 * The repository for getting the device id.
 */
internal interface DeviceIdRepository {
    /**
     * Null when no id is available.
     */
    suspend fun getDeviceId(): String?
    val errorsFlow: Flow<DeviceIdError>

    data class DeviceIdError(val exception: Throwable, val message: String)
}
