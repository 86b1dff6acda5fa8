package app.di

/**
 * The SDK's in-memory UI storage: holds the partner's properties (profile URL, name and
 * preferences) shown by the screens. [UiRamStorageImpl] keeps them and publishes each change.
 */
interface UiRamStorage {
    /** The properties stored last. */
    fun getProperties(): PartnerProperty

    /** Stores new properties. */
    fun updateProperties(properties: PartnerProperty)
}
