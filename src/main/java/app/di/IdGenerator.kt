/*
 * Returns a random UUID as 32 hex characters with the dashes removed.
 */
package app.di

import java.util.UUID

internal object IdGenerator {
    fun generateId(): String = UUID.randomUUID()
        .toString()
        .replace("-", "")
}
