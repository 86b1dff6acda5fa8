package app.di

/**
 * A widget of an ELK screen (spacer, text, container...) as the server describes it.
 */
interface ElkWidget
