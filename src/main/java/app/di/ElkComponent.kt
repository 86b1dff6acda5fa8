package app.di

/**
 * The ELK component the [ElkRepository] talks to; resolved from the container by its type.
 */
interface ElkComponent
