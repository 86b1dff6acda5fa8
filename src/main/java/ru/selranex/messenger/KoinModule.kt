/*
 * Registers Koin factories for messenger media upload: a use case built around a caller-supplied
 * upload wrapper, and an upload-init API client built per base URL.
 */
package ru.selranex.messenger

import java.lang.ref.WeakReference
import org.koin.dsl.module
import ru.selranex.backgroundphotoupload.data.api.MediaUploadRetrofitClient
import ru.selranex.messenger.data.api.IMessengerUploadInitApi
import ru.selranex.messenger.data.platform.MessengerMediaUploadWrapper
import ru.selranex.messenger.domain.usecase.MessengerMediaUploadUseCase

val messengerModule = module {
    // The upload wrapper is passed in as a definition parameter and held weakly
    factory {
        MessengerMediaUploadUseCase(
            mediaUploadWrapper = createWeakRef(it.get<MessengerMediaUploadWrapper>()),
            uploadDispatcher = get(),
            userInfoProvider = get(),
            requestStorage = get()
        )
    }

    // The caller must pass the base URL String as a definition parameter.
    factory<IMessengerUploadInitApi> {
        MediaUploadRetrofitClient.getClient(baseUrl = it.get<String>()).create(IMessengerUploadInitApi::class.java)
    }
}

/**
 * The referent can be garbage collected, after which get() on the returned reference yields null.
 */
fun <T> createWeakRef(uploadWrapper: T): WeakReference<T> {
    return WeakReference(uploadWrapper)
}
