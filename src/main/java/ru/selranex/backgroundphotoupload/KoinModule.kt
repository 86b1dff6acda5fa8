/*
 * Registers the background photo upload components with Koin so that callers resolve them by
 * interface. Storages, the upload queue, the WorkManager-backed uploader, the uploader state and
 * the dispatcher are singletons, so every consumer shares one instance of each. Use cases and
 * Retrofit API interfaces are factories: each resolution builds a new object from parameters the
 * caller supplies.
 */
package ru.selranex.backgroundphotoupload

import android.content.Context

import java.lang.ref.WeakReference

import androidx.work.WorkManager

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.backgroundphotoupload.data.api.IFileKeeperApi
import ru.selranex.backgroundphotoupload.data.api.IPhotoUploadApi
import ru.selranex.backgroundphotoupload.data.api.MediaUploadRetrofitClient
import ru.selranex.backgroundphotoupload.data.platform.BackgroundPhotoUploadWrapper
import ru.selranex.backgroundphotoupload.data.platform.BackgroundUploaderImpl
import ru.selranex.backgroundphotoupload.data.platform.BackgroundUploaderStateImpl
import ru.selranex.backgroundphotoupload.data.platform.ExoPlayerCache
import ru.selranex.backgroundphotoupload.data.platform.FileKeeperUploadWrapper
import ru.selranex.backgroundphotoupload.data.repository.BssEventsStorage
import ru.selranex.backgroundphotoupload.data.repository.MediaUploadDispatcher
import ru.selranex.backgroundphotoupload.data.repository.MediaUploadQueueImpl
import ru.selranex.backgroundphotoupload.data.repository.MediaUploadRequestStorage
import ru.selranex.backgroundphotoupload.data.repository.PhotoUploadWorkInfoStorage
import ru.selranex.backgroundphotoupload.data.utils.PhotoUploadQueueGetter
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploader
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploaderState
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadDispatcher
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadQueue
import ru.selranex.backgroundphotoupload.domain.repository.IMediaUploadRequestStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage
import ru.selranex.backgroundphotoupload.domain.usecase.BackgroundPhotoUploadUseCase
import ru.selranex.backgroundphotoupload.domain.usecase.FileKeeperMediaUploadUsecase

val backgroundPhotoUploadModule: Module = module {
    // Each of the three preference-backed storages gets whatever SharedPreferencesHelper returns
    // for the application context.
    single<IPhotoUploadWorkInfoStorage> { PhotoUploadWorkInfoStorage(SharedPreferencesHelper.getQAndroidSharedPreference(androidContext())) }
    single<IBssEventsStorage> { BssEventsStorage(SharedPreferencesHelper.getQAndroidSharedPreference(androidContext())) }
    // get<Context>() resolves the same registered Context that androidContext() returns, so the
    // queue and the storages see one application context.
    single<IMediaUploadQueue> { MediaUploadQueueImpl(get<Context>(), get<IPhotoUploadWorkInfoStorage>()) }
    // The second argument is resolved by Koin from the parameter type BackgroundUploaderImpl
    // declares, so that type must have a definition in this or another loaded module.
    single<IBackgroundUploader> { BackgroundUploaderImpl(
            WorkManager.getInstance(androidContext()),
            get()
    )}
    // The getter and the queue share the singleton work-info storage, so the getter reads the same
    // data the queue writes.
    single { PhotoUploadQueueGetter(get<IPhotoUploadWorkInfoStorage>()) }
    single { ExoPlayerCache(androidContext()) }
    // This state object has no dependencies and is shared across all resolutions.
    single<IBackgroundUploaderState> { BackgroundUploaderStateImpl() }
    single<IMediaUploadRequestStorage> { MediaUploadRequestStorage(SharedPreferencesHelper.getQAndroidSharedPreference(androidContext())) }
    single<IMediaUploadDispatcher> { MediaUploadDispatcher(get<Context>(), get<IMediaUploadRequestStorage>()) }
    
    // The wrapper and the base URL are passed in by the caller as definition parameters
    factory { BackgroundPhotoUploadUseCase(WeakReference(it.get<BackgroundPhotoUploadWrapper>()), get(), get(), get(), get(), get())}
    // Because the use case holds only a WeakReference, the caller must keep its own strong
    // reference to the wrapper, or the wrapper may be garbage-collected while the use case is
    // still running.
    factory { FileKeeperMediaUploadUsecase(WeakReference(it.get<FileKeeperUploadWrapper>()), get())}

    // Each resolution builds a client for the String base URL passed as a parameter, and resolving
    // without that parameter fails.
    factory {
        MediaUploadRetrofitClient.getClient(it.get<String>()).create(IPhotoUploadApi::class.java)
    }
    
    // Resolution works the same way as for IPhotoUploadApi above, but it creates the file keeper
    // API interface.
    factory {
        MediaUploadRetrofitClient.getClient(it.get<String>()).create(IFileKeeperApi::class.java)
    }
}
