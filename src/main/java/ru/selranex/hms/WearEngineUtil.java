/*
 * Helpers that turn integer device types, capability states and result codes into log text. The
 * formatting helpers add the raw number in parentheses, so values with no name still show up in
 * logs.
 */
package ru.selranex.hms;

class WearEngineUtil {
    /**
     * Gives null a visible "<null>" marker; plain string concatenation would print "null".
     */
    public static String handleNull(String v) {
        return (v == null ? "<null>" : v);
    }

    /**
     * Only type 1 counts as a smart watch, so 0, -1 and any other value return false.
     */
    public static boolean isSmartWatchType(int type) {
        return type == 1;
    }

    /**
     * Example: 1 gives "Smart watch (1)", and 7 gives "UNKNOWN DEVICE TYPE (7)".
     */
    public static String deviceTypeToString(int type) {
        switch (type) {
            case 0:
                return "Sports watch or band (" + type + ")";

            case 1:
                return "Smart watch (" + type + ")";

            // -1 has its own message rather than falling to the unknown case.
            case -1:
                return "Huawei Health version too earlier (" + type + ")";

            default:
                return "UNKNOWN DEVICE TYPE (" + type + ")";
        }
    }

    /**
     * 2 and out-of-range values read differently: 2 gives "UNKNOWN (2)", but 3 gives "UNKNOWN
     * CAPABILITY SUPPORT (3)".
     */
    public static String capabilityToString(int capability) {
        String m;
        switch (capability) {
            case 0:
                m = "SUPPORTED";
                break;
            case 1:
                m = "NOT SUPPORTED";
                break;

            case 2:
                m = "UNKNOWN";
                break;

            default:
                m = "UNKNOWN CAPABILITY SUPPORT";
                break;
        }
        return m + " (" + capability + ")";
    }

    /**
     * Example: 16 gives "ERROR_CODE_DEVICE_IS_NOT_CONNECTED (16)", and 10 gives "UNKNOWN CODE
     * (10)".
     */
    public static String codeToString(int code) {
        return codeToStringHelper(code) + " (" + code + ")";
    }

    /**
     * Returns the name with no number attached. The cases are not in numeric order, but a switch
     * matches by value, so order has no effect. Codes 10, 21 to 199, anything above 207 and any
     * negative code all map to "UNKNOWN CODE".
     */
    public static String codeToStringHelper(int code) {
        switch (code) {
            case 1:
                return "ERROR_CODE_GENERIC";
            case 4:
                return "ERROR_CODE_UNBOUND_DEVICE";
            case 5:
                return "ERROR_CODE_INVALID_FILE";
            case 6:
                return "ERROR_CODE_SERVER_REMOTE_BINDER";
            case 7:
                return "ERROR_CODE_USER_UNAUTHORIZED_IN_HEALTH";
            case 8:
                return "ERROR_CODE_SCOPE_UNAUTHORIZED";
            case 9:
                return "ERROR_CODE_USER_UNAUTHORIZED_IN_WEAR_ENGINE";
            case 2:
                return "ERROR_CODE_UNINSTALL_HEALTH";
            case 3:
                return "ERROR_CODE_HEALTH_LOGOUT";
            case 11:
                return "ERROR_CODE_OVERMUCH_RECEIVER";
            case 12:
                return "ERROR_CODE_INTERNAL_ERROR";
            case 13:
                return "ERROR_CODE_DEVICE_VERSION_NOT_SUPPORT";
            case 14:
                return "ERROR_CODE_HEALTH_VERSION_IS_LOW";
            case 15:
                return "ERROR_CODE_HEALTH_NOT_AUTO_START";
            case 16:
                return "ERROR_CODE_DEVICE_IS_NOT_CONNECTED";
            case 17:
                return "ERROR_CODE_DEVICE_UUID_IS_INVALID";
            case 18:
                return "ERROR_CODE_INTERFACE_IS_NOT_SUPPORTED";
            case 19:
                return "ERROR_CODE_SERVICE_TIMEOUT";
            case 20:
                return "ERROR_CODE_POWER_MODE_CHANGING";
            case 200:
                return "ERROR_CODE_P2P_WATCH_APP_NOT_EXIT";
            case 201:
                return "ERROR_CODE_P2P_WATCH_APP_NOT_RUNNING";
            case 202:
                return "ERROR_CODE_P2P_WATCH_APP_RUNNING";
            case 203:
                return "ERROR_CODE_P2P_OTHER_ERROR";
            case 204:
                return "ERROR_CODE_P2P_PHONE_APP_NOT_EXIT";
            case 205:
                return "ERROR_CODE_P2P_PHONE_APP_EXIT";
            case 206:
                return "ERROR_CODE_COMM_FAIL";
            case 207:
                return "ERROR_CODE_COMM_SUCCESS";
            // 0 is the success result despite the ERROR_CODE_ prefix in its name.
            case 0:
                return "ERROR_CODE_SUCCESS";
            default:
                return "UNKNOWN CODE";
        }
    }
}
