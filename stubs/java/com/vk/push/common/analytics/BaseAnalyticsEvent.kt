/* Stand-in for the VK push SDK "common" package (not served by any registry here): only the members this app calls. */
package com.vk.push.common.analytics

/** Base type of analytics events; this app uses it only as a type bound. */
abstract class BaseAnalyticsEvent
