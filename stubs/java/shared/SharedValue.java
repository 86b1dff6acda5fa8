/* Stand-in for the SID sign-in SDK's internal shared.SharedValue (not served by any registry here): the type of AppGlobals.sharedValue, which nothing reads; it has no members. */
package shared;

public class SharedValue {
}
