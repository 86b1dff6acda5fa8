/* Stand-in for the VK push SDK token model (not served by any registry here; its real package is unknown, so the name the code imports is kept): only the members this app calls. */
package model

/** A push token issued by the backend. */
data class PushToken(val value: String)
