/*
 * Mutable shared state: whether uploading is running, plus a list of updated ids.
 */
package ru.selranex.backgroundphotoupload.domain.repository

import java.util.UUID

interface IBackgroundUploaderState {

    var isRunning: Boolean

    var updatedIds: MutableList<UUID>
}
