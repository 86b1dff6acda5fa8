/*
 * Static checks of whether the app currently holds location permissions, each comparing
 * checkSelfPermission with PERMISSION_GRANTED.
 */
package ru.selranex.friendsonmap.data.platform

import android.Manifest
import android.content.Context
import androidx.core.content.ContextCompat

class CheckPermissionHelper {
    companion object {
        /**
         * True if either fine or coarse location is granted, so coarse alone is enough.
         */
        fun hasAnyLocationPermissions(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }

        /**
         * Background location is checked on its own and says nothing about fine or coarse access.
         */
        fun hasBackgroundLocation(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }

        fun hasPreciseLocation(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }
    }
}
