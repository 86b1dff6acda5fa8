/*
 * Carries a PhotoPreparationError and uses its toString as the exception message.
 */
package ru.selranex.backgroundphotoupload.domain.platform

import ru.selranex.backgroundphotoupload.domain.entity.PhotoPreparationError

class PhotoPreparationException(val error: PhotoPreparationError) : Exception(error.toString())
