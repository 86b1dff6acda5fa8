package com.vk.push.core.filedatastore.migration

import android.content.Context
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File

/**
 * The file that backs the common preferences [androidx.datastore.core.DataStore] with this name
 * (the standard preferences DataStore location).
 */
internal fun preferencesFile(context: Context, name: String): File =
    context.preferencesDataStoreFile(name)
