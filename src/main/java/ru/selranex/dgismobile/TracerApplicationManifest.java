/*
 * Supplies fixed identification values for the Tracer SDK manifest: app token, application id,
 * namespace, build id, environment, version name and code, and an enabled flag. Each method
 * returns a constant.
 */
package ru.selranex.dgismobile;

import androidx.annotation.NonNull;

import ru.ok.tracer.manifest.TracerManifest;

public final class TracerApplicationManifest implements TracerManifest {
    @Override
    @NonNull
    public String appToken() {
        return "YOUR_TRACER_APP_TOKEN";
    }

    @Override
    @NonNull
    public String applicationId() {
        return "ru.selranex.dgismobile4preview";
    }

    @Override
    public String buildUuid() {
        return "7d4ccd60-b5ec-11f0-9b1e-57d105c9ec7a";
    }

    @Override
    public String environment() {
        return "release";
    }

    @Override
    public boolean isDisabled() {
        // Returning false keeps Tracer enabled.
        return false;
    }

    @Override
    @NonNull
    public String namespace() {
        return "ru.selranex.dgismobile";
    }

    @Override
    @NonNull
    public String versionName() {
        return "7.9.1.584.7";
    }

    @Override
    public long longVersionCode() {
        // This is the numeric version code reported alongside versionName.
        return 1231000584L;
    }
}
