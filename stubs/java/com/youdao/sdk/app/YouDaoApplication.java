// Stand-in for the Youdao translation SDK, which can't be had. The translation service is remote
// and is not rebuilt; init has nothing to set up.
package com.youdao.sdk.app;

import android.content.Context;

public class YouDaoApplication {

    /**
     * appKey is ignored; the SDK's init keeps it.
     */
    public static void init(Context context, String appKey) {
    }
}
