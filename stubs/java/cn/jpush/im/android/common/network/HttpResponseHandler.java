// Stand-in for the JMessage SDK internals (the SDK can't be had): what handles the response of an HTTP request.
package cn.jpush.im.android.common.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public interface HttpResponseHandler {

    void notifyError(int responseCode, Map<String, List<String>> headerFields, Throwable t);

    void download(HttpURLConnection connection) throws IOException;
}
