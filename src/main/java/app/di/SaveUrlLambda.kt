package app.di

/**
 * Publishes the given URL to the general RAM storage's URL flow, from where getUrl and its
 * collectors read it.
 */
class SaveUrlLambda(
    private val generalRamStorage: GeneralRamStorage2,
    private val url: String,
) {
    suspend operator fun invoke() {
        // A suspending emit, so this runs only in a coroutine; collectors then get url.
        generalRamStorage.getUrlFlow().emit(url)
    }
}
