/*
 * Holds one photo's upload record as mutable string fields. It can be built from a prepared photo,
 * from a candidate, or from a property map. properties() and the map constructor use the same
 * eight keys, so a record survives a round trip through a map.
 */
package ru.selranex.backgroundphotoupload.domain.entity

data class StoredPhoto(
    var uuid: String,
    var objectId: String,
    var originalObjectType: String,
    var objectType: String,
    var albumCode: String,
    var filePath: String,
    var sourceFilePath: String,
    var bssData: String
) {
    /**
     * The given filePath replaces the prepared photo's location, while sourceFilePath is carried
     * over unchanged.
     */
    constructor(photo: PreparedPhoto, filePath: String) : this(
        photo.uuid,
        photo.objectId,
        photo.originalObjectType,
        photo.objectType,
        photo.albumCode,
        filePath,
        photo.sourceFilePath,
        photo.bssData
    )

    /**
     * The candidate's own filePath becomes sourceFilePath, and the given filePath becomes the
     * stored location.
     */
    constructor(photo: PhotoCandidate, filePath: String) : this(
        photo.uuid,
        photo.objectId,
        photo.originalObjectType,
        photo.objectType,
        photo.albumCode,
        filePath,
        photo.filePath,
        photo.bssData
    )

    /**
     * A missing key yields the text "null", because toString on a null value returns that string.
     */
    constructor(properties: Map<String, Any>) : this(
        properties["uuid"].toString(),
        properties["objectId"].toString(),
        properties["originalObjectType"].toString(),
        properties["objectType"].toString(),
        properties["albumCode"].toString(),
        properties["filePath"].toString(),
        properties["sourceFilePath"].toString(),
        properties["bssData"].toString()
    )

    fun properties(): Map<String, Any> {
        return mapOf(
            "uuid" to uuid,
            "objectId" to objectId,
            "originalObjectType" to originalObjectType,
            "objectType" to objectType,
            "albumCode" to albumCode,
            "filePath" to filePath,
            "sourceFilePath" to sourceFilePath,
            "bssData" to bssData
        )
    }
}
