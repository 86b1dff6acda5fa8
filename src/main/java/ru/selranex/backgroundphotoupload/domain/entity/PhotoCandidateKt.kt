/*
 * Holds helpers for PhotoCandidate: Gson parsing from JSON and mapping of work statuses to
 * PhotoStatus ordinals. JvmName fixes the Java-facing class name.
 */
@file:JvmName("PhotoCandidateKt")

package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.Gson
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage.WorkStatus

fun photoCandidateFromJson(json: String): PhotoCandidate {
    return Gson().fromJson(json, PhotoCandidate::class.java)
}

/**
 * Stopped and Failed both become UploadingError, and Added and InProgress both become Processing,
 * so the result cannot tell those pairs apart.
 */
internal fun workStatusToPhotoStatus(status: WorkStatus): Int = when (status) {
    WorkStatus.Added -> PhotoStatus.Processing.ordinal
    WorkStatus.InProgress -> PhotoStatus.Processing.ordinal
    WorkStatus.Stopped -> PhotoStatus.UploadingError.ordinal
    WorkStatus.Done -> PhotoStatus.Uploaded.ordinal
    WorkStatus.Canceled -> PhotoStatus.Deleted.ordinal
    WorkStatus.Failed -> PhotoStatus.UploadingError.ordinal
}
