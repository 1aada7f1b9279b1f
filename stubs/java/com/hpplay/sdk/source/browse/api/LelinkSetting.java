// Stand-in for the Lelink screen-casting SDK, which can't be had: the app's casting credentials.
package com.hpplay.sdk.source.browse.api;

public class LelinkSetting {

    private LelinkSetting() {
    }

    public static class LelinkSettingBuilder {

        /**
         * The credentials are ignored here.
         */
        public LelinkSettingBuilder(String appId, String appSecret) {
        }

        public LelinkSetting build() {
            return new LelinkSetting();
        }
    }
}
