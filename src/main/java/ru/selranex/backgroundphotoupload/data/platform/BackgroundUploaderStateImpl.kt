/*
 * Holds shared uploader state: a running flag that is read and written under this object's own
 * lock, beside a mutable list of updated UUIDs that is kept without any lock.
 */
package ru.selranex.backgroundphotoupload.data.platform

import java.util.UUID

import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploaderState

class BackgroundUploaderStateImpl : IBackgroundUploaderState {
    override var updatedIds: MutableList<UUID> = ArrayList()

    override var isRunning: Boolean
        get() {
            synchronized(this) {
                return _running
            }
        }
        set(value) {
            synchronized(this) {
                _running = value
            }
        }

    private var _running = false
}
