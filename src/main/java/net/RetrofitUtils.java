/*
 * Builds one shared Retrofit setup against AppConfig's host and hands out service proxies from it.
 * The first getInstance call creates the OkHttp and Retrofit builders. It adds a certificate-based
 * socket factory when the host mentions https, and it posts callbacks to the main looper.
 * Interceptors added afterwards only take effect once build() swaps a fresh client into the
 * Retrofit builder, so the order is getInstance, addInterceptor, build, then create. The Retrofit
 * builder is static and shared by every create call until destroy clears it.
 */
package net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * Created lazily by getInstance, so the Context passed on later calls is ignored.
     */
    private static RetrofitUtils mInstance;
    /**
     * Kept after the first client is built so that interceptors can still be added and build() can
     * produce a replacement client.
     */
    private OkHttpClient.Builder mOkHttpBuilder;
    /**
     * Static so the static create methods can reach it; it is null before getInstance and after
     * destroy.
     */
    private static Retrofit.Builder mBuilder;
    private static String HTTPS_KEY = "YOUR_HTTPS_KEY";

    private static final String PROTOCOL_TYPE = "TLS"; //TLSv1,TLSv1.1,TLSv1.2
    private static final String CERTIFICATE_FORMAT = "X509";//证书的设置格式
    private static final String KEYSTORE_TYPE = "BKS";//证书格式

    private RetrofitUtils(Context context) {
        initBuilder(context);
    }

    /**
     * The host check runs on every call, even when an instance already exists, so an empty host
     * throws before the cached instance is returned.
     */
    public static RetrofitUtils getInstance(Context context) {
        if (TextUtils.isEmpty(AppConfig.getconfigHost())) {
            throw new RuntimeException("you must set baseUrl in NetConfig");
        }
        if (mInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitUtils(context);
                }
            }
        }
        return mInstance;
    }

    private void initBuilder(Context context) {
        mBuilder = new Retrofit.Builder()
                .baseUrl(AppConfig.getconfigHost())
                .client(getClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread wherever Retrofit doesn't
                // find Android's own executor.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                });
    }

    /**
     * Read and write timeouts are 60 seconds each; the connect timeout is left at OkHttp's
     * default.
     */
    private OkHttpClient getClient(Context context) {
        mOkHttpBuilder = new OkHttpClient.Builder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS);
        // This is a plain substring test, so a host with https anywhere in it gets the
        // certificate-based socket factory.
        if (AppConfig.getconfigHost().contains("https")) {//加个https处理
            mOkHttpBuilder.sslSocketFactory(getSSLSocketFactory(context.getApplicationContext(), R.raw.https));
        }
        return mOkHttpBuilder.build();
    }

    /**
     * Returns this for chaining and ignores null. An added interceptor reaches requests only after
     * build() makes a new client.
     */
    public RetrofitUtils addInterceptor(Interceptor interceptor) {
        if (interceptor != null)
            mOkHttpBuilder.addInterceptor(interceptor);
        return this;
    }

    /**
     * Exposes the live builder, so callers can change client settings before build().
     */
    public OkHttpClient.Builder getOkHttpBuilder() {
        return mOkHttpBuilder;
    }

    /**
     * Puts a new client from mOkHttpBuilder on the Retrofit builder. Proxies created before this
     * call keep the earlier client, which lacks interceptors added later. BODY level logs headers
     * and bodies of each request and response.
     */
    public void build() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        if (NetConfig.SHOW_NET_LOG){
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            mOkHttpBuilder.addInterceptor(interceptor);
        }
        mBuilder.client(mOkHttpBuilder.build());
    }

    /**
     * Loads one X.509 certificate from the raw resource into an empty keystore under alias 0, then
     * builds trust managers from that keystore and returns a TLS socket factory. Any exception is
     * printed and null is returned.
     */
    protected static SSLSocketFactory getSSLSocketFactory(Context context, int certificateResId) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        SSLSocketFactory socketFactory = null;

        SSLContext sslContext = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_FORMAT);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null streams initialises an empty keystore, which must happen before
            // setCertificateEntry.
            keyStore.load(null, null);
            InputStream is = context.getResources().openRawResource(certificateResId);
            try {
                keyStore.setCertificateEntry("0", certificateFactory.generateCertificate(is));
            } finally {
                // The finally closes the resource stream even when certificate parsing throws.
                is.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            sslContext = SSLContext.getInstance(PROTOCOL_TYPE);
            // Only trust managers are supplied; the null key managers and random source leave
            // those to the provider's defaults.
            sslContext.init(null, tmf.getTrustManagers(), null);
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return socketFactory;
    }

    /**
     * Builds a new Retrofit from the shared builder on each call, so getInstance must have run and
     * destroy must not have been called since.
     */
    public static <T> T create(Class<T> liferayService) {
        return mBuilder.build().create(liferayService);
    }

    public static <T> T create(Class<T> liferayService, String baseUrl) {
        // This changes the shared builder, so later create calls also use baseUrl.
        mBuilder = mBuilder.baseUrl(baseUrl);
        return mBuilder.build().create(liferayService);
    }

    /**
     * Clears the singleton and both builders, so the next getInstance rebuilds from the current
     * host; static create calls in between have no builder to use.
     */
    public void destroy() {
        mInstance = null;
        mBuilder = null;
        mOkHttpBuilder = null;
    }
}
