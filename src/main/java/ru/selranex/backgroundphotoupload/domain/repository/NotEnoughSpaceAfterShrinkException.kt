/*
 * A parameterless exception whose fixed message says the photo pool still lacks space after a
 * shrink.
 */
package ru.selranex.backgroundphotoupload.domain.repository

class NotEnoughSpaceAfterShrinkException : Exception("Still not enough space in photo pool after shrink")
