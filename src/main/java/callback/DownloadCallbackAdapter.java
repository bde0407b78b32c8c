package callback;

/**
 * A DownloadCallback for callers that only want the outcome.
 */
public abstract class DownloadCallbackAdapter implements DownloadCallback {
}
