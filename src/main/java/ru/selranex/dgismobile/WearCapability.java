/*
 * Holds one public string constant, CAPABILITY_WEAR_APP, for other code to reference.
 */
package ru.selranex.dgismobile;

public class WearCapability {
    public static final String CAPABILITY_WEAR_APP = "verify_remote_beta_wear_app";
}
