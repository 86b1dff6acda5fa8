/*
 * Spacer widget settings: sizes default to 0, text fields and nested widgets to null, and the lite
 * flag to false.
 */
package app.di

internal data class ELKSpacer(
    val height: Int? = 0,
    val width: Int? = 0,
    val load: String? = null,
    val loadLite: String? = null,
    val elementName: String? = null,
    val widgetName: String? = null,
    val isLiteELK: Boolean = false,
    val widgets: List<ElkWidget>? = null
) : ElkWidget
