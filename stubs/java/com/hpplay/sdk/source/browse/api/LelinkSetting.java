// Stand-in for the Lelink screen-casting SDK, which can't be had: the app's casting credentials.
package com.hpplay.sdk.source.browse.api;

public class LelinkSetting {

    private final String mAppId;
    private final String mAppSecret;

    private LelinkSetting(String appId, String appSecret) {
        mAppId = appId;
        mAppSecret = appSecret;
    }

    public static class LelinkSettingBuilder {
        private final String mAppId;
        private final String mAppSecret;

        public LelinkSettingBuilder(String appId, String appSecret) {
            mAppId = appId;
            mAppSecret = appSecret;
        }

        public LelinkSetting build() {
            return new LelinkSetting(mAppId, mAppSecret);
        }
    }
}
