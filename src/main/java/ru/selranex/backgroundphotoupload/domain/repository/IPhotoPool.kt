/*
 * Declares the contract for a photo pool: check for free space, turn a prepared photo into a
 * stored one, and remove files by name, by emptiness, or all except listed ids.
 */
package ru.selranex.backgroundphotoupload.domain.repository

import ru.selranex.backgroundphotoupload.domain.entity.PreparedPhoto
import ru.selranex.backgroundphotoupload.domain.entity.StoredPhoto

interface IPhotoPool {

    fun enoughSpace(): Boolean

    fun savePhoto(photo: PreparedPhoto): StoredPhoto

    fun removePhoto(fileName: String)

    fun removeEmptyFilesAndFolders()

    fun removeAllFilesExcept(ids: List<String>)

}
