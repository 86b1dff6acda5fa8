/*
 * Exception wrapping a MediaPreparationError; its message is the error's toString text.
 */
package ru.selranex.backgroundphotoupload.domain.entity

class PhotoPreparationException(val error: MediaPreparationError): Exception(error.toString())
