/*
 * Supplies a new ReentrantReadWriteLock on each invocation, typed as Any.
 */
package app.di

import java.util.concurrent.locks.ReentrantReadWriteLock

object ReadWriteLockProvider : () -> Any {
    override fun invoke(): Any {
        return ReentrantReadWriteLock()
    }
}
