/*
 * Creates a default Gson and a kotlinx Json configured by JsonConfigurator once, at class
 * initialization. Each getter then returns that same shared instance.
 */
package app.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public abstract class NetworkConfig {
    public static final Gson defaultConfig = new GsonBuilder().create();
    public static final Json defaultStore = JsonKt.Json(Json.Default, JsonConfigurator.INSTANCE);

    public static final Gson getDefaultConfig() {
        return defaultConfig;
    }

    public static final Json getDefaultStore() {
        return defaultStore;
    }
}
