/*
 * Defines file-private string labels in three groups (API report type, severity and format),
 * visible only to code in this file.
 */
package ru.ok.tracer.crash.report

private const val API_TYPE_ANR = "ANR"

private const val API_TYPE_CRASH = "CRASH"

private const val API_TYPE_NON_FATAL = "NON_FATAL"

private const val API_TYPE_MINIDUMP = "MINIDUMP"

/**
 * Severity labels reuse the same strings as the CRASH and NON_FATAL API types but are separate
 * constants.
 */
private const val SEVERITY_CRASH = "CRASH"

private const val SEVERITY_NON_FATAL = "NON_FATAL"

private const val FORMAT_ANR = "ANDROID_ANR"

private const val FORMAT_JVM_STACKTRACE = "JVM_STACKTRACE"

private const val FORMAT_MINIDUMP = "MINIDUMP"
