/*
 * Runs one blocking file download and reports its progress and outcome to a listener on the main
 * thread. A caller builds an instance with get, sets the URL and file name, applies options that
 * supply the folder, the timeouts and the request factory, and then calls downloadSync off the
 * main thread. A static set of running URLs is shared by all instances, so a second call for a URL
 * already in progress only gets onProcessing. The body streams into a ".part" file, which is
 * renamed to the final name only after the whole body has been read.
 */
package com.dorderia.familyapp.net.filedownload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorderia.familyapp.net.filedownload.http.DefaultHttpRequesterFactory;
import com.dorderia.familyapp.net.filedownload.http.HttpRequester;
import com.dorderia.familyapp.net.filedownload.options.AndroidDownloadOptions;
import com.dorderia.familyapp.net.filedownload.utils.BeanCloneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads one URL into the folder of its options under the given file name. downloadSync blocks
 * the calling thread until the file is written; the listener is called on the main thread. The file
 * is written as "name.part" and renamed when complete, so a failed download leaves no file under
 * the final name.
 */
public class AndroidDownload {

    /**
     * Cause codes passed to onError: ERROR_ARGUMENT for a missing URL, file name or path;
     * ERROR_HTTP for a status outside 200..299; ERROR_IO for the folder, the rename, or any
     * exception thrown while downloading.
     */
    public static final int ERROR_ARGUMENT = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_IO = 3;

    /**
     * URLs being downloaded right now by any instance.
     */
    private static final Set<String> sRunning = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Delivers listener calls to the main thread's queue whenever downloadSync runs on another
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private String mUrl;
    private String mFilename;
    /**
     * The default options have no download path, so downloadSync fails with ERROR_ARGUMENT until
     * applyOptions supplies one.
     */
    private AndroidDownloadOptions mOptions = new AndroidDownloadOptions();

    /**
     * Returns a new instance on every call, so the URL, file name and options of one download
     * never carry over to another.
     */
    public static AndroidDownload get() {
        return new AndroidDownload();
    }

    public AndroidDownload setUrl(String url) {
        mUrl = url;
        return this;
    }

    public AndroidDownload setFilename(String filename) {
        mFilename = filename;
        return this;
    }

    public AndroidDownload applyOptions(AndroidDownloadOptions options) {
        // Takes a copy so that later changes to the caller's options do not reach this download;
        // the next line then puts the caller's factory object back into that copy.
        mOptions = BeanCloneUtil.cloneTo(options);
        mOptions.setHttpRequesterFactory(options.getHttpRequesterFactory());
        return this;
    }

    /**
     * The listener gets exactly one of onProcessing, onError or onFinish, possibly after several
     * onProgressUpdate calls. Called on the main thread, every callback runs inline before the
     * method returns.
     */
    public void downloadSync(final DownloadListener listener) {
        final String dirPath = mOptions.getDownloadPath();
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFilename) || TextUtils.isEmpty(dirPath)) {
            error(listener, ERROR_ARGUMENT, "url, file name and download path are required");
            return;
        }
        final File dir = new File(dirPath);
        // Worked value: a path of "/sdcard/dl" gives "/sdcard/dl/", the folder string that
        // onProcessing and onFinish report.
        final String saveDirPath = dir.getAbsolutePath() + File.separator;
        // Claims the URL. The second caller for the same URL does not wait: it gets onProcessing
        // and returns, and it never receives onFinish for the first download.
        if (!sRunning.add(mUrl)) {
            final String url = mUrl;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProcessing(url, saveDirPath, "downloading");
                }
            });
            return;
        }
        // A null factory in the options falls back to a new default factory.
        HttpRequester requester = mOptions.getHttpRequesterFactory() != null
                ? mOptions.getHttpRequesterFactory().createHttpRequester()
                : new DefaultHttpRequesterFactory().createHttpRequester();
        File part = new File(dir, mFilename + ".part");
        try {
            // Runs inside the try, so even this early return reaches the finally block, which
            // releases the URL claim and closes the requester.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                error(listener, ERROR_IO, "cannot create " + dir);
                return;
            }
            int code = requester.open(mUrl, mOptions.getConnectTimeout(), mOptions.getReadTimeout());
            // Only 2xx counts as success; for example, 304 or 404 ends the download with
            // ERROR_HTTP and no file is written.
            if (code < 200 || code >= 300) {
                error(listener, ERROR_HTTP, "HTTP " + code);
                return;
            }
            // May be -1 when the length is unknown; the progress code below then leaves step at
            // -1.
            final long total = requester.getContentLength();
            InputStream in = requester.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastStep = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Reported at most once per percent.
                    int step = total > 0 ? (int) (done * 100 / total) : -1;
                    // Worked example: with total 10,000,000, the first 8192 bytes give step 0,
                    // which differs from the initial -1 and is reported; the next read reaches
                    // 16384, still step 0, and is skipped.
                    if (step != lastStep) {
                        lastStep = step;
                        // Copies the running count because the posted runnable may run after done
                        // has changed again.
                        final long size = done;
                        final float percent = total > 0 ? (float) done / total : 0f;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressUpdate(size, total, percent);
                            }
                        });
                    }
                }
            } finally {
                // Both streams are closed even when a read or write throws, and the output is
                // closed before the rename below.
                out.close();
                in.close();
            }
            final File target = new File(dir, mFilename);
            // Removes any earlier file under the final name, so the rename does not have to
            // replace an existing file.
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                error(listener, ERROR_IO, "cannot write " + target);
                return;
            }
            // Captured now because the runnable runs later and the setters could change the fields
            // by then.
            final String url = mUrl;
            final String name = mFilename;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(url, name, saveDirPath);
                }
            });
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            error(listener, ERROR_IO, String.valueOf(e.getMessage()));
        } finally {
            // Deletes any partial file left by a failure; after a successful rename the ".part"
            // file is already gone.
            part.delete();
            requester.close();
            // Releases the claim taken above, so a later call for the same URL can download it
            // again.
            sRunning.remove(mUrl);
        }
    }

    private void error(final DownloadListener listener, final int cause, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(cause, message);
            }
        });
    }

    /**
     * Runs the task inline when the caller is already on the main thread; otherwise it queues the
     * task on the main handler.
     */
    private static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /**
     * Every method is invoked on the main thread, through post.
     */
    public interface DownloadListener {

        /**
         * The same URL is being downloaded already; path is the folder it goes to.
         */
        void onProcessing(String url, String path, String msg);

        /**
         * percent is the share done, from 0 to 1 (0 while the length is unknown).
         */
        void onProgressUpdate(long downloadSizeInByte, long totalSizeInByte, float percent);

        /**
         * saveDirPath ends with a separator, so saveDirPath + saveName is the file.
         */
        void onFinish(String url, String saveName, String saveDirPath);

        /**
         * cause is one of the ERROR_ constants of the enclosing class.
         */
        void onError(int cause, String message);
    }

    /**
     * A listener that ignores every call; override the ones needed.
     */
    public static class SimpleDownloadListener implements DownloadListener {

        @Override
        public void onProcessing(String url, String path, String msg) {
        }

        @Override
        public void onProgressUpdate(long downloadSizeInByte, long totalSizeInByte, float percent) {
        }

        @Override
        public void onFinish(String url, String saveName, String saveDirPath) {
        }

        @Override
        public void onError(int cause, String message) {
        }
    }
}
