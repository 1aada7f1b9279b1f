// Stand-in for the Youdao translation SDK, which can't be had: what a Translator is set up with.
package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.app.Language;

public class TranslateParameters {

    private TranslateParameters() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder source(String source) {
            return this;
        }

        public Builder from(Language from) {
            return this;
        }

        public Builder to(Language to) {
            return this;
        }

        /**
         * All settings are dropped; the SDK passes them to Translator.
         */
        public TranslateParameters build() {
            return new TranslateParameters();
        }
    }
}
