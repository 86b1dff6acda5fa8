/*
 * Accepts a SidUriCreator at construction but does not expose it as a property.
 */
package app.di

class SidUriCreatorHolder(sidUriCreator: SidUriCreator) {
}
