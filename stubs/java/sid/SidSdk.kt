/* Stand-in for the SID sign-in SDK's public face (not served by any registry here; real package unknown, so the app's own names sid.SidSdk / sidauth.SidAuthResult are kept): only the members this app calls. It signs nobody in by itself: it builds the authorization address, hands it to the SDK's own screens (app.di: the bottom sheet and the web sign-in activity), and reads the redirect that comes back. */
package sid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.di.AuthDialogFragment
import app.di.DiContainer
import app.di.GeneralRamStorage
import app.di.ServiceRegistry
import app.di.WebAuthIntentFactory
import sidauth.SidAuthResult

object SidSdk {
    /**
     * Placeholder setting: the real authorization address of the SID service is not known to this
     * stand-in. Replace it with the service's address before real use.
     */
    const val PLACEHOLDER_AUTHORIZATION_URL: String = "https://sid-authorization.invalid/authorize"

    /** The authorization address the flow builds on (a setting: tests point it at a local server). */
    @Volatile
    var authorizationUrl: String = PLACEHOLDER_AUTHORIZATION_URL

    /** Keeps the application context and registers the SDK's services (once) in its container. */
    object Initializer {
        @Volatile
        private var appContext: Context? = null

        @Synchronized
        fun initialize(application: Application) {
            val context = application.applicationContext ?: application
            if (appContext == null) {
                DiContainer.shared.put(Context::class) { context }
                ServiceRegistry.registerDependencies()
            }
            appContext = context
        }
    }

    /**
     * Hands the client id to the SDK's storage. The four further arguments are not known from this
     * app's calls (it always passes null).
     */
    object ClientConfig {
        fun configure(clientId: String, unknown2: String?, unknown3: String?, unknown4: String?, unknown5: String?) {
            DiContainer.shared.get(GeneralRamStorage::class).currentClientId = clientId
        }
    }

    /** Builds the authorization address, opens it, and reads the redirect back. */
    object Flow {
        /**
         * Returns [authorizationUrl] with the query parameters client_id, scope, state, nonce,
         * redirect_uri and, when given, login_hint. The four arguments before [loginHint] are not
         * known from this app's calls (it always passes null).
         */
        fun buildAuthUri(
            clientId: String,
            scope: String,
            state: String,
            nonce: String,
            redirectUri: String,
            unknown6: String?,
            unknown7: String?,
            unknown8: String?,
            unknown9: String?,
            loginHint: String?,
        ): Uri {
            val builder = Uri.parse(authorizationUrl).buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("state", state)
                .appendQueryParameter("nonce", nonce)
                .appendQueryParameter("redirect_uri", redirectUri)
            if (loginHint != null) {
                builder.appendQueryParameter("login_hint", loginHint)
            }
            return builder.build()
        }

        /** Opens [uri] in the SDK's web sign-in screen. */
        fun openAuthorization(activity: Activity, uri: Uri) {
            activity.startActivity(WebAuthIntentFactory.createWebAuthIntent(activity, uri))
        }

        /** Shows the SDK's sign-in bottom sheet, whose button opens [uri] in the app that views it. */
        fun startAuthorization(activity: FragmentActivity, uri: Uri) {
            AuthDialogFragment().apply { arguments = android.os.Bundle().apply { putParcelable("uri", uri) } }
                .show(activity.supportFragmentManager, "AuthDialogFragment")
        }

        /**
         * Reads the redirect address in the intent's data: an "error" query parameter gives a
         * failed result with that message; otherwise an "access_token" query parameter gives a
         * successful result. The redirect carries no secret key, so that stays null.
         */
        fun parseResult(intent: Intent): SidAuthResult {
            val uri = intent.data
                ?: return SidAuthResult(false, null, null, "No redirect address in the result")
            if (uri.isOpaque) {
                return SidAuthResult(false, null, null, "The redirect address has no query")
            }
            val error = uri.getQueryParameter("error")
            if (!error.isNullOrEmpty()) {
                return SidAuthResult(false, null, null, error)
            }
            val accessToken = uri.getQueryParameter("access_token")
            if (accessToken.isNullOrEmpty()) {
                return SidAuthResult(false, null, null, "No access_token in the redirect address")
            }
            return SidAuthResult(true, accessToken, null, null)
        }
    }
}
