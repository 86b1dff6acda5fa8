/*
 * Turns a Uri into its string form and passes it to the wrapped callback.
 */
package app.di

import android.net.Uri

internal class UriStringAdapter(
    val callback: SetStringValueLambda,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        callback.invoke(uri.toString())
    }
}
