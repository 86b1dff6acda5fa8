/*
 * A parameterless exception whose fixed message says storage holds no WorkInfo.
 */
package ru.selranex.backgroundphotoupload.domain.repository

class NoWorkInfoException : Exception("No WorkInfo in storage")
