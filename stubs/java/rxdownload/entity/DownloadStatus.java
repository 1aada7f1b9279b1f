// Stand-in for the RxDownload library, which can't be had: the progress of one download.
package rxdownload.entity;

public class DownloadStatus {

    private final long downloadSize;
    /** -1 when the server does not say how large the file is. */
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /**
     * Percent done, with fractions (42.9); 0 while the total size is unknown.
     */
    public double getPercentNumber() {
        if (totalSize <= 0) {
            return 0;
        }
        return downloadSize * 100.0 / totalSize;
    }
}
