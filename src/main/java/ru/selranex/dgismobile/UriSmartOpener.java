/*
 * Opens a URL in an app other than this one and reports whether an activity was started.
 * openUrlExternally routes by scheme and host: skype links may become a store-page intent, and
 * hosts beginning with three social-network names get app-specific intents when those apps are
 * installed. Hosts listed by hosts2gis go through a browser chooser that leaves out packages under
 * ru.selranex. Anything no specialised path claims falls back to a plain VIEW intent with
 * FLAG_ACTIVITY_NEW_TASK, started only if some activity resolves it. Exceptions thrown during
 * routing are logged and give false.
 */
package ru.selranex.dgismobile;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.selranex.logging.Log;

public class UriSmartOpener {

    private static final String TAG = "Grym/UriSmartOpener";
    /**
     * This package is checked both for installation and for its version code.
     */
    private static final String sFacebookPackageName = "com.facebook.katana";
    private final Context mContext;

    public UriSmartOpener(Context context) {
        mContext = context;
    }

    public boolean openUrlExternally(String urlString) {
        try {
            Uri uri = Uri.parse(urlString);
            // A URI without a scheme makes this throw, and the catch below turns that into false.
            String scheme = uri.getScheme().toLowerCase();
            Intent intent = null;

            if (scheme.compareTo("skype") == 0) {
                intent = handleSkype();
            } else if (scheme.compareTo("http") == 0 || scheme.compareTo("https") == 0) {
                String host = uri.getHost().toLowerCase();
                if (host.startsWith("facebook")) {
                    intent = handleFacebook(uri);
                } else if (host.startsWith("instagram")) {
                    intent = handleInstagram(uri);
                } else if (host.startsWith("twitter")) {
                    intent = handleTwitter(uri);
                } else if (canBeOpenedBy2gis(host) && launchChooser(uri)) {
                    return true;
                }
            }

            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets this start from a context that is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            PackageManager packageManager = this.getContext().getPackageManager();
            // An empty result means no activity handles the intent, so false is returned without
            // trying to start it.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                return startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: ", e);
        }

        return false;
    }

    private Context getContext() {
        return mContext;
    }

    private boolean canBeOpenedBy2gis(String host) {
        int start = host.startsWith("www.") ? 4 : 0;

        for (String url2gis: hosts2gis()) {
            if (host.startsWith(url2gis, start)) {
                return true;
            }
        }

        return false;
    }

    private boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which serves as
            // the not-installed signal.
            this.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns an empty string when the package is missing, its version code is below 3002850, or
     * anything else fails. handleFacebook treats an empty result as no app intent.
     */
    private String getFacebookPageURL(Uri uri) {
        final PackageManager packageManager = this.getContext().getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(sFacebookPackageName, 0);
            int versionCode = packageInfo.versionCode;
            String androidPath = uri.getPath();
            // Only the path is encoded; host, query and fragment are dropped. Example: path
            // "/page" yields href=%2Fpage.
            return versionCode >= 3002850 ? "fb://facewebmodal/f?href=" + URLEncoder.encode(androidPath, "UTF-8") : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (Exception e) {
            Log.e(TAG, "Error: ", e);
            return "";
        }
    }

