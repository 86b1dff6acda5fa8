/*
 * Lists the ELK error kinds, each paired with a lowercase label.
 */
package app.sid

import kotlinx.serialization.Serializable

@Serializable
enum class ElkErrorType(private val named: String) {
    NONE("none"),
    TYPE_1("type1"),
    TYPE_2("type2"),
    TYPE_3("type3");
}
