package ru.selranex.backgroundphotoupload.data.platform

import androidx.work.Configuration
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.backgroundphotoupload.domain.repository.IBackgroundUploaderState
import ru.selranex.backgroundphotoupload.domain.repository.IBssEventsStorage
import ru.selranex.backgroundphotoupload.domain.repository.IPhotoUploadWorkInfoStorage

class WorkManagerInitializer {

    companion object ConfigurationBuilder : KoinComponent {

        @JvmStatic
        fun getWorkManagerConfiguration(): Configuration {
            // The three storages are resolved from Koin here, so the Koin graph must be started
            // before WorkManager requests its configuration.
            val workInfoStorage: IPhotoUploadWorkInfoStorage by inject()
            val bssEventsStorage: IBssEventsStorage by inject()
            val uploaderState: IBackgroundUploaderState by inject()

            // Every worker WorkManager creates goes through PhotoUploadWorkerFactory and receives
            // these storages. Its jobs keep clear of the ids the app gives JobScheduler itself
            // (1-5: updater, pong, pull push), which a job of the same id would replace.
            return Configuration.Builder()
                .setWorkerFactory(
                    PhotoUploadWorkerFactory(
                        workInfoStorage,
                        bssEventsStorage,
                        uploaderState
                    )
                )
                .setJobSchedulerJobIdRange(1000, 100000)
                .build()
        }
    }
}
