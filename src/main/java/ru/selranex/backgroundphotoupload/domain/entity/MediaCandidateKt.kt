/*
 * Builds a MediaCandidate from JSON and converts upload work states into the Int status that a
 * candidate stores.
 */
@file:JvmName("MediaCandidateKt")

package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.Gson

import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage.WorkStatus

/**
 * Creates a new Gson on each call and matches keys by the SerializedName annotations.
 */
fun photoCandidateFromJson(json: String): MediaCandidate =
    Gson().fromJson(json, MediaCandidate::class.java)

fun workStatusToMediaStatus(workStatus: WorkStatus): Int {
    // Returns ordinals, so reordering MediaStatus changes these numbers. Added and InProgress both
    // map to Uploading, and Canceled maps to Deleted.
    return when (workStatus) {
        WorkStatus.Added -> MediaStatus.Uploading.ordinal
        WorkStatus.InProgress -> MediaStatus.Uploading.ordinal
        WorkStatus.Failed -> MediaStatus.UploadingError.ordinal
        WorkStatus.Canceled -> MediaStatus.Deleted.ordinal
        WorkStatus.Done -> MediaStatus.Uploaded.ordinal
        WorkStatus.Unsupported -> MediaStatus.Invalid.ordinal
    }
}
