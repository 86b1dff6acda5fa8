package ru.ok.tracer

/**
 * Contains an information about instrumented library.
 * @property packageName a name of the instrumented package.
 * @property versionName a version of the instrumented artifact.
 * @property buildUuid a unique id of the build.
 * @property environment an environment name, if any.
 */
class HostedTracerLibraryInfo(
    val packageName: String,
    val versionName: String,
    val buildUuid: String?,
    val environment: String?
)
