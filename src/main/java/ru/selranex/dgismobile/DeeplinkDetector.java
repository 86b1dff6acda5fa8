/*
 * Static helpers classify incoming URIs. isAuth and isConfig test for fixed scheme and path
 * combinations, shouldOpenIn2GIS decides whether the app should handle a URI, and
 * getUriWithoutLang strips a leading language segment. When a check throws, it is logged; isAuth
 * and isConfig then return false, while shouldOpenIn2GIS returns true.
 */
package ru.selranex.dgismobile;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import ru.selranex.logging.Log;

public class DeeplinkDetector {
    private static final String TAG = "Grym/DeeplinkDetector";
    /**
     * Language codes, recognised only as the first path segment.
     */
    private static ArrayList<String> locals = new ArrayList<String>() {{add("ru"); add("en"); add("uk"); add("az");}};

    public static Uri getUriWithoutLang(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // Nothing to strip when the path has no segments
        if (pathSegments.size() == 0) {
            return uri;
        }
        // Only the first segment is checked and stripped, once. For example, /en/firm/1 becomes
        // /firm/1, and /en/ru/x becomes /ru/x. Scheme, authority, the encoded query and the
        // encoded fragment are copied unchanged.
        if (locals.contains(pathSegments.get(0))) {
            Log.d(TAG, "Deeplink content language (" + uri.toString() + "). Removing it");
            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .encodedQuery(uri.getEncodedQuery())
                    .encodedFragment(uri.getEncodedFragment());

            for (int i = 1; i < pathSegments.size(); ++i) {
                uriBuilder.appendPath(pathSegments.get(i));
            }

            uri = uriBuilder.build();
        }
        return uri;
    }

    public static boolean isAuth(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            String scheme = uri.getScheme();
            // The constant-first equals also handles a null scheme, which returns false.
            if ("dgisauth".equals(scheme)) {
                return true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "isAuth(Uri) exception: ", t);
        }
        return false;
    }

    public static boolean isConfig(Uri uri) {
        if (uri == null) {
            return false;
        }

        try {
            // && binds tighter than ||, so this matches a dgis scheme with any authority, or http
            // only with the authority given here. Either way the path must be exactly /setconfig.
            // https does not match, and a null scheme or path throws, which ends in false.
            if ((uri.getScheme().equals("dgis") || uri.getScheme().equals("http") && uri.getAuthority().equals("2gis.ru"))
                    && uri.getPath().equals("/setconfig")) {
                return true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "isConfig exception: ", t);
        }

        return false;
    }

    public static boolean shouldOpenIn2GIS(String strUri, Context context) {
        try {
            // A null or empty string falls through to true, matching the Uri overload's handling
            // of null.
            if (strUri != null && !strUri.isEmpty()) {
                return shouldOpenIn2GIS(Uri.parse(strUri), context);
            }
        } catch (Throwable t) {
            Log.e(TAG, "shouldOpenIn2GIS(String) exception: ", t);
        }

        return true;
    }

    public static boolean shouldOpenIn2GIS(Uri uri, Context context) {
        if (uri == null) {
            return true;
        }

        try {
            List<String> pathSegments = uri.getPathSegments();
            String scheme = uri.getScheme();

            // sbol/review links are not opened in the app
            if (("dgis".equals(scheme) || "http".equals(scheme) || "https".equals(scheme))
                    && pathSegments.size() >= 2
                    && pathSegments.get(0).equals("sbol")
                    && pathSegments.get(1).equals("review")) {
                return false;
            }

            // A shortlink host returns true whatever the scheme.
            if (UriSmartOpener.shortlinkHosts().contains(uri.getAuthority())) {
                return true;
            }

            if ("google.navigation".equals(scheme)) {
                return true;
            }

            if ("dgis".equals(scheme) && uri.getAuthority() != null && uri.getAuthority().contains("communal/payments")) {
                return true;
            }

            // These schemes are always accepted. http and https are accepted here only for this
            // one host with the exact path /maps.
            if ("geo".equals(scheme)
                    || "dgis".equals(scheme)
                    || "dgisinternal".equals(scheme)
                    || "selranex".equals(scheme)
                    || "urbi".equals(scheme)
                    || (("http".equals(scheme) || "https".equals(scheme))
                        && "maps.google.com".equals(uri.getAuthority())
                        && "/maps".equals(uri.getPath()))
                    // Scheme equal to the app's own package name
                    || context.getPackageName().equals(scheme)) {
                return true;
            }

            // 2GIS web hosts: everything except /web pages
            if (("http".equals(scheme) || "https".equals(scheme)) && UriSmartOpener.hosts2gis().contains(uri.getAuthority())) {
                return pathSegments.isEmpty() || !pathSegments.get(0).equals("web");
            }

            // Any URI not matched above is left to other handlers.
            return false;
        } catch (Throwable t) {
            Log.e(TAG, "shouldOpenIn2GIS(Uri) exception: ", t);
        }

        // Reached only after an exception, so a URI that cannot be parsed still defaults to
        // opening in the app.
        return true;
    }
}
