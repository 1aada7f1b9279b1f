// Stand-in for the RxDownload library, which can't be had: downloads a file with OkHttp 3 and
// reports its progress through an Observable. Each file comes in one stream (maxThread is not
// used); at most maxDownloadNumber files download at once, and a failed transfer is tried again
// up to maxRetryCount times. The file is written as "<name>.part" and renamed when complete.
package rxdownload;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxdownload.entity.DownloadStatus;

public class RxDownload {

    private static RxDownload sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private int mMaxRetryCount = 3;
    private Semaphore mDownloadSlots = new Semaphore(5);

    private RxDownload() {
    }

    public static synchronized RxDownload getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RxDownload();
        }
        return sInstance;
    }

    public RxDownload maxThread(int max) {
        return this;
    }

    public RxDownload maxRetryCount(int max) {
        mMaxRetryCount = max;
        return this;
    }

    public RxDownload maxDownloadNumber(int max) {
        mDownloadSlots = new Semaphore(max);
        return this;
    }

    /**
     * Downloads url to savePath/saveName (saveName null: the URL's last path segment). Emits the
     * progress as the bytes arrive, then completes; fails with the last error.
     */
    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(new ObservableOnSubscribe<DownloadStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadStatus> emitter) throws Exception {
                String name = saveName;
                if (name == null || name.length() == 0) {
                    name = Uri.parse(url).getLastPathSegment();
                }
                File dir = new File(savePath);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    emitter.tryOnError(new IOException("cannot create " + dir));
                    return;
                }
                Semaphore slots = mDownloadSlots;
                slots.acquire();
                try {
                    for (int attempt = 0; ; attempt++) {
                        try {
                            transfer(url, new File(dir, name), emitter);
                            emitter.onComplete();
                            return;
                        } catch (IOException e) {
                            if (emitter.isDisposed()) {
                                return;
                            }
                            if (attempt >= mMaxRetryCount) {
                                emitter.tryOnError(e);
                                return;
                            }
                        }
                    }
                } finally {
                    slots.release();
                }
            }
        });
    }

    private void transfer(String url, File target, ObservableEmitter<DownloadStatus> emitter) throws IOException {
        Call call = mClient.newCall(new Request.Builder().url(url).build());
        Response response = call.execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            long total = body.contentLength();
            File part = new File(target.getPath() + ".part");
            InputStream in = body.byteStream();
            // Every attempt writes the .part file again from its first byte; RxDownload itself
            // resumes an interrupted download with range requests split over maxThread threads.
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                emitter.onNext(new DownloadStatus(0, total));
                while ((n = in.read(buffer)) != -1) {
                    if (emitter.isDisposed()) {
                        call.cancel();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    DownloadStatus status = new DownloadStatus(done, total);
                    // One report per whole percent (or per buffer when the size is unknown).
                    int percent = (int) status.getPercentNumber();
                    if (total <= 0 || percent != lastPercent) {
                        lastPercent = percent;
                        emitter.onNext(status);
                    }
                }
            } finally {
                out.close();
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            response.close();
        }
    }
}
