/*
 * Declares internal string constants, one per base parameter (device, timezone, OS, package, SDK,
 * region, country, model, manufacturer), each holding its snake_case key name.
 */
package com.vk.push.core.analytics

internal const val DEVICE_ID = "device_id"
internal const val TIMEZONE = "timezone"
internal const val OS_VERSION = "os_version"
internal const val OS_LANG = "os_lang"
internal const val PACKAGE_NAME = "package_name"
internal const val SDK_NAME = "sdk_name"
internal const val SDK_VERSION = "sdk_version"
internal const val REGION_ID = "region_id"
internal const val COUNTRY_ID = "country_id"
internal const val DEVICE_MODEL = "device_model"
internal const val MANUFACTURER = "manufacturer"
