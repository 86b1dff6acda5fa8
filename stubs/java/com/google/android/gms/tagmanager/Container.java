/* Stand-in for Google Tag Manager v4 (com.google.android.gms:play-services-tagmanager; not served by any registry here): only the members this app calls. */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded container. Only the empty default container exists here, so the registered
 * callbacks are kept but no tag or macro of the container ever calls them.
 */
public class Container {
    private final String containerId;
    private final boolean isDefault;
    private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<>();
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<>();

    Container(String containerId, boolean isDefault) {
        this.containerId = containerId;
        this.isDefault = isDefault;
    }

    /** True when this is the default container bundled with the app. */
    public boolean isDefault() {
        return isDefault;
    }

    public synchronized void registerFunctionCallMacroCallback(String customMacroName,
                                                               FunctionCallMacroCallback callback) {
        macroCallbacks.put(customMacroName, callback);
    }

    public synchronized void registerFunctionCallTagCallback(String customTagName,
                                                             FunctionCallTagCallback callback) {
        tagCallbacks.put(customTagName, callback);
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }
}
