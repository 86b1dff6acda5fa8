/*
 * A factory that returns a new ReentrantReadWriteLock on each call, so callers never share a lock.
 */
package app.di

import java.util.concurrent.locks.ReentrantReadWriteLock

public object LockProvider2 : () -> ReentrantReadWriteLock {

    override fun invoke(): ReentrantReadWriteLock {
        return ReentrantReadWriteLock()
    }
}
