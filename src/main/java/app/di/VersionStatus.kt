package app.di

import ru.selranex.dgismobile.R

/**
 * Where this SDK version stands against the config's version data (see ConfigManager). messageRes
 * is the message logged for the status, formatted with the current SDK version; CURRENT logs
 * nothing.
 */
enum class VersionStatus(val messageRes: Int) {
    ERROR(R.string.sid_version_error),
    WARNING(R.string.sid_version_warning),
    INFO(R.string.sid_version_info),
    /**
     * CURRENT still needs a resource, because every constant must give a messageRes.
     */
    CURRENT(R.string.sid_version_current),
}
