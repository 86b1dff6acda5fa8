package app.di

import android.net.Uri

public class UriStringAdapter(
    public val callback: SetStringValueLambda,
) : (Uri) -> Unit {
    /**
     * Converts the Uri with toString and forwards the resulting string unchanged.
     */
    public override fun invoke(uri: Uri) {
        callback.invoke(uri.toString())
    }
}