    private boolean launchChooser(Uri uri) {
        try {
            String scheme = uri.getScheme().toLowerCase();
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            // A placeholder host with the same scheme finds apps that handle any web URL of that
            // scheme, not just apps registered for the target host.
            testIntent.setData(Uri.parse(scheme + "://www.some-fake-site-to-get-browsable-apps.com"));
            List<Intent> intentList = new ArrayList();
            Set<String> packageUsed = new HashSet();
            PackageManager packageManager = this.getContext().getPackageManager();
            // MATCH_ALL asks for every matching activity, not only default-category ones.
            List<ResolveInfo> apps = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_ALL);
            if (apps.isEmpty()) {
                return false;
            } else {
                Iterator appIterator = apps.iterator();

                while(true) {
                    String packageName;
                    ResolveInfo allApp;
                    // Skips packages whose lowercased name starts with ru.selranex. and packages
                    // already added, so each package gets at most one intent.
                    do {
                        if (!appIterator.hasNext()) {
                            // Example: three distinct browsers give three intents. The third
                            // becomes the chooser target and the first two are shown as initial
                            // intents.
                            if (intentList.size() == 1) {
                                Intent intent = (Intent)intentList.get(0);
                                this.startActivity(intent);
                                return true;
                            } else if (intentList.isEmpty()) {
                                Log.e(TAG, "Error: No Apps can perform to open url");
                                return false;
                            } else {
                                // Removing the last intent keeps it from appearing twice, once as
                                // the target and once among the initial intents.
                                Intent chooser = Intent.createChooser((Intent)intentList.remove(intentList.size() - 1), (CharSequence)null);
                                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[])intentList.toArray(new Parcelable[0]));
                                this.startActivity(chooser);
                                return true;
                            }
                        }

                        allApp = (ResolveInfo)appIterator.next();
                        packageName = allApp.activityInfo.packageName;
                    } while(packageName.toLowerCase().startsWith("ru.selranex.") || packageUsed.contains(packageName));

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // The explicit component and package pin each intent to the resolved activity,
                    // so the chooser lists exactly those apps.
                    intent.setComponent(new ComponentName(packageName, allApp.activityInfo.name));
                    intent.setPackage(packageName);
                    intentList.add(intent);
                    packageUsed.add(packageName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: ", e);
            return false;
        }
    }

    private Intent handleFacebook(Uri uri) {
        if (!isPackageInstalled(sFacebookPackageName)) {
            return null;
        }
        String pageURL = getFacebookPageURL(uri);
        // Empty means no usable page URL; returning null lets openUrlExternally fall back to the
        // generic intent.
        if (pageURL.isEmpty()) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(pageURL));
    }

    private Intent handleInstagram(Uri uri) {
        String instagramPackageName = "com.instagram.android";
        if (!isPackageInstalled(instagramPackageName)) {
            return null;
        }
        String path = uri.getLastPathSegment();
        // Example: a last segment "name" turns the path into "/_u/name", keeping scheme, host and
        // query.
        Uri instagramUri = uri.buildUpon().path("_u").appendPath(path).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, instagramUri);
        intent.setPackage(instagramPackageName);
        return intent;
    }

    private Intent handleSkype() {
        String skypePackageName = "com.skype.raider";
        // When the package is installed this returns null, so the skype URI itself goes through
        // the generic VIEW fallback. When it is absent the user is sent to its store page.
        if (isPackageInstalled(skypePackageName)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + skypePackageName));
        intent.setFlags(268435456);
        return intent;
    }

    private Intent handleTwitter(Uri uri) {
        String twitterPackageName = "com.twitter.android";
        if (!isPackageInstalled(twitterPackageName)) {
            return null;
        }
        // With no path segment this is null and the next line throws, so openUrlExternally returns
        // false.
        String path = uri.getLastPathSegment();
        if (path.startsWith("@")) {
            // Example: "@user" becomes "user"; everything up to the last '@' is dropped.
            int pos = path.lastIndexOf("@");
            path = path.substring(pos + 1);
        }

        Uri nativeUri = uri.buildUpon().path(path).build();
        // Unlike handleInstagram, this intent names no package, so any app that accepts the
        // rewritten URI may handle it.
        return new Intent("android.intent.action.VIEW", nativeUri);
    }

    /**
     * Only ActivityNotFoundException is turned into false; other exceptions reach the caller's
     * catch.
     */
    private boolean startActivity(Intent intent) {
        try {
            this.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Error: ", e);
            return false;
        }
    }

    /**
     * Builds a new list on each call through an anonymous subclass initializer; canBeOpenedBy2gis
     * matches these entries as host prefixes.
     */
    public static List<String> hosts2gis() {
        return new ArrayList<String>() {
            {
                this.add("2gis.ru");
                this.add("2gis.by");
                this.add("2gis.ua");
                this.add("2gis.ae");
                this.add("2gis.kg");
                this.add("2gis.kz");
                this.add("2gis.uz");
                this.add("2gis.az");
                this.add("2gis.am");
                this.add("beta.2gis.ru");
                this.add("maps.urbi.ae");
            }
        };
    }

    /**
     * Returns a fresh list on each call, built the same way as hosts2gis.
     */
    public static List<String> shortlinkHosts() {
        return new ArrayList<String>() {
            {
                this.add("go.2gis.com");
                this.add("go.urbi.ae");
                this.add("go.2gis.ru");
            }
        };
    }
}
