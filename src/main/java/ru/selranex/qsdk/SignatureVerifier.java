/*
 * Checks that an installed package is signed with one of a list of allowed signatures by comparing
 * each signer's toCharsString form. Any failure, including a package that is not installed, gives
 * false rather than an exception.
 */
package ru.selranex.qsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import ru.selranex.logging.Log;

public class SignatureVerifier {
	private static final String TAG = "Grym/SignatureVerifier";
	
	public static boolean verifyMarker(Context applicationContext, String packageName) {
		return verify(applicationContext, packageName, Signatures.MARKER_PACKAGE_SIGNATURES);
    }

	public static boolean verify(Context applicationContext, String packageName, String [] allowedSigs) {
		try {
			PackageManager pm = applicationContext.getPackageManager();
			// API 28 replaced GET_SIGNATURES with GET_SIGNING_CERTIFICATES; the same SDK test
			// below reads the field that matches the flag.
			PackageInfo pi = pm.getPackageInfo(packageName, (Build.VERSION.SDK_INT < 28) ? PackageManager.GET_SIGNATURES : PackageManager.GET_SIGNING_CERTIFICATES);
			if (pi == null) return false;
			// A null list skips the comparison, so the package only has to be installed to return
			// true.
			if (allowedSigs != null) {
				boolean found = false;
				Signature[] signatures;
				
				if (Build.VERSION.SDK_INT < 28) {
					signatures = pi.signatures;
                } else {
					signatures = pi.signingInfo.getApkContentsSigners();
                }
				
				// Both loops stop at the first signer that equals any allowed string.
				for (int i = 0; !found && (i < signatures.length); i++) {
					for (int j = 0; !found && (j < allowedSigs.length); j++) {
						found = allowedSigs[j].equals(signatures[i].toCharsString());
					}
				}
				if (found) return true;
				Log.w(TAG, "Package " + packageName + " found but does not have a valid signature.");
				for (int i = 0; i < signatures.length; i++) {
					Log.i(TAG, packageName + " signature " + (i+1) + ": " + signatures[i].toCharsString());
				}
				return false;
			}
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Это ожидаемое исключение.
		}
		catch (Throwable e) {
			Log.e(TAG, "checkKeyPackage exception: ", e);
		}

		return false;
	}
}
