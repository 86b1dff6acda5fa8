/*
 * Holds an optional partner color and screen to open; EMPTY sets both to null.
 */
package app.di

data class LoadingSsoState(
    val partnerColorInt: Int?,
    var openScreen: OpenScreen?
){
	companion object {
		val EMPTY = LoadingSsoState(
			partnerColorInt = null,
			openScreen = null
		)
	}
}
