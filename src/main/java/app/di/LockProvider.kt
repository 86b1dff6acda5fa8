/*
 * Returns a new ReentrantReadWriteLock on every invocation.
 */
package app.di

import java.util.concurrent.locks.ReentrantReadWriteLock

object LockProvider : () -> ReentrantReadWriteLock {
    override fun invoke(): ReentrantReadWriteLock {
        return ReentrantReadWriteLock()
    }
}
