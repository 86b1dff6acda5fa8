/*
 * Wraps a Severity in a log level that orders, hashes and prints exactly as that severity does,
 * with one shared instance per severity; toSeverity maps a level back.
 */
package ru.ok.tracer

/**
 * A logger log level backed by a [Severity].
 */
internal class LogLevel private constructor(private val severity: Severity) :
    Comparable<LogLevel> {

    override fun hashCode(): Int {
        return severity.hashCode()
    }

    fun toSeverity(): Severity {
        return severity
    }

    override fun toString(): String {
        return severity.toString()
    }

    /**
     * Ordering follows the severity's integer weight, so DEBUG sorts lowest and FATAL highest.
     */
    override fun compareTo(other: LogLevel): Int {
        return severity.compareTo(other.severity)
    }

    companion object {
        @JvmField
        val FATAL = LogLevel(Severity.FATAL)
        @JvmField
        val ERROR = LogLevel(Severity.ERROR)
        @JvmField
        val WARNING = LogLevel(Severity.WARNING)
        @JvmField
        val NOTICE = LogLevel(Severity.NOTICE)
        @JvmField
        val INFO = LogLevel(Severity.INFO)
        @JvmField
        val DEBUG = LogLevel(Severity.DEBUG)
    }
}
