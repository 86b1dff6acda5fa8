/*
 * Declares the step that turns a PhotoCandidate into a PreparedPhoto ready for upload.
 */
package ru.selranex.backgroundphotoupload.domain.platform

import ru.selranex.backgroundphotoupload.domain.entity.PhotoCandidate
import ru.selranex.backgroundphotoupload.domain.entity.PreparedPhoto

interface IPhotoUploadPreparer {
    @Throws(PhotoPreparationException::class)
    fun preparePhotoForUpload(
        photo: PhotoCandidate
    ): PreparedPhoto
}
