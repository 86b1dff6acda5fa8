package app.di;

import json.JsonMapper;
import json.JsonMapperBuilder;
import serialization.JsonFormat;
import serialization.JsonFormats;

/**
 * Shared JSON configuration objects, created once when the class loads.
 */
public abstract class NetworkConfig {
    public static final JsonMapper defaultConfig = new JsonMapperBuilder().build();
    /**
     * Built through JsonConfigurator, with the remaining arguments left at the factory's defaults.
     */
    public static final JsonFormat defaultStore = JsonFormats.create(null, JsonConfigurator.instance, 1, null);

    public static final JsonMapper getDefaultConfig() {
        return defaultConfig;
    }

    public static final JsonFormat getDefaultStore() {
        return defaultStore;
    }
}
