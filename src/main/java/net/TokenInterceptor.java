/*
 * An OkHttp interceptor that reads the current user at request time, so a sign-in or sign-out
 * takes effect on the next call without rebuilding the client.
 */
package net;

import android.content.Context;

import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed-in user's access code as the "token" header to every Retrofit request that
 * does not carry one already.
 */
public class TokenInterceptor implements Interceptor {

    private final Context context;

    public TokenInterceptor(Context context) {
        // Keeps only the application context, so the interceptor holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // An explicit token header from the caller is left as is; with no user or no access code
        // the request goes out unchanged.
        if (request.header("token") == null) {
            UserModel user = UserModel.instance(SNManager.instence(context)).getCurrentUser();
            if (user != null && user.getAccessCode() != null) {
                request = request.newBuilder().header("token", user.getAccessCode()).build();
            }
        }
        return chain.proceed(request);
    }
}
