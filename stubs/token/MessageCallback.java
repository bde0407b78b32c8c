// Stand-in for the device-risk SDK's token request (APDID per app name). No risk service is
// reachable in this build: every request answers at once, unsuccessful, with an empty token.
package token;

public class MessageCallback {

    public static class TokenResult {
        public String apdid;
        public String apdidToken;
    }

    public interface Listener {
        void onResult(boolean success, TokenResult result, String error);
    }

    public static void requestToken(String appName, Listener listener) {
        if (listener != null) {
            listener.onResult(false, new TokenResult(), "device token service unavailable");
        }
    }
}
