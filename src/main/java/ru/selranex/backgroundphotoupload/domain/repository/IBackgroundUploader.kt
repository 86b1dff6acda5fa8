/*
 * Schedules background upload work with the given backend parameters, or cancels all of it.
 */
package ru.selranex.backgroundphotoupload.domain.repository

import ru.selranex.backgroundphotoupload.domain.entity.BackendParams

internal interface IBackgroundUploader {

    suspend fun scheduleWork(backendParams: BackendParams)

    fun cancelAll()
}
