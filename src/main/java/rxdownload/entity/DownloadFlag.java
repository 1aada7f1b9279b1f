package rxdownload.entity;

/**
 * Download states use consecutive codes 9990 to 9999, with one code per state.
 */
public class DownloadFlag {
    public static final int NORMAL = 9990;//正常状态
    public static final int WAITING = 9991;//等待下载
    public static final int STARTED = 9992;//开始下载
    public static final int PAUSED = 9993;//下载暂停
    public static final int CANCELED = 9994;//下载取消
    public static final int COMPLETED = 9995;//下载完成
    public static final int FAILED = 9996;//下载失败
    public static final int INSTALL = 9997;//安装
    public static final int INSTALLED = 9998;//已安装
    public static final int DELETED = 9999;//删除
}
