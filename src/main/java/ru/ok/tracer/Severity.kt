/*
 * Defines six named severities with fixed integer weights, created only in the companion, so
 * callers always use these constants.
 */
package ru.ok.tracer

/**
 * An abstracted logging severity, ordered by its integer value.
 */
internal class Severity private constructor(private val name: String, private val intValue: Int) :
    Comparable<Severity> {

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return name
    }

    /**
     * Compares by weight alone: ERROR (6000) against WARNING (5000) gives a positive result, so
     * ERROR ranks higher.
     */
    override fun compareTo(other: Severity): Int {
        return intValue.compareTo(other.intValue)
    }

    companion object {
        @JvmField
        val FATAL = Severity("FATAL", 9000)
        @JvmField
        val ERROR = Severity("ERROR", 6000)
        @JvmField
        val WARNING = Severity("WARNING", 5000)
        @JvmField
        val NOTICE = Severity("NOTICE", 4000)
        @JvmField
        val INFO = Severity("INFO", 3000)
        @JvmField
        val DEBUG = Severity("DEBUG", 2000)
    }
}
