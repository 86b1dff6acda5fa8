package ru.ok.tracer

/**
 * An interface for receiving additional system info from various subsystems.
 */
interface HasTracerSystemInfo {
    /**
     * Key/value pairs supplied by the implementing subsystem.
     */
    val tracerSystemInfo: Map<String, String>
}
