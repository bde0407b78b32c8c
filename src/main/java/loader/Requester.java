package loader;

import java.util.Map;

/** Sends one request for the plugin loader (headers given: POST); the host installs one. */
public interface Requester {
    void load(String url, Map<String, String> headers, Callback listener);

    interface Callback {
        void onResponse(LoaderResponse response);

        void onFailure(int code, String message);
    }
}
