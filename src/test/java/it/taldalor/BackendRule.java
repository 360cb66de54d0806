package it.taldalor;

import it.taldalor.backend.Backend;

import org.json.JSONException;

import java.io.IOException;

/**
 * The backend stand-in, started once for all the tests on the port the app's settings name. Every test
 * class runs in the same Robolectric sandbox (native graphics), which holds this one instance.
 */
public final class BackendRule {
    private static Backend backend;

    public static synchronized Backend get() throws IOException, JSONException {
        if (backend == null)
            backend = Backend.start();
        backend.requests.clear();
        return backend;
    }

    /**
     * Takes the backend down, as when the device is offline; the next get() starts it again.
     */
    public static synchronized void stop() {
        if (backend != null)
            backend.stop();
        backend = null;
    }
}
