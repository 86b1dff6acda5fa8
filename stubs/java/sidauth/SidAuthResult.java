/* Stand-in for the SID sign-in SDK's auth result (not served by any registry here; real package unknown, so the app's own name sidauth.SidAuthResult is kept): only the members this app calls. */
package sidauth;

/**
 * Outcome of a SID authorization, as read from the redirect address.
 */
public final class SidAuthResult {
    private final Boolean mSuccessful;
    private final String mAccessToken;
    private final String mSecretKey;
    private final String mErrorMessage;

    public SidAuthResult(Boolean successful, String accessToken, String secretKey, String errorMessage) {
        mSuccessful = successful;
        mAccessToken = accessToken;
        mSecretKey = secretKey;
        mErrorMessage = errorMessage;
    }

    /** True on success, false on failure, null when unknown. */
    public Boolean isSuccessful() {
        return mSuccessful;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
