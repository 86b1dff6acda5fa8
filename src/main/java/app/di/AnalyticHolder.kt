/*
 * Holds the given StorageComponents and exposes it unchanged as analytic.
 */
package app.di

class AnalyticHolder(elkAnalytic: StorageComponents) {
    val analytic: StorageComponents = elkAnalytic
}
