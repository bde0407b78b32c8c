package loader;

/** The downloader and requester that the host installed for the plugin loader (null until then). */
public class LoaderRegistry {
    private static volatile Downloader sDownloader;
    private static volatile Requester sRequester;

    public static void setDownloader(Downloader downloader) {
        sDownloader = downloader;
    }

    public static Downloader getDownloader() {
        return sDownloader;
    }

    public static void setRequester(Requester requester) {
        sRequester = requester;
    }

    public static Requester getRequester() {
        return sRequester;
    }
}
