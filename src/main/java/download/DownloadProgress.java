package download;

/**
 * How far a download has come: bytes so far, the expected total (-1 when unknown) and the percent.
 */
public class DownloadProgress {
    private long downloaded;
    private long total = -1;

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }

    public void update(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }

    public int getPercent() {
        return total > 0 ? (int) (downloaded * 100 / total) : 0;
    }

    @Override
    public String toString() {
        return "DownloadProgress(" + downloaded + "/" + total + ")";
    }
}
