/* Stand-in for the RuStore core SDK (not served by any registry here): only the members this app calls. */
package ru.rustore.sdk.core.feature.model;

/** Result of a feature (push) availability check; this app uses it only as a parameter type. */
public abstract class FeatureAvailabilityResult {
}
